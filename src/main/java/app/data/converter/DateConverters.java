/*
 * Converts between Date and epoch-millisecond Long values, passing null through unchanged in both
 * directions.
 */
package app.data.converter;

import java.util.Date;

public abstract class DateConverters {

  public static Long toTimestamp(Date value) {
    return value == null ? null : value.getTime();
  }

  public static Date toDate(Long value) {
    return value == null ? null : new Date(value);
  }

}
