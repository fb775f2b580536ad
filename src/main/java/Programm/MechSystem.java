/*
 * Integrates the motion of a system defined only by its kinetic energy T and potential energy U,
 * both supplied by a subclass. setInitialState must run before step, because schritte reads the
 * stored start values to size the difference steps. step advances q and qp by one fourth-order
 * Runge-Kutta step, and each of its four stages calls ableitung. ableitung builds the mass matrix
 * and right-hand side from finite differences of T and U and solves them with loese. ableitung
 * overwrites the fields q and qp with stage values, so step puts the saved arrays back when any
 * stage throws.
 */
package Programm;

/**
 * Mechanisches System mit der Lagrange-Funktion L = T - U in verallgemeinerten Koordinaten q.
 * Ein Schritt loest die Euler-Lagrange-Gleichungen M*q'' = dT/dq - dU/dq - K*q'
 * (M_ij = d2T/dq'_i dq'_j, K_ij = d2T/dq'_i dq_j; Ableitungen als zentrale Differenzen mit
 * der relativen Schrittweite eps) und fuehrt einen Runge-Kutta-Schritt (4. Ordnung) aus.
 */
public abstract class MechSystem {

    /**
     * Number of generalized coordinates; every state array and the difference-step arrays have
     * this length.
     */
    public final int N;
    /**
     * Current coordinates and velocities; a step replaces them with new arrays instead of writing
     * into the old ones.
     */
    public double[] q, qp;
    /**
     * Relative difference step; schritte multiplies it by the size of each coordinate.
     */
    private final double eps;
    /**
     * Start values kept so that the difference steps stay tied to the initial scale even when a
     * coordinate passes through zero.
     */
    private double[] qStart, qpStart;

    public MechSystem(int dim, double eps) {
        N = dim;
        this.eps = eps;
        q = new double[dim];
        qp = new double[dim];
    }

    public abstract double T(double[] q, double[] qp);

    public abstract double U(double[] q);

    public void setInitialState(double[] q0, double[] qp0) {
        // The clones keep the caller's arrays separate, so later changes to q0 or qp0 do not touch
        // the state or the start values.
        q = q0.clone();
        qp = qp0.clone();
        qStart = q0.clone();
        qpStart = qp0.clone();
    }

    // Differenzenschritt: eps mal dem groesseren Betrag von aktuellem Wert und Startwert (Startwert 0 zaehlt als 1)
    private double[] schritte(double[] x, double[] start) {
        double[] h = new double[N];
        for (int i = 0; i < N; i++) {
            // Example: with eps = 1e-4, x = 0.5 and a start value of 0, the step is 1e-4 *
            // max(0.5, 1) = 1e-4; with x = 3 and a start value of 2 it is 3e-4.
            h[i] = eps * Math.max(Math.abs(x[i]), start[i] != 0 ? Math.abs(start[i]) : 1);
        }
        return h;
    }

    public void step(double dt) {
        // rungeKuttaSchritt never writes into the elements of q0 or qp0, so restoring these two
        // references restores the whole state.
        double[] q0 = q, qp0 = qp;
        try {
            rungeKuttaSchritt(q0, qp0, dt);
        } catch (RuntimeException e) {
            q = q0;
            qp = qp0;
            throw e;
        }
    }

    private void rungeKuttaSchritt(double[] q0, double[] qp0, double dt) {
        double[][] k = new double[4][];
        // Stage offsets: stage s evaluates the derivative at y0 + f[s]*dt*k[s-1], for example
        // stage 2 at y0 + 0.5*dt*k1.
        double[] f = {0, 0.5, 0.5, 1};
        for (int s = 0; s < 4; s++) {
            double[] y = new double[2 * N];
            for (int i = 0; i < 2 * N; i++) {
                // The state is packed as y = (q, qp) of length 2N; stage 0 uses the unshifted
                // start state.
                y[i] = (i < N ? q0[i] : qp0[i - N]) + (s == 0 ? 0 : f[s] * dt * k[s - 1][i]);
            }
            k[s] = ableitung(y);
        }
        double[] qNeu = new double[N], qpNeu = new double[N];
        for (int i = 0; i < 2 * N; i++) {
            // Classic weights 1, 2, 2, 1 over 6; a non-finite result throws before q and qp get
            // the new arrays.
            double d = (i < N ? q0[i] : qp0[i - N]) + dt / 6 * (k[0][i] + 2 * k[1][i] + 2 * k[2][i] + k[3][i]);
            if (!Double.isFinite(d)) {
                throw new ArithmeticException("Zustand nicht endlich (T oder U nicht berechenbar)");
            }
            if (i < N) qNeu[i] = d; else qpNeu[i - N] = d;
        }
        q = qNeu;
        qp = qpNeu;
    }

    // Zeitableitung des Zustands y = (q, q'): (q', q'')
    private double[] ableitung(double[] y) {
        // These fields are overwritten with the stage state, which is why step has to restore them
        // if a later stage fails.
        q = java.util.Arrays.copyOfRange(y, 0, N);
        qp = java.util.Arrays.copyOfRange(y, N, 2 * N);
        double[] h = schritte(q, qStart), k = schritte(qp, qpStart);
        double[][] m = new double[N][N + 1];    // erweiterte Matrix (M | rechte Seite)
        for (int i = 0; i < N; i++) {
            // Right-hand side: dT/dq_i minus dU/dq_i, both as central differences with step h[i].
            m[i][N] = (T(shift(q, i, h[i]), qp) - T(shift(q, i, -h[i]), qp)) / (2 * h[i])
                    - (U(shift(q, i, h[i])) - U(shift(q, i, -h[i]))) / (2 * h[i]);
            for (int j = 0; j < N; j++) {
                // Four-point mixed difference of T in the velocities. For i == j the two shifts
                // add up, giving (T(+2k) - 2T + T(-2k)) / (4k²), which is the second difference
                // with step 2k.
                m[i][j] = (T(q, shift(shift(qp, i, k[i]), j, k[j])) - T(q, shift(shift(qp, i, k[i]), j, -k[j]))
                        - T(q, shift(shift(qp, i, -k[i]), j, k[j])) + T(q, shift(shift(qp, i, -k[i]), j, -k[j]))) / (4 * k[i] * k[j]);
                double kij = (T(shift(q, j, h[j]), shift(qp, i, k[i])) - T(shift(q, j, -h[j]), shift(qp, i, k[i]))
                        - T(shift(q, j, h[j]), shift(qp, i, -k[i])) + T(shift(q, j, -h[j]), shift(qp, i, -k[i]))) / (4 * h[j] * k[i]);
                // Subtracts the row's sum over j of d²T/dq'_i dq_j times q'_j, which is the K*q'
                // term.
                m[i][N] -= kij * qp[j];
            }
        }
        double[] dy = new double[2 * N];
        System.arraycopy(qp, 0, dy, 0, N);
        System.arraycopy(loese(m), 0, dy, N, N);
        return dy;
    }

    private static double[] shift(double[] x, int i, double h) {
        double[] r = x.clone();
        r[i] += h;
        return r;
    }

    // Gauss-Elimination mit Spaltenpivotsuche
    private double[] loese(double[][] m) {
        // Picks the row with the largest absolute value in column c at or below the diagonal and
        // swaps it up; m is changed in place.
        for (int c = 0; c < N; c++) {
            int p = c;
            for (int r = c + 1; r < N; r++) {
                if (Math.abs(m[r][c]) > Math.abs(m[p][c])) p = r;
            }
            double[] tmp = m[c];
            m[c] = m[p];
            m[p] = tmp;
            // Only an exactly zero pivot is rejected; near-zero pivots still divide.
            if (m[c][c] == 0) {
                throw new ArithmeticException("Massenmatrix singulaer");
            }
            for (int r = c + 1; r < N; r++) {
                double f = m[r][c] / m[c][c];
                // The loop runs up to k = N so that the augmented right-hand column is eliminated
                // together with the matrix.
                for (int k = c; k <= N; k++) m[r][k] -= f * m[c][k];
            }
        }
        double[] x = new double[N];
        // Back substitution from the last row, using the already solved x[k] for k greater than r.
        for (int r = N - 1; r >= 0; r--) {
            double s = m[r][N];
            for (int k = r + 1; k < N; k++) s -= m[r][k] * x[k];
            x[r] = s / m[r][r];
        }
        return x;
    }
}
