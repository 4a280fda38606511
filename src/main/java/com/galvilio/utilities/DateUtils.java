package com.galvilio.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A collection of useful functions related with time and dates.
 */

public class DateUtils {
    /** Number of seconds in one hour. */
    public static final int ONE_HOUR_IN_SECONDS=3600;

    /** Number of seconds in one day. */
    public static final int ONE_DAY_IN_SECONDS=86400;

    /**
     * Margin, in seconds, before the top of the hour at which the last update of an hour is scheduled.
     */
    private static final int LAST_UPDATE_BEFORE_HOUR_SECONDS=10;

    /**
     * Enum for whether to use the full TimeStamp format (ms included) or the shortened version
     */
    public enum timeStampFormat {
        INCLUDE_MS,
        DONT_INCLUDE_MS
    }

    /**
     * @return Returns the unix time (seconds since 1970), floored to the hour.
     */
    public static int getTimeInSecondsFloorHour() {
        // Example: 7385 % 3600 = 185, and 7385 - 185 = 7200.
        int thisHour=getTimeInSeconds();

        // floor to the hour
        thisHour -= thisHour % ONE_HOUR_IN_SECONDS;

        return thisHour;
    }

    /**
     * @return Returns the unix time (seconds since 1970), floored to the day.
     */
    public static int getTimeInSecondsFloorDay() {
        // The floor is taken in UTC days, not local days, because the epoch seconds have no time
        // zone.
        int thisDay=getTimeInSeconds();

        // floor to the day
        thisDay -= thisDay % ONE_DAY_IN_SECONDS;

        return thisDay;
    }

    /**
     * Returns the unix time (seconds since 1970).
     */
    public static int getTimeInSeconds() {
        // Seconds are narrowed to int, so the result fits only while the seconds since 1970 stay
        // below 2^31.
        return (int)(System.currentTimeMillis()/1000);
    }

    /**
     * Calculate and return the UNIX time for a given date and time, in the string format YYYY-MM-DDTHH:MM:SS
     *
     * @param timeString Date and time in format: YYYY-MM-DDTHH:MM:SS
     * @return Returns the UNIX time of the date string (seconds since 1970), or -1 if there is an error parsing
     *   the string.
     */
    public static int getTimeInSeconds(String timeString) {
        // Stays -1 if the string does not split into 3 date parts and 3 time parts around one "T".
        int unixTime = -1;

        // split date and time into arrays
        String[] dateAndTime = timeString.split("T");
        if (dateAndTime.length == 2) {
            // split date components
            String[] dateTokens = dateAndTime[0].split("-");
            String[] timeTokens = dateAndTime[1].split(":");

            if (dateTokens.length == 3 && timeTokens.length == 3) {
                // Fields that are not set keep the current time, so the milliseconds left over are
                // dropped by the division below. The string is read in the default local time
                // zone.
                Calendar cal = Calendar.getInstance();

                try {
                    cal.set(Calendar.YEAR   , Integer.valueOf(dateTokens[0]));
                    // Calendar months start at 0, so "08" becomes 7.
                    cal.set(Calendar.MONTH  , Integer.valueOf(dateTokens[1]) - 1);
                    cal.set(Calendar.DATE   , Integer.valueOf(dateTokens[2]));
                    cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeTokens[0]));
                    cal.set(Calendar.MINUTE , Integer.valueOf(timeTokens[1]));
                    cal.set(Calendar.SECOND , Integer.valueOf(timeTokens[2]));
                }
                catch (NumberFormatException nfe) {
                    // A part that is not a number makes the method return -1.
                    return unixTime;
                }

                unixTime = (int)(cal.getTimeInMillis()/1000);
            }
        }

        return unixTime;
    }

    /**
     * Convert a given integer to a string padded with 0s.
     *
     * @param n Number to convert
     * @param len Number of digits for the result
     *
     * @return Returns a string representing the given number, in len digits, padded from left with 0s
     */
    public static String intToStringPad(int n,int len) {
        // Example: n=7, len=3 gives "007". For negative numbers the padding goes in front of the
        // minus sign, so n=-5, len=3 gives "0-5".
        String num = Integer.toString(n);
        // if num long enough, return it
        if (num.length() >= len) { return num; }

        // if not, add 0s
        StringBuilder ss = new StringBuilder(len);
        for (int i = 0; i < len - num.length(); i++) {
            ss.append("0");
        }
        ss.append(num);

        return ss.toString();
    }

    /**
     * Create and return a UTC string date stamp similar to 2012-08-23T19:06:58Z
     *
     * @param date The date to return as a string
     * @return A properly formatted datestamp string
     */
    public static String getDateTimeStamp(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The zone is set after setTime, so the same instant is shown as UTC fields.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        StringBuilder sb = new StringBuilder(21);

        sb.append(getDateStamp(cal));
        sb.append("T");
        sb.append(getTimeStamp(cal));
        sb.append("Z");

        return sb.toString();
    }

    /**
     * Create and return a string date stamp in the format 2012-06-04
     *
     * @param date Date to return as a string
     * @return A date stamp properly formatted
     */
    public static String getDateStamp(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return getDateStamp(cal);
    }

    /**
     * Create and return a string date stamp in the format 2012-06-04
     *
     * @param cal Calendar representation to return as a string
     * @return A date stamp properly formatted
     */
    public static String getDateStamp(Calendar cal) {
        StringBuilder sb = new StringBuilder(10);

        sb.append(cal.get(Calendar.YEAR)).append("-");
        // Calendar months start at 0, so 1 is added before printing.
        sb.append(DateUtils.intToStringPad(cal.get(Calendar.MONTH)+1, 2)).append("-");
        sb.append(DateUtils.intToStringPad(cal.get(Calendar.DAY_OF_MONTH), 2));

        return sb.toString();
    }

    /**
     * Create and return a string time stamp in the format HH:mm:ss, with no ms shown.
     *
     * @param date Date to return as a string
     * @return A time stamp properly formatted
     */
    public static String getTimeStamp(Date date) {
        return getTimeStamp(date, timeStampFormat.DONT_INCLUDE_MS);
    }

    /**
     * Create and return a string time stamp in the format HH:mm:ss(.SSS if including ms)
     *
     * @param date Date to return as a string
     * @param includeMs Whether to include the ms value of the time stamp
     * @return A time stamp properly formatted
     */
    public static String getTimeStamp(Date date, timeStampFormat includeMs) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return getTimeStamp(cal, includeMs);
    }

    /**
     * Create and return a string time stamp in the format HH:mm:ss, with no ms shown.
     *
     * @param cal Calendar representation to return as a string
     * @return A time stamp properly formatted
     */
    public static String getTimeStamp(Calendar cal) {
        return getTimeStamp(cal, timeStampFormat.DONT_INCLUDE_MS);
    }


    /**
     * Create and return a string time stamp in the format HH:mm:ss(.SSS if including ms)
     *
     * @param cal Calendar representation to return as a string
     * @param includeMs Whether to include the ms value of the time stamp
     * @return A time stamp properly formatted
     */
    public static String getTimeStamp(Calendar cal, timeStampFormat includeMs) {
        StringBuilder sb = new StringBuilder(8);

        sb.append(DateUtils.intToStringPad(cal.get(Calendar.HOUR_OF_DAY), 2)).append(":");
        sb.append(DateUtils.intToStringPad(cal.get(Calendar.MINUTE), 2)).append(":");
        sb.append(DateUtils.intToStringPad(cal.get(Calendar.SECOND), 2));

        if (includeMs == timeStampFormat.INCLUDE_MS) {
            sb.append(".");
            sb.append(intToStringPad(cal.get(Calendar.MILLISECOND), 3));
        }

        return sb.toString();
    }

    /**
     * Return just the hour (24 hour format) of the given date as an int.
     *
     * @param date Date to convert
     *
     * @return Returns the hour of the given date in 24 hour time
     */
    public static int get24HourInt(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns the name of the day (short format) for the given date.
     *
     * @param date Date to convert
     *
     * @return Returns the name of the day corresponding to the given date (short format)
     */
    public static String getDayOfWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        /*
         * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); modulus of 7
         *  maps Saturday to 0, giving 0=Sat,1=Sun,2=Mon...
         */
        switch (cal.get(Calendar.DAY_OF_WEEK) % 7) {
            case 0:
                return "Sat";
            case 1:
                return "Sun";
            case 2:
                return "Mon";
            case 3:
                return "Tue";
            case 4:
                return "Wed";
            case 5:
                return "Thu";
            case 6:
                return "Fri";
            default:
                // Cannot be reached, because a value % 7 always falls between 0 and 6.
                throw new IllegalArgumentException("Unknown day of week " + cal.get(Calendar.DAY_OF_WEEK));
        }
    }

    /**
     * Gets the integer value of a day (1-7) from the name of the day.
     *
     * @param day The day to return as an integer
     * @return An integer representing the given day, or -1 if it is not a valid day
     */
    public static int getDayOfWeek(String day) {
        // Uses the same numbers as Calendar.DAY_OF_WEEK, with Sunday as 1. Only full day names are
        // matched, without regard to case, and a null day throws.
        return (day.equalsIgnoreCase("sunday")) ? 1 :
                   (day.equalsIgnoreCase("monday")) ? 2 :
                   (day.equalsIgnoreCase("tuesday")) ? 3 :
                   (day.equalsIgnoreCase("wednesday")) ? 4 :
                   (day.equalsIgnoreCase("thursday")) ? 5 :
                   (day.equalsIgnoreCase("friday")) ? 6 :
                   (day.equalsIgnoreCase("saturday")) ? 7 : -1;
    }

    /**
     * Calculates and returns the number of seconds from now until the next multiple
     * of the desired interval past the current hour.
     *
     * If that moment would reach or pass the top of the hour, the event is placed
     * LAST_UPDATE_BEFORE_HOUR_SECONDS before the hour instead, or after the full
     * desired interval if that point has already passed.
     *
     * @param desiredInterval   Desired interval, in seconds.
     *
     * @return The number of seconds until the next interval event from now,
     *   or -1 if the desired interval is invalid (interval <= 0);
     */

    static public long getIntervalToHour(int desiredInterval)
    {
        int currentTime = DateUtils.getTimeInSeconds();
        int timeSinceLastHour = currentTime%ONE_HOUR_IN_SECONDS;
        long nextInterval;

        // Checked before the arithmetic below, which would divide by zero if desiredInterval were
        // 0.
        if (desiredInterval<=0) {
            return -1;
        }

        // Example with interval 600: at 3300 seconds past the hour, 3300 + 600 >= 3600, so the
        // result is 3600 - 3300 - 10 = 290.
        if (timeSinceLastHour+desiredInterval >= ONE_HOUR_IN_SECONDS) {
            // Schedule the update shortly before the hour, unless we are already past that point;
            //  then use the full interval
            if (timeSinceLastHour+LAST_UPDATE_BEFORE_HOUR_SECONDS < ONE_HOUR_IN_SECONDS) {
                nextInterval = ONE_HOUR_IN_SECONDS-timeSinceLastHour-LAST_UPDATE_BEFORE_HOUR_SECONDS;
            }
            else {
                // When within 10 seconds of the hour, the next event is pushed past the hour by
                // the full interval.
                nextInterval = desiredInterval;
            }
        }
        else {
            // Example: 1000 seconds past the hour with interval 300 gives offset 100, so the
            // result is 200 and the event lands at 1200.
            int offset = timeSinceLastHour%desiredInterval;
            nextInterval =  desiredInterval-offset;
        }

        return nextInterval;
    }
}
