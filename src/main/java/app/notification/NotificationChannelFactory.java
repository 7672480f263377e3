/*
 * Creates a NotificationChannel with the given id, user-visible name and importance level.
 */
package app.notification;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {
  public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
    return new NotificationChannel(channelId, name, importance);
  }
}
