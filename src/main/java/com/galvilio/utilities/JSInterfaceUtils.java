package com.galvilio.utilities;

import java.util.List;

/**
 *  These functions are used to format data in such a way that it can easily be sent over to the UI web layer
 *
 */

public class JSInterfaceUtils {

    /**
     * Formats one ValueTimePair of a list as JSON.
     *
     * @param pos Position of the value, counted from the most recent (last) entry
     * @param values List of values
     * @return Returns a String containing JSON data representing the selected value, or a zero
     *   value if the position is out of range
     */
    public static String formatDataJSON(int pos, List<ValueTimePair> values) {
        // Locks on the list, so writers that also lock on it cannot change it between the size and
        // get calls.
        synchronized (values) {
            if (pos >= 0 && pos < values.size()) {
                // pos 0 is the last element. Example: size 5, pos 1 reads index 3.
                return formatDataJSON(values.get(values.size() - 1 - pos));
            }

            return "{\"value\": 0, \"time\": 0}";
        }
    }

    /**
     * Format a single ValueTimePair instance as JSON.
     *
     * @param value Value to be formatted
     * @return Returns a String containing JSON data representing the given value
     */
    public static String formatDataJSON(ValueTimePair value) {
        // Gives the age in ms, not the time of the event.
        long ageMs = System.currentTimeMillis() - value.getTimestamp();

        double val = roundToSignificantFigures(value.getValue(), 3);

        return "{\"value\": " + val + ", \"time\": " + ageMs + "}";
    }

    /**
     * Format a list of ValueTimePair instances as JSON.
     *
     * @param values List of values to be formatted
     * @return Returns a String containing JSON data representing the given values
     */
    public static String formatHistoryJSON(List<ValueTimePair> values) {
        // Position i is counted from the newest entry, so the output lists entries from newest to
        // oldest. The lock is re-entrant, so formatDataJSON can take it again.
        synchronized (values) {
            StringBuilder sb = new StringBuilder("{\"history\": [");

            for (int i = 0; i < values.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }

                sb.append(formatDataJSON(i, values));
            }

            sb.append("]}");

            return sb.toString();

        }
    }

    /**
     * Calls formatDataJSON, just named differently to shorten code slightly.
     */
    public static String formatMostRecent(List<ValueTimePair> pairs) {
        return formatDataJSON(0, pairs);
    }

    /**
     * Calls formatHistoryJSON, just named differently to shorten code slightly.
     */
    public static String formatHistory(List<ValueTimePair> pairs) {
        return formatHistoryJSON(pairs);
    }

    /**
     * Used to turn a value that's like 1.6547449485899497 into 1.65.
     * @param num Number to round
     * @param digits Number of significant figures to keep
     *
     * @return Returns the same number with the specified number of signfigs
     */
    private static double roundToSignificantFigures(double num, int digits) {

        // Needed because log10(0) is negative infinity.
        if (num == 0) {
            return 0d;
        }

        // Example: 1.6547 gives d=1, power=2, rounded 165, result 1.65. For an exact power of ten,
        // ceil undercounts the digits, so 100 keeps 4 significant figures.
        double d = Math.ceil(Math.log10(num < 0 ? -num : num));

        int power = digits - (int)d;
        double magnitude = Math.pow(10, power);

        long shifted = Math.round(num*magnitude);

        return shifted/magnitude;
    }
}
