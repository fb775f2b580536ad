package de.zallevo.calculation;

/** Methoden zur Interpolation von Funktionen */

public class Interpolation {

    private final int MAX = 100;      //Maximale Anzahl von Stützstellen
    private final double DMIN = 1e-7; //kleinster zulässiger Abstand benachbarter Stützstellen
    private double[] coeffA = new double[MAX+1];
    private double[] coeffB = new double[MAX+1];
    private double[] coeffC = new double[MAX+1];
    private double[] coeffD = new double[MAX+1];
    /**
     * Arrays hold MAX+1 entries because nodes and coefficients are indexed 0..n, with n at most
     * MAX.
     */
    private double[] nodes = new double[MAX+1];
    private int n;



    /** Polynom 1-ter-Ordnung; berechnet Koeffizienten für die einzelnen Intervalle y = a + b*(x-xi)
     * \param x data x
     * \param y data y; unterer Index zählt von 0 bis n!
     * \param n n+1 = Anzahl der Punkte */
    public void calcLinearCoefficients(double[] x, double[] y, int n) {
        if (n<1) return;
        // A larger n is cut to MAX, so only the first MAX+1 points are used; x and y must hold at
        // least n+1 entries.
        if (n>MAX) n = MAX;
        this.n = n;
        for (int i=0; i<n; i++) {
            nodes[i] = x[i];
            coeffA[i] = y[i];
            // Neighbouring x values must differ, since equal ones give an infinite or NaN slope.
            coeffB[i] = (y[i+1] - y[i]) / (x[i+1] - x[i]);
        }
        nodes[n] = x[n];
        coeffA[n] = y[n];
    }



    /** Gibt den interpolierten Funktionswert zurück
     * \param x Stelle, an der interpoliert wird
     * \return interpolierter Funktionswert */
    public double interpolateLinear(double x) {
        if (n < 1) return Double.NaN;
        // An x below nodes[0] falls into the first segment and is extrapolated along it.
        for (int i=0; i<n; i++) {
            if (x < nodes[i+1]) {
                double dx = x - nodes[i];
                return coeffA[i] + coeffB[i] * (x - nodes[i]);
            }
        }
        return coeffA[n] + coeffB[n] * (x - nodes[n]);
    }



    /** Polynom n-ter-Ordnung; berechnet zugeordnete Koeffizienten (Interpolation in Newton'scher Form)
     * \param x data x
     * \param y data y; unterer Index zählt von 0 bis n!
     * \param n n-tes Polynom */
    public void calcPolynomCoefficients(double[] x, double[] y, int n)  {
        double d1;

        if (n < 1) return;
        if (n > MAX) n = MAX;
        this.n = n;

        d1 = 0;
        coeffA[0] = y[0];
        nodes[0] = x[0];
        int i;
        for (i=1; i<=n; i++) {
            coeffA[i] = (y[i] - y[i-1]) / (x[i] - x[i-1]);;
            nodes[i] = x[i];
        }

        // Each pass raises the stored differences by one order in place. coeffA[k-1] is written
        // one step late through d1 because the next k still reads its old value. Example:
        // x={0,1,2}, y={0,1,4} gives {0,1,3}, then {0,1,1}, i.e. x + x(x-1) = x².
        for (i=2; i<=n; i++) {
            d1 = coeffA[i-1];
            for(int k=i; k <= n; k++) {
                double d2 = (coeffA[k] - coeffA[k-1]) / (x[k] - x[k-i]);
                coeffA[k-1] = d1;
                d1 = d2;
            }
            coeffA[n] = d1;
        }

    }



    /** Gibt den interpolierten Funktionswert zurück
     * \param x Stelle, an der interpoliert wird
     * \return interpolierter Funktionswert */
    public double interpolatePolynom(double x) { // interpoliert mit dem Newton'schen Polynom aus den Koeffizienten coeffA[i]
        double y = 0;
        if (n < 1) return Double.NaN;
        // Horner scheme for the Newton form: ((c[n](x-x[n-1]) + c[n-1])(x-x[n-2]) + ...)(x-x[0]) +
        // c[0].
        for (int i=n-1; i>=0; i--) y = (y+coeffA[i+1]) * (x-nodes[i]);
        return(y+coeffA[0]);
    }



    /** Spline; berechnet zugeordnete Koeffizienten
     * \param x data x
     * \param y data y; unterer Index zählt von 0 bis n!
     * \param n n+1 = Anzahl der Punkte */
    public boolean calcSplinesCoefficients(double[] x, double[] y, int n) {
        double h;

        if (n > MAX) n = MAX;
        this.n = n;

        h = x[1] - x[0];
        if (Math.abs(h) < DMIN) return false;

        coeffA[0] = 1/h;
        nodes[0] = x[0];
        nodes[n] = x[n];
        coeffB[0] = coeffB[n] = 0;

        // Both end slopes are fixed to the secant of the first and last interval.
        coeffB[0] = (y[1] - y[0]) / (x[1] - x[0]);
        coeffB[n] = (y[n] - y[n-1]) / (x[n] - x[n-1]);

        int i;
        // While solving, coeffA holds 1/h per interval and coeffD holds the diagonal of the
        // tridiagonal system for the inner slopes coeffB[i].
        for (i=1; i<n; i++) {
          nodes[i] = x[i];
          h = x[i+1] - x[i];
          if (Math.abs(h) < DMIN) return false;
          coeffA[i] = 1/h;
          coeffD[i] = 2 * (coeffA[i-1] + coeffA[i]);
          coeffB[i] = 3 * ((y[i+1] - y[i]) * coeffA[i] * coeffA[i]  + (y[i] - y[i-1]) * coeffA[i-1] * coeffA[i-1]);
      }
      if (n > 1) { // bei zwei Punkten bleiben die Randsteigungen (Sekante): die Gerade
      coeffB[1] -= coeffA[0] * coeffB[0];          // feste Randsteigungen auf die rechte Seite
      coeffB[n-1] -= coeffA[n-1] * coeffB[n];

      // Forward elimination, with the reciprocal widths in coeffA as off-diagonals.
      for (i=2; i<n; i++) {
          h = coeffA[i-1] / coeffD[i-1];
          coeffD[i] = coeffD[i] - coeffA[i-1] * h;
          coeffB[i] = coeffB[i] - coeffB[i-1] * h;
      }

      coeffB[n-1] = coeffB[n-1] / coeffD[n-1];
      for (i=n-2; i>0; i--) coeffB[i] = (coeffB[i] - coeffA[i] * coeffB[i+1]) / coeffD[i];
      }

      // Slopes become cubic coefficients so each piece reaches y[i+1] with slope coeffB[i+1];
      // coeffA then gets y[i].
      for (i=0; i<n; i++) {
          coeffA[i] = y[i];
          h = x[i+1] - x[i];
          coeffC[i] = (3 * (y[i+1] - y[i]) / h - 2 * coeffB[i] - coeffB[i+1]) / h;
          coeffD[i] = (coeffB[i] + coeffB[i+1] - 2 * (y[i+1] - y[i]) / h) / h / h;
      }
      return true;
    }



    /** Gibt den interpolierten Funktionswert zurück
     * \param x Stelle, an der interpoliert wird
     * \return interpolierter Funktionswert */
    public double interpolateSplines(double x) {  // interpoliert mit kubischen Splines aus den Polynomen coeff[i] für data[i]
        double dx = 0;

        for (int i=0; i<n; i++) {
            if (x < nodes[i+1]) {
                dx = x - nodes[i];
                return (coeffA[i] + dx * (coeffB[i] + dx * (coeffC[i] + dx * coeffD[i])));
            }
        }
        // An x at or past the last node continues the last cubic.
        dx = x - nodes[n-1];
        return (coeffA[n-1] + dx * (coeffB[n-1] + dx * (coeffC[n-1] + dx * coeffD[n-1])));
    }

}
