package de.zallevo.calculation;

import de.zallevo.base.Model;
import de.zallevo.base.Statics;
import de.zallevo.guitools.AutoDialog;

import java.util.ResourceBundle;

/**
 * Runge-Kutta-Verfahren mit Schrittweitensteuerung (eingebettetes Verfahren nach Dormand-Prince, RK45)
 * sowie einfache Verfahren fester Schrittweite (Euler, Heun, klassisches Runge-Kutta).
 * 
 * wesentliche Bedienfunktionen:
 * rkinit initialisiert Integrator, nachfolgende Integrationen durch rkstep
 *   parameter: model ist Zeiger auf das aktuelle Modell
 * rkstep führt einen Integrationsschritt mit Schrittweitensteuerung aus
 * rkipol erzeugt einen Punkt, über ein Polynom 5. Ordnung interpoliert
 *
 */

public class RungeKutta {

  private static final ResourceBundle rbundle = ResourceBundle.getBundle("de/zallevo/calculation/RungeKutta");
  // Parameter
  private static final int SMAX = 16, DMAX = 7, NVARMAX = 18;
  private long ngood, nfail;
  private int s, ss, q, p, d;
  private boolean fsal;
  // Tableau
  private final double[][] a = new double[SMAX][SMAX-1];
  private final double[] b = new double[SMAX], bdach = new double[SMAX],
  berr = new double[SMAX], c = new double[SMAX];
  // Interpolation
  private final double[][] beta = new double[DMAX+1][SMAX];
  private double potenz;
  // Statics
   private double eps,tend;
  private int nvar;
  private boolean autonom, neu;
  private final double[][] k = new double[SMAX][NVARMAX];
  private double h0; // Letztmalige berechnete Schrittweite
  private double tt; // letztmaliger Anfangspunkt
  private final double[] ybeg = new double[NVARMAX]; // letztmaliger Anfangswerte (zur Interpolation)
  private double Schrittweite;
  private double tlast = Double.MAX_VALUE;
  private Model dgl;
  int maxfail;

  /**
  Erzeugt und initialisiert ein Runge-Kutta-Objekt
  */
  public RungeKutta() {
    rkcoeff();
  }

  // EIGENE FEHLERBEHANDLUNG
  private void error(String s) throws Exception {
    if (!new AutoDialog(dgl.getProjekt().getViewer().getWindow()).display(rbundle.getString("Achtung!") + " dt=" + Statics.doubleToString(Schrittweite),
            rbundle.getString("Die_Schrittweite_muss_weiter_verkleinert_werden."), rbundle.getString("Weiter"), rbundle.getString("Abbrechen"))) {
      throw new Exception(s);
    }
  }

  // max-Funktion
  private static double max(double x1, double x2) {
    return x1 > x2 ? x1 : x2;
  }

  // ******* DEFINITION DER PARAMETER FÜR DAS VERFAHREN DORMAND-PRINCE *******
  private void rkcoeff() {
    // Dormand-Prince RK45:
          q=5;  
          p=4;  
          s=7;  
          ss=7;  
          d=5;  
          fsal=true;  

          a[1][0]=0.2d;
          a[2][0]=0.075d;  a[2][1]=0.225d;
          a[3][0]=44./45.;  a[3][1]=-56./15.;  a[3][2]=32./9.;
          a[4][0]=19372./6561.;  a[4][1]=-25360./2187.;  a[4][2]=64448./6561.;  a[4][3]=-212./729.;
        a[5][0]=9017./3168.;  a[5][1]=-355./33.;  a[5][2]=46732./5247.;  a[5][3]=49./176;  a[5][4]=-5103./18656.;
         a[6][0]=35./384.;  a[6][2]=500./1113.;  a[6][3]=125./192.;  a[6][4]=-2187./6784;  a[6][5]=11./84.;

         b[0]=35./384.;  b[2]=500./1113.;  b[3]=125./192.;  b[4]=-2187./6784;  b[5]=11./84.;

        bdach[0]=5179./57600.;  bdach[2]=7571./16695.;  bdach[3]=393./640.;  bdach[4]=-92097./339200.;
        bdach[5]=187./2100.; bdach[6]=1./40.;

          beta[0][0]=1.d;
          beta[1][0]=-2.8605386690370884;  beta[1][2]=4.047141499642786;  beta[1][3]=-3.941160071112659;
          beta[1][4]=2.8419447015870345;  beta[1][5]=-1.6109886359167997;  beta[1][6]=1.523601174836727;
          beta[2][0]=3.099577878709121;  beta[2][2]=-6.345354046938926;  beta[2][3]=10.904003027940295;
         beta[2][4]=-7.547675862959386;  beta[2][5]=4.218915839039518;  beta[2][6]=-4.329466835790622;
         beta[3][0]=-1.1618105836403092;  beta[3][2]=2.795465086414005;  beta[3][3]=-6.729317509209278;
         beta[3][4]=4.957636724931253;  beta[3][5]=-2.950103865566732;  beta[3][6]=3.0881301470710616;
        beta[4][0]=0.013917207301610328;  beta[4][2]=-0.04801624082496286;  beta[4][3]=0.4175162190483098;
         beta[4][4]=-0.5742817428041846;  beta[4][5]=0.47312904339639456;  beta[4][6]=-0.2822644861171672;

    // c[i] is the row sum of a, the relative time of stage i.
    for (int i = 0; i < ss; i++) {
      for (int j = 0; j < i; j++) {
        c[i] += a[i][j];
      }
    }
    // berr is the weight difference between the 4th-order (bdach) and 5th-order (b) solutions and
    // yields the error estimate directly; the step itself continues with b.
    for (int i = 0; i < s; i++) {
      berr[i] = bdach[i] - b[i];
    }
    // Exponent 1/(p+1) = 0.2 for the step-size factor.
    potenz = 1. / (double) (p + 1);
  }

  /** 
  Initialisiert innerhalb einer Integration
  
  @param model Aktuelles Modell
  @param autonom Ist eine autonomes System vorhanden: t geht in Berechnung nicht ein
  @param nvar Anzahl der aufzulösenden Gleichungen
  @param eps Zulässiger Fehler pro Integrationsschritt
  @param tend_ Endgrenze für Integration
  @param h Erste Schrittweite (wird bei 0 nicht übernommen)
  */
  public void rkinit(Model model, boolean autonom, int nvar, double eps, double tend_, double h) {
    dgl = model;
    this.eps = eps;
    this.nvar = nvar;
    this.tend = tend_;
    tlast = Double.MAX_VALUE;
    this.autonom = autonom;
    // Magnitudes below 1e-323 count as zero and keep the previous step size.
    if (Math.abs(h) >= 1e-323) {
      Schrittweite = h;
    }
    maxfail = 0;
  }

  double[] ytemp = new double[19];

  /**
  Berechnet einen (neuen) Schritt, wobei die Berechnungen durch rkipol interpoliert werden können
  
  @param t Anfangswert der unabhängigen Variablen
  @param y Vektor aller Anfangswerte der abhängigen Variablen
  @return Vektor aller Endwerte der abhängigen Variablen, letztes Element ist der neue t-Wert
  */
  public double[] rkstep(double t, double[] y) throws Exception {
    int l, i, j;
    double ttemp = 0.0, ydiff = 0.0;
    int ifail = 0;
    boolean fail;

    // Berechnung der ersten Stufe
    tt = t;
    // k[s-1] from the last accepted step is f(t+h0, yneu), because row a[6] equals b, so it is
    // reused as the first stage only when t equals the end of that step. tlast starts at
    // Double.MAX_VALUE and is reset by rkinit, so the first call always evaluates the model.
    if (fsal && !(Math.abs(t - tlast) > 1e-323)) {
      for (i = 0; i < nvar; i++) {
        k[0][i] = k[s-1][i];
      }
    } else {
      dgl.dgl(t, y, k[0]);
    }
    do {
      // 1. Berechnung aller Stufen
      if (t + Schrittweite > tend) {
        Schrittweite = tend - t;
      }
      for (i = 1; i < s; i++) {
        for (l = 0; l < nvar; l++) {
          ytemp[l] = 0.;
          for (j = 0; j < i; j++) {
            ytemp[l] += a[i][j] * k[j][l];
          }
          ytemp[l] = y[l] + Schrittweite * ytemp[l];
        }
        // For autonomous systems ttemp stays 0.0, so the model must not use t.
        if (!autonom) {
          ttemp = t + c[i] * Schrittweite;
        }
        dgl.dgl(ttemp, ytemp, k[i]);
      }
      // 2. (Richtige) Größe des Endwertes und des Differenzfehlers ermitteln
      double err = 0.0;
      for (l = 0; l < nvar; l++) {
        ydiff = 0.;
        yneu[l] = 0.;
        for (i = 0; i < s; i++) {
          yneu[l] += b[i] * k[i][l];
          ydiff += berr[i] * k[i][l];
        }
        // err is the largest absolute difference between the 5th- and 4th-order results over all
        // variables, so eps acts as an absolute tolerance without scaling by |y|.
        ydiff = Math.abs(Schrittweite * ydiff);
        err = max(err, ydiff);
        yneu[l] = y[l] + Schrittweite * yneu[l];
      }
      // 3. Schrittweitenfaktor berechnen
      if (fail = (err > eps)) {
        ifail++;
      }
      // Every tenth rejection above the highest count already confirmed asks the user. Cancel
      // throws; Continue raises maxfail, so the same count is not asked again until rkinit resets
      // it.
      if (ifail > maxfail && ifail % 10 == 0) {
        error(rbundle.getString("Schrittweite_erfolglos_verkleinert").replace("#", "" + ifail));
        maxfail = ifail;
      }
      // Step factor is 0.9*(eps/err)^(1/5), clamped to [0.1, 5]. Example: err = eps/32 gives 0.9*2
      // = 1.8. err = 0 makes eps/err infinite, so the factor becomes 5.
      double hfakt = 0.9 * Math.pow(eps / err, potenz);
      if (hfakt < 0.1) {
        hfakt = 0.1;
      }
      if (hfakt > 5) {
        hfakt = 5;
      }
      // h0 keeps the step actually used in this pass before rescaling. tlast, rkipol and the
      // returned t rely on it, while Schrittweite already holds the proposal for the next step.
      h0 = Schrittweite;
      // After a rejection in this call the step may only shrink.
      if (ifail == 0 || hfakt < 1) {
        Schrittweite *= hfakt;  // Nach einer Wiederholung nicht vergrößern
      }
    } while (fail);
    nfail += ifail;
    ngood++;
    // 4. Anfangswerte für die Interpolation merken
    for (i = 0; i < nvar; i++) {
      ybeg[i] = y[i];
    }

    neu = true;
    yneu[nvar] = tlast = t + h0;
    return yneu;
  }
  // Interpolation
  private final double[][] aa = new double[DMAX+1][NVARMAX];
  /**
   * yneu is one shared buffer returned by every step method and by rkipol, and the next call
   * overwrites it. rkipol rewrites only indices 0..nvar-1, so callers must copy a step result
   * before interpolating.
   */
  private final double[] yneu = new double[NVARMAX+1];
  private final double[] ytemp1 = new double[NVARMAX], ytemp2 = new double[NVARMAX];

  /**
  Interpoliert die zuletzt berechnete Trajektorie aus den Anfangswerten (Polynom 5. Ordnung)
  
  @param ts Wert der unab-Variablen, für den andere Variablen ermittelt werden sollen
  @return Array aller Integral-Variablen für den Wert ts
  */
  public double[] rkipol(double ts) throws Exception {
    int i, l, j;
    double ttemp = 0.0;
    // The polynomial coefficients are built once per accepted step: rkstep sets neu and this block
    // clears it, so repeated calls for the same step only evaluate the polynomial.
    if (neu) {
      // Stages from s to ss-1 serve only the interpolation; with s equal to ss the stages stored
      // by rkstep are used unchanged.
      for (i = s; i < ss; i++) {
        for (l = 0; l < nvar; l++) {
          ytemp1[l] = 0.;
          for (j = 0; j < i; j++) {
            ytemp1[l] += a[i][j] * k[j][l];
          }
          ytemp1[l] = ybeg[l] + h0 * ytemp1[l];
        }
        if (!autonom) {
          ttemp = tt + c[i] * h0;
        }
        dgl.dgl(ttemp, ytemp1, k[i]);
      }
      for (l = 0; l < nvar; l++) {
        aa[0][l] = ybeg[l];
        for (j = 1; j <= d; j++) {
          aa[j][l] = 0.;
          for (i = 0; i < ss; i++) {
            aa[j][l] += beta[j - 1][i] * k[i][l];
          }
          aa[j][l] *= h0;
        }
      }
      neu = false;
    }
    // sigma is the position inside the last step; for tt=2, h0=0.5 and ts=2.25 it is 0.5. Outside
    // [0, 1] the user may abort, and continuing extrapolates.
    double sigma = (ts - tt) / h0;
    if (sigma < 0. || sigma > 1.) {
      error("sigma au\u00dferhalb Bereich 0...1. ts="+ts+" tt="+tt+" h0="+h0);
    }
    for (l = 0; l < nvar; l++) {
      yneu[l] = aa[d][l];
      // Horner evaluation of aa[0] + aa[1]*sigma + ... + aa[d]*sigma^d.
      for (i = d-1 ; i>=0 ; i--) {
        yneu[l] = yneu[l] * sigma + aa[i][l];
      }
    }
    return yneu;
  }
  
  /**
   * Berechnet eine einfache Iteration eines dynamischen Differenzenverfahrens
   *
   * @param t Wert der unab-Variablen
   * @param y Vektor aller aktuellen Werte der abhängigen Variablen
   * @return Array der Funktionswerte, letztes Element ist der neue t-Wert
   */
  public double[] iteration(double t, double[] y) throws Exception {
    // Difference equation: the new state is the model output itself, and t advances by
    // Schrittweite.
    dgl.dgl(t, y, ytemp1);
    System.arraycopy(ytemp1, 0, yneu, 0, nvar);
    yneu[nvar] = t + Schrittweite;
    return yneu;
  }

  /**
   * Dynamisches Differenzialverfahren 1. Ordnung
   *
   * @param t Anfangswert der unab-Variablen
   * @param y Vektor aller Anfangswerte der abhängigen Variablen
   * @return Array aller Integral-Variablen nach dem Schritt, letztes Element ist der neue t-Wert
   */
  public double[] eulerstep(double t, double[] y) throws Exception {
    // Fixed-step methods use Schrittweite without error control and without limiting to tend.
    double dt = Schrittweite;

    dgl.dgl(t, y, ytemp1);
    for (int i=0 ; i<nvar ; i++) {
      yneu[i] = y[i]+ ytemp1[i] * dt;
    }
    yneu[nvar] = t + dt;
    return yneu;
  }

  /**
   * Dynamisches Differenzialverfahren 2. Ordnung
   *
   * @param t Anfangswert der unab-Variablen
   * @param y Vektor aller Anfangswerte der abhängigen Variablen
   * @return Array aller Integral-Variablen nach dem Schritt, letztes Element ist der neue t-Wert
   */
  public double[] heunstep(double t, double[] y) throws Exception {
    double dt = Schrittweite;

    dgl.dgl(t, y, ytemp1);
    for (int i=0 ; i<nvar ; i++) {
      ytemp2[i] = y[i]+ ytemp1[i] * dt;
    }
    dgl.dgl(t+dt, ytemp2, ytemp2);
    for (int i=0 ; i<nvar ; i++) {
      yneu[i] = y[i]+ 0.5 * dt * (ytemp1[i] + ytemp2[i]);
    }
    yneu[nvar] = t + dt;
    return yneu;
  }

  private final double[] dy = new double[NVARMAX], yA = new double[NVARMAX], dyA = new double[NVARMAX]
          , yB = new double[NVARMAX], dyB = new double[NVARMAX], yC = new double[NVARMAX], dyC = new double[NVARMAX];

  /**
   * Standard dynamisches Vierfachdifferenzialverfahren (4. Ordnung, RK-Klassik)
   *
   * @param t Anfangswert der unab-Variablen
   * @param y Vektor aller Anfangswerte der abhängigen Variablen
   * @return Array aller Integral-Variablen nach dem Schritt, letztes Element ist der neue t-Wert
   */
  public double[] rkstdstep(double t, double[] y) throws Exception {
    // Example dt = 0.1 gives dt2 = 0.05 and dt6 ≈ 0.016667.
    double dt = Schrittweite, dt2 = dt / 2, dt6 = dt / 6;

    dgl.dgl(t, y, dy);
    for (int i=0 ; i<nvar ; i++) {
      yA[i]= y[i]+ dt2 * dy[i];
    }
    dgl.dgl(t+dt2, yA, dyA);
    for (int i=0 ; i<nvar ; i++) {
      yB[i]= y[i]+ dt2 * dyA[i];
    }
    dgl.dgl(t+dt2, yB, dyB);
    for (int i=0 ; i<nvar ; i++) {
      yC[i]= y[i]+ dt * dyB[i];
    }
    dgl.dgl(t+dt, yC, dyC);
    for (int i=0 ; i<nvar ; i++) {
      yneu[i]= y[i]+ dt6 * (dy[i]+2*(dyA[i]+dyB[i])+dyC[i]);
    }
    yneu[nvar] = t + dt;
    return yneu;
  }
}
