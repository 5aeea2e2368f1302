/*
 * Stand-in for the support library's minified big-text notification style, which no
 * registry serves: only the member GCMBroadcastReceiver calls, handing on to
 * android.app.Notification.BigTextStyle.
 */
package android.support.v4.app;

import android.app.Notification;

public class au {
    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    /** Big text. */
    public au a(CharSequence text) {
        style.bigText(text);
        return this;
    }
}
