/*
 * Whatever broadcast it receives, this receiver schedules a repeating wakeup alarm that sends the
 * scanning-appointment action to TvBroadcastReceiver, and the first firing is immediate.
 */
package garlavel.snowplayerhd.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import garlavel.snowplayerhd.setting.DynamicSetting;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alarmIntent = new Intent(context, TvBroadcastReceiver.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent.setAction("BROADCAST_ACTION_SCANNING_APPOINTMENT");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        // The elapsed-realtime wakeup clock counts time since boot, including sleep, and wakes the
        // device; the repeat interval comes from DynamicSetting.time_trigger_scanning_appointment.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), DynamicSetting.time_trigger_scanning_appointment, pi);
    }
}
