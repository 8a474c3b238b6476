package garlavel.snowplayerhd;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Host part: Android's PendingIntent keeps its own copy of the Intent it is given, while
 * Robolectric's keeps the caller's object, so an Intent reused with other actions (as
 * WelcomeActivity.sendBroadcast does) would change the alarms already set.
 */
@Implements(PendingIntent.class)
public class CopyingPendingIntentShadow extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
    }
}
