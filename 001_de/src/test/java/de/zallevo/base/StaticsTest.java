package de.zallevo.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class StaticsTest {

    @Test
    void zahlenLesenSichZurueck() {
        Locale alt = Statics.locale;
        Statics.locale = Locale.GERMAN;
        try {
            for (double d : new double[]{12345.678, 0.00012, 20000, -981000, 0.5, 3}) {
                assertEquals(d, Statics.stringToDouble(Statics.doubleToString(d)), Math.abs(d) * 1e-12);
            }
            assertEquals("0,5", Statics.doubleToString(0.5));
            assertThrows(NumberFormatException.class, () -> Statics.stringToDouble("abc"));
        } finally {
            Statics.locale = alt;
        }
    }
}
