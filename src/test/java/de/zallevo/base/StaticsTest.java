/*
 * Checks number formatting and error-message translation with the shared static locale set to
 * German and restored afterwards.
 */
package de.zallevo.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class StaticsTest {

    @Test
    void zahlenLesenSichZurueck() {
        Locale alt = Statics.locale;
        // Statics.locale is static and shared by all tests, so it is restored in finally even when
        // an assertion fails.
        Statics.locale = Locale.GERMAN;
        try {
            for (double d : new double[]{12345.678, 0.00012, 20000, -981000, 0.5, 3}) {
                // Each value must survive formatting and parsing within a relative 1e-12; the
                // tolerance is zero for exact values such as 3.
                assertEquals(d, Statics.stringToDouble(Statics.doubleToString(d)), Math.abs(d) * 1e-12);
            }
            assertEquals("0,5", Statics.doubleToString(0.5));
            assertThrows(NumberFormatException.class, () -> Statics.stringToDouble("abc"));
        } finally {
            Statics.locale = alt;
        }
    }

    @Test
    void fehlermeldungenUnterEigenerSpracheDeutsch() {
        Locale alt = Statics.locale;
        Statics.locale = new Locale("de");
        try {
            // The English message must translate to the German bundle entry for the same error.
            assertEquals(ResourceBundle.getBundle("de/zallevo/base/resources/Statics").getString("Kein_gültiger_Ausdruck_angegeben."),
                    Statics.translateErrMsg("No expression entered"));
        } finally {
            Statics.locale = alt;
        }
    }
}
