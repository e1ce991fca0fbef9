/*
 * Parses timestamp strings of the form year-month-day, 'T', then hours, minutes, seconds and
 * milliseconds into Dates read as UTC. A null string gives null, and a string that fails to parse
 * is reported and gives the epoch instead of throwing. One static formatter is shared and
 * reconfigured on each call.
 */
package com.renbevia.renbevia.core.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtility {
    /////////////////////////////////    CONSTANTS     ////////////////////////////////////////////////

    /**
     * ISO 8601 formatter
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    /////////////////////////    ISO8601 TIME, YEAR, MONTH DATE UTILITIES    ////////////////////////
    public static Date iso8601StringToDate(final String date) {
        if (date == null) {
            return null;
        }
        // Strict parsing rejects out-of-range fields, such as minute 61, instead of rolling them
        // into the next hour.
        DATE_FORMATTER.setLenient(false);
        // The pattern carries no zone field, so the zone must be set here for every input to be
        // read as UTC.
        DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
        final Date result;
        try {
            result = DATE_FORMATTER.parse(date);
        } catch (Exception ex) {
            TraveLog.reportException(ex);
            return new Date(0); //epoch when the date can't be parsed
        }
        return result;
    }
}
