package garlavel.snowplayerhd.manager;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * The stack of the app's open activities.
 */
public class AppManager {

    private static final Stack<Activity> activityStack = new Stack<Activity>();

    /**
     * Pushes the activity, dropping the ones already destroyed.
     */
    public static void addActivity(Activity activity) {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isDestroyed()) {
                iterator.remove();
            }
        }
        activityStack.push(activity);
    }
}
