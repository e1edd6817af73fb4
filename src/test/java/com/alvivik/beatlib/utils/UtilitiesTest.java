/*
 * Checks Utilities' fixed date and time formats and its Beaufort conversions. A wind speed in
 * metres per second maps to a force index, and an index maps to a knots label, a distinct drawable
 * icon and a hex colour. The test also covers what each conversion returns outside 0 to 12.
 */
package com.alvivik.beatlib.utils;

import android.graphics.Color;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Utilities' date and time formats and the Beaufort scale. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void formatsDatesAndTimes() {
        DateTime time = new DateTime(2024, 3, 5, 14, 7, 9);
        // The expected strings show day before month with a two-digit year, a year-first SQL date,
        // and 24-hour time with and without seconds.
        assertEquals("05/03/24", Utilities.formatShortDate(time));
        assertEquals("2024-03-05", Utilities.formatSqlDate(time));
        assertEquals("14:07", Utilities.formatShortTime(time));
        assertEquals("14:07:09", Utilities.formatShortTimeFromMillis(time.getMillis()));
    }

    @Test
    public void windSpeedsToBeaufortTextsIconsAndColours() {
        // There is one sample per force from 0 to 12, so each array position is the expected
        // index; 32.4 still gives 11 and 33 gives 12.
        float[] metresPerSecond = {0.5f, 1.8f, 3.5f, 5f, 8f, 10f, 13f, 16f, 20f, 24f, 28f, 32.4f, 33f};
        for (int i = 0; i < metresPerSecond.length; i++) {
            assertEquals(metresPerSecond[i] + " m/s", i, Utilities.convertWindToBeaufortIndex(metresPerSecond[i]));
        }
        // 0.5 gives force 0 and 0.6 gives force 1, so the lower edge of force 1 lies between them.
        assertEquals(1, Utilities.convertWindToBeaufortIndex(0.6f));
        assertEquals("3 (7-10 Knots)", Utilities.convertIndexToBeaufortText(3));
        assertEquals("12 (>63 Knots)", Utilities.convertIndexToBeaufortText(12));
        // Indexes outside 0 to 12, on either side, give Not Known.
        assertEquals("Not Known", Utilities.convertIndexToBeaufortText(13));
        assertEquals("Not Known", Utilities.convertIndexToBeaufortText(-1));
        Set<Integer> icons = new HashSet<>();
        for (int i = 0; i <= 12; i++) {
            assertNotNull(RuntimeEnvironment.getApplication().getDrawable(Utilities.getBeaufortIcon(i)));
            icons.add(Utilities.getBeaufortIcon(i));
            // parseColor throws on a malformed string, so each of the 13 colours must parse as a
            // colour.
            Color.parseColor(Utilities.getBeaufortHexColour(i));
        }
        // 13 distinct resource ids mean each force from 0 to 12 has its own icon.
        assertEquals(13, icons.size());
        // Out of range, the icon is 0 and the colour is white, the same colour as force 0.
        assertEquals(0, Utilities.getBeaufortIcon(13));
        assertEquals("#FFFFFF", Utilities.getBeaufortHexColour(0));
        assertEquals("#FF0000", Utilities.getBeaufortHexColour(12));
        assertEquals("#FFFFFF", Utilities.getBeaufortHexColour(13));
    }
}
