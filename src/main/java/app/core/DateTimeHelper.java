/*
 * Returns the same date-time moved to day 1 of its month, keeping the time and zone.
 */
package app.core;

import java.time.ZonedDateTime;

public abstract class DateTimeHelper {
   
    public static ZonedDateTime firstDayOfMonth(ZonedDateTime dateTime) {
        return dateTime.withDayOfMonth(1);
    }

}
