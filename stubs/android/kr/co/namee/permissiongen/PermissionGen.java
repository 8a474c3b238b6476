/*
 * Stand-in for the PermissionGen library (kr.co.namee.permissiongen), which no registry serves
 * here. PermissionGen.with(activity).addRequestCode(n).permissions(...).request() runs the
 * activity's method annotated @PermissionSuccess(requestCode = n) when every permission is
 * already granted. Otherwise it asks for them through a headless fragment of the activity, which
 * receives the answer, so the activity need not pass it on, and then runs the
 * @PermissionSuccess or the @PermissionFail method of that request code.
 */
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("deprecation") // the platform Fragment is the one that can receive the answer here
public class PermissionGen {
    private static final String TAG = "PermissionGen";

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        boolean granted = true;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            run(activity, PermissionSuccess.class, requestCode);
            return;
        }
        Asker asker = new Asker();
        activity.getFragmentManager().beginTransaction().add(asker, TAG).commitNow();
        asker.requestPermissions(permissions, requestCode);
    }

    private static void run(Activity activity, Class<? extends Annotation> type, int requestCode) {
        for (Method method : activity.getClass().getMethods()) {
            Annotation annotation = method.getAnnotation(type);
            int code = annotation instanceof PermissionSuccess ? ((PermissionSuccess) annotation).requestCode()
                    : annotation instanceof PermissionFail ? ((PermissionFail) annotation).requestCode() : -1;
            if (annotation != null && code == requestCode) {
                try {
                    method.invoke(activity);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
                return;
            }
        }
    }

    /** Receives the answer to the permission request and hands it to the activity's method. */
    public static class Asker extends Fragment {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commit();
            run(activity, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
        }
    }
}
