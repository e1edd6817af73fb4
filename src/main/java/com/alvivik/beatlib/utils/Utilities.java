/*
 * Static helpers for the app: server addresses, Joda date and time formatting, unit conversion
 * factors, and the Beaufort wind scale. convertWindToBeaufortIndex turns a speed in m/s into a
 * force from 0 to 12, or -1 when no band matches. That index then feeds
 * convertIndexToBeaufortText, getBeaufortIcon and getBeaufortHexColour, which map it to a label, a
 * drawable and a colour. Each of those three falls back to a default outside its range: "Not
 * Known", 0 or white.
 */
package com.alvivik.beatlib.utils;

import com.alvivik.beatlib.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Utilities {

    // User permissions
    public static final int USER = 1;
    public static final int ADMINISTRATOR = 2;
    public static final int SUPER_ADMIN = 3;

    /**
     * These are multipliers. Here 5 m/s times knotsToOneMps gives 9.7192 knots, 10 km times
     * milesToOneKm gives 6.21371 miles, and 1 km times oneKmToOneNauticalMile gives 0.539957
     * nautical miles.
     */
    public static final double knotsToOneMps = 1.94384;
    public static final int metersToOneKm = 1000;
    public static final double milesToOneKm = 0.621371;
    public static final double oneKmToOneNauticalMile = 0.539957;
    /**
     * Always two decimals, with thousands grouped: 1234.5 prints as 1,234.50, and 0.004 prints as
     * 0.00.
     */
    public static final DecimalFormat decFormatter = new DecimalFormat("#,##0.00");

    // Database update type
    public static final int DB_INSERT = 0, DB_UPDATE = 1;

    // Port/stbd mark
    public static final int PORT_ROUNDING = 0, STBD_ROUNDING = 1;
    /**
     * These values overlap with the rounding sides above, so a stored 0 means start mark or port
     * rounding depending on which field holds it.
     */
    public static final int START_MARK = 0, FINISH_MARK = 1, MARK = 2;


    /**
     * Each formatter is built once and shared; Joda formatters are immutable, and with no zone set
     * they print in the default time zone.
     */
    public static final DateTimeFormatter shortDateFormatter = DateTimeFormat.forPattern("dd/MM/yy");

    public static final DateTimeFormatter sqlDateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");

    public static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm:ss");

    public static final DateTimeFormatter shortTimeFormatter = DateTimeFormat.forPattern("HH:mm");

    public static String getDomain() {
        return "https://www.sailtrack.example";
    }

    public static String getUrl() {
        // Same host as getDomain with a path appended; getWsUrl keeps the host but uses the secure
        // WebSocket scheme.
        return "https://www.sailtrack.example/liveserver/";
    }

    public static String getWsUrl() {
        return "wss://www.sailtrack.example/";
    }

    public static String formatShortDate(DateTime date) {
        return shortDateFormatter.print(date);
    }

    public static String formatSqlDate(DateTime date) {
        return sqlDateFormatter.print(date);
    }

    public static String formatShortTime(DateTime datetime) {
        return shortTimeFormatter.print(datetime);
    }

    /**
     * This uses timeFormatter rather than shortTimeFormatter, so seconds are shown. The argument
     * is epoch milliseconds printed in the default zone, so 0 gives 00:00:00 only under UTC.
     */
    public static String formatShortTimeFromMillis(long time) {
        return timeFormatter.print(time);
    }

    /**
     * Builds a new 13-entry list on each call. The list position equals the Beaufort force, which
     * convertIndexToBeaufortText relies on.
     */
    public static ArrayList<String> getBeaufortWindStrength() {

        ArrayList<String> list = new ArrayList<>();

        list.add("0 (<1 Knot)");
        list.add("1 (1-3 Knots)");
        list.add("2 (4-6 Knots)");
        list.add("3 (7-10 Knots)");
        list.add("4 (11-16 Knots)");
        list.add("5 (17-21 Knots)");
        list.add("6 (22-27 Knots)");
        list.add("7 (28-33 Knots)");
        list.add("8 (34-40 Knots)");
        list.add("9 (41-47 Knots)");
        list.add("10 (48-55 Knots)");
        list.add("11 (56-63 Knots)");
        list.add("12 (>63 Knots)");

        return list;
    }

    public static String convertIndexToBeaufortText(int beaufortIndex) {

        String beaufortNumber = "Not Known";

        // The range check matches the 13 list entries, so -1 or 13 yields "Not Known" instead of
        // an IndexOutOfBoundsException.
        if (beaufortIndex >= 0 && beaufortIndex <= 12) {
            ArrayList<String> beaufortWind = getBeaufortWindStrength();
            beaufortNumber = beaufortWind.get(beaufortIndex);
        }

        return beaufortNumber;
    }

    public static int getBeaufortIcon(int beaufortIndex) {

        // Stays 0 for any index outside 0 to 12, for example the -1 from
        // convertWindToBeaufortIndex, so callers get 0 rather than a drawable ID.
        int imageResource = 0;

        switch (beaufortIndex) {
            case 0:
                imageResource = R.drawable.beaufort_scale0;
                break;
            case 1:
                imageResource = R.drawable.beaufort_scale1;
                break;
            case 2:
                imageResource = R.drawable.beaufort_scale2;
                break;
            case 3:
                imageResource = R.drawable.beaufort_scale3;
                break;
            case 4:
                imageResource = R.drawable.beaufort_scale4;
                break;
            case 5:
                imageResource = R.drawable.beaufort_scale5;
                break;
            case 6:
                imageResource = R.drawable.beaufort_scale6;
                break;
            case 7:
                imageResource = R.drawable.beaufort_scale7;
                break;
            case 8:
                imageResource = R.drawable.beaufort_scale8;
                break;
            case 9:
                imageResource = R.drawable.beaufort_scale9;
                break;
            case 10:
                imageResource = R.drawable.beaufort_scale10;
                break;
            case 11:
                imageResource = R.drawable.beaufort_scale11;
                break;
            case 12:
                imageResource = R.drawable.beaufort_scale12;
                break;
        }

        return imageResource;
    }

    // Converts a wind speed in m/s to its Beaufort scale index
    public static int convertWindToBeaufortIndex(float mps) {
        double beaufort = 0.0d;

        // The thresholds below are in knots, so the speed is converted first. For example, 5 m/s
        // becomes 9.7192 knots, which fails < 7 but passes < 11, giving force 3.
        double scale = (mps * knotsToOneMps);

        // Each bound is the lowest knot value of the next force, so fractional speeds between the
        // labelled bands, such as 3.5 knots, land in the lower force (1).
        if (scale < 1.0d) {
            beaufort = 0;
        } else if (scale < 4.0d) {
            beaufort = 1;
        } else if (scale < 7.0d) {
            beaufort = 2;
        } else if (scale < 11.0d) {
            beaufort = 3;
        } else if (scale < 17.0d) {
            beaufort = 4;
        } else if (scale < 22.0d) {
            beaufort = 5;
        } else if (scale < 28.0d) {
            beaufort = 6;
        } else if (scale < 34.0d) {
            beaufort = 7;
        } else if (scale < 41.0d) {
            beaufort = 8;
        } else if (scale < 48.0d) {
            beaufort = 9;
        } else if (scale < 56.0d) {
            beaufort = 10;
        } else if (scale <= 63.0d) {
            beaufort = 11;
        } else if (scale > 63.0d) {
            beaufort = 12;
        } else {
            beaufort = -1;
        }

        return (int) beaufort;
    }

    public static String getBeaufortHexColour(int beaufortIndex) {
        // White is returned for force 0 and for any index outside 1 to 12, because there is no
        // case 0.
        String colourHex = "#FFFFFF";

        switch (beaufortIndex) {
            case 1:
                colourHex = "#CCFFFF";
                break;
            case 2:
                colourHex = "#99FFCC";
                break;
            case 3:
                colourHex = "#99FF99";
                break;
            case 4:
                colourHex = "#99FF66";
                break;
            case 5:
                colourHex = "#99FF00";
                break;
            case 6:
                colourHex = "#CCFF00";
                break;
            case 7:
                colourHex = "#FFFF00";
                break;
            case 8:
                colourHex = "#FFCC00";
                break;
            case 9:
                colourHex = "#FF9900";
                break;
            case 10:
                colourHex = "#FF6600";
                break;
            case 11:
                colourHex = "#FF3300";
                break;
            case 12:
                colourHex = "#FF0000";
                break;
        }

        return colourHex;
    }
}
