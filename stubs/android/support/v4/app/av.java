/*
 * Stand-in for the support library's minified notification builder, which no registry
 * serves: only the members GCMBroadcastReceiver calls, handing on to
 * android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class av {
    private final Notification.Builder builder;

    public av(Context context) {
        builder = new Notification.Builder(context);
    }

    public av a(au style) {
        builder.setStyle(style.style);
        return this;
    }

    /** Title. */
    public av a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public av b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Auto-cancel. */
    public av a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** Tap target. */
    public av a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Sound. */
    public av a(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** Small icon. */
    public av a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Large icon. */
    public av a(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        return builder.build();
    }
}
