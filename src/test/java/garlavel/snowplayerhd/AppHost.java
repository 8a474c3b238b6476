package garlavel.snowplayerhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import garlavel.snowplayerhd.activity.HomePageActivity;
import garlavel.snowplayerhd.activity.WelcomeActivity;

/**
 * The Android host's part, under Robolectric: it launches the app from its launcher intent, runs
 * the main looper in real time, starts the activities the app asks for and hands their results
 * back, answers permission requests, delivers due alarms and runs the services they start, offers
 * the players' TextureViews a surface, lets MediaPlayer accept the engine's stream, prints outside
 * intents instead of leaving the app, and does what a person does on the screen (tap, type, back).
 */
public class AppHost {

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Screen caller;
        int requestCode;
        Runnable result; // the result of a screen it started, handed over when it is back on top
    }

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    private final Set<TextureView> surfaced = Collections.newSetFromMap(new WeakHashMap<>());
    private final PrintStream out;
    private boolean grantPermissions = true;
    private int toastsShown = 0;
    private long lastTick;
    private Activity shown;

    public AppHost(PrintStream out) {
        this.out = out;
        Robolectric.setupContentProvider(stubs.CalendarProvider.class, CalendarContract.AUTHORITY);
        // The engine's stream at http://127.0.0.1:PORT/garlavel: taken as a day long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 500));
        ShadowAlarmManager.setAutoSchedule(true);
        // View animations run as the window draws them (drawAnimations), ending with the view's
        // own onAnimationEnd, which some widgets wait for.
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        // Frames come when their time has come, instead of each frame asked for moving the clock
        // on (which ran alarms and timers many times faster than real time).
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        lastTick = System.currentTimeMillis();
    }

    /** A test's own call to the back-end stand-in, e.g. stub("pay?userid=user1&until=2027-06-30"). */
    public static String stub(String call) throws java.io.IOException {
        java.net.URL url = new java.net.URL("http://tracker.tvservice.example:8080/stub/" + call);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The account stored by an earlier login, so start-up signs in without the login screen. */
    public void storeAccount(String userId, String password) {
        app.getSharedPreferences("garlavel.conf", Context.MODE_PRIVATE).edit()
                .putString("userid", userId).putString("password", password).commit();
    }

    /** The app started with that account paid and stored, once its home page is open (tests). */
    public static AppHost atHomePage(PrintStream out, String userId, String password) throws java.io.IOException {
        stub("pay?userid=" + userId + "&until=2027-06-30");
        AppHost host = new AppHost(out);
        host.storeAccount(userId, password);
        host.launch();
        if (!host.runUntil(() -> host.current() instanceof HomePageActivity, 30000)) {
            throw new AssertionError("no home page for " + userId);
        }
        return host;
    }

    /** Whether the person allows the permissions the app asks for. */
    public void setGrantPermissions(boolean grant) {
        grantPermissions = grant;
    }

    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WelcomeActivity.class);
        open(intent, null, -1);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Lets ms of real time pass, doing the host's work as it goes. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        step();
    }

    /** Runs until the condition holds or timeoutMs of real time pass; returns the condition. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(50);
        }
        return condition.getAsBoolean();
    }

    /** After an input: real time for the frames it asks for (layout, drawing) to come. */
    private void settle() {
        run(100);
    }

    private void step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastTick)));
        lastTick = now;
        startActivities();
        runServices();
        closeFinished();
        offerSurfaces();
        drawAnimations();
        shadowOf(Looper.getMainLooper()).idle();
        noteScreen();
    }

    private void noteScreen() {
        if (current() != shown) {
            shown = current();
            out.println("screen: " + (shown == null ? "none" : shown.getClass().getSimpleName()));
        }
    }

    private void startActivities() {
        // Robolectric hands the latest start first: the starts are taken in the order made.
        List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            starts.add(0, next);
        }
        for (ShadowActivity.IntentForResult started : starts) {
            Intent intent = started.intent;
            if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
                answerPermissions(intent);
                continue;
            }
            if (intent.getComponent() == null
                    && app.getPackageManager().resolveActivity(intent, 0) == null) {
                out.println("outside intent: " + intent + (intent.getData() != null ? " " + intent.getData() : ""));
                continue;
            }
            Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            open(intent, caller, started.requestCode);
        }
    }

    /** The person answers the permission screen: allow or deny, as set. */
    private void answerPermissions(Intent request) {
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        if (grantPermissions) {
            shadowOf(app).grantPermissions(names);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results);
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Screen caller, int requestCode) {
        Class<? extends Activity> type;
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            type = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (caller != null) {
            caller.controller.pause();
        }
        Screen screen = new Screen();
        screen.controller = Robolectric.buildActivity(type, intent);
        screen.caller = caller;
        screen.requestCode = requestCode;
        stack.add(screen);
        screen.controller.setup();
        noteScreen();
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.stop();
        }
    }

    private void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            if (!activity.isDestroyed()) {
                screen.controller.pause().stop().destroy();
            }
            Screen caller = screen.caller;
            if (caller != null && screen.requestCode >= 0 && stack.contains(caller)) {
                int code = shadowOf(activity).getResultCode();
                Intent data = shadowOf(activity).getResultIntent();
                caller.result = () -> shadowOf(caller.controller.get()).callOnActivityResult(screen.requestCode, code, data);
            }
            Screen under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (top && under != null && !under.controller.get().isFinishing()) {
                under.controller.restart();
                if (under.result != null) {
                    under.result.run();
                    under.result = null;
                }
                under.controller.resume();
            }
        }
    }

    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    // Like IntentService, the work runs on a worker thread.
                    IntentService service = Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().get();
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    final Intent work = intent;
                    new Thread(() -> {
                        try {
                            handle.invoke(service, work);
                        } catch (ReflectiveOperationException e) {
                            e.getCause().printStackTrace(out);
                        }
                    }, type.getSimpleName()).start();
                } else {
                    Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
                }
            } catch (ReflectiveOperationException e) {
                out.println("unknown service: " + intent);
            }
        }
    }

    /** A TextureView on screen gets its surface, as hardware rendering would give it. */
    private void offerSurfaces() {
        for (View root : roots()) {
            for (View view : views(root)) {
                if (view instanceof TextureView && view.isShown() && !surfaced.contains(view)) {
                    TextureView texture = (TextureView) view;
                    if (texture.getSurfaceTextureListener() != null) {
                        surfaced.add(texture);
                        SurfaceTexture surface = new SurfaceTexture(false);
                        // The view holds the texture it offered (getSurfaceTexture, getBitmap).
                        org.robolectric.util.ReflectionHelpers.setField(texture, "mSurface", surface);
                        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(
                                surface, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
                    }
                }
            }
        }
    }

    /**
     * A window with a running view animation (android.view.animation) is drawn, as the screen's
     * frames would draw it: such an animation only advances, and ends, while it is drawn.
     */
    private void drawAnimations() {
        for (View root : roots()) {
            for (View view : views(root)) {
                android.view.animation.Animation animation = view.getAnimation();
                // An ended one is drawn once more, which takes it off the view (onAnimationEnd);
                // a parent draws a hidden child while it has one (and such a child takes touches).
                boolean drawn = view.getParent() instanceof View ? ((View) view.getParent()).isShown() : view.isShown();
                if (animation != null && (!animation.hasEnded() || !animation.getFillAfter()) && animation.getRepeatCount() != android.view.animation.Animation.INFINITE
                        && drawn && root.getWidth() > 0 && root.getHeight() > 0) {
                    // The frame's time, which the window's own drawing would set.
                    Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
                    if (attachInfo != null) {
                        org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
                    }
                    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                    break;
                }
            }
        }
    }

    // ---- what a person does ----

    /** Taps the view with that id name, else the one showing that text (a list row, a menu item). */
    public boolean tap(String target) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu != null && shadowOf(menu).isShowing()) {
            for (int i = 0; i < menu.getMenu().size(); i++) {
                MenuItem item = menu.getMenu().getItem(i);
                if (target.equals(String.valueOf(item.getTitle())) || target.equals(idName(item.getItemId()))) {
                    menu.dismiss();
                    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                    settle();
                    return true;
                }
            }
        }
        View view = find(target);
        if (view == null) {
            out.println("no view: " + target);
            return false;
        }
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (!(v.getParent() instanceof View)) {
                // Nothing listens for clicks: a finger's touch at the view's centre.
                touch(view, 0, 0);
                break;
            }
        }
        settle();
        return true;
    }

    /** A finger's drag by (dx, dy) on the view that tap would pick. */
    public boolean swipe(String target, int dx, int dy) {
        View view = find(target);
        if (view == null) {
            out.println("no view: " + target);
            return false;
        }
        touch(view, dx, dy);
        return true;
    }

    /** A finger down at the view's centre, moved by (dx, dy) in steps, then up. */
    public void touch(View view, int dx, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    public boolean type(String target, String text) {
        View view = find(target);
        if (!(view instanceof EditText)) {
            out.println("no field: " + target);
            return false;
        }
        ((EditText) view).setText(text);
        settle();
        return true;
    }

    public void back() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (current() != null) {
            // The back key as the device delivers it: down, then up, through the window.
            // A window just opened takes keys from its first frame on, once it is attached.
            View decor = current().getWindow().getDecorView();
            runUntil(decor::isAttachedToWindow, 1000);
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** The view with that id name or that text (or text whose first line is it), in the topmost window that has one. */
    public View find(String target) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            for (View view : views(roots.get(i))) {
                if (view.isShown() && target.equals(idName(view.getId()))) {
                    return view;
                }
            }
            for (View view : views(roots.get(i))) {
                if (view.isShown() && view instanceof TextView
                        && target.equals(((TextView) view).getText().toString().trim().split("\n", 2)[0].trim())) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Prints the activity, its visible views, open dialogs, the shown menu and new toasts. */
    public void show() {
        out.println("activity: " + (current() == null ? "none" : current().getClass().getSimpleName()));
        for (View root : roots()) {
            if (root != current().getWindow().getDecorView()) {
                out.println("window: " + root.getClass().getSimpleName());
            }
            for (View view : views(root)) {
                if (!view.isShown() || (view instanceof ViewGroup && idName(view.getId()) == null)) {
                    continue;
                }
                String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
                String id = idName(view.getId());
                if (id == null && text.isEmpty()) {
                    continue;
                }
                out.println("  " + (id == null ? "-" : id) + " " + view.getClass().getSimpleName() + text);
            }
        }
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu != null && shadowOf(menu).isShowing()) {
            out.println("menu:");
            for (int i = 0; i < menu.getMenu().size(); i++) {
                out.println("  " + idName(menu.getMenu().getItem(i).getItemId()) + " \"" + menu.getMenu().getItem(i).getTitle() + "\"");
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastsShown; i < toasts.size(); i++) {
            out.println("toast: " + toastText(toasts.get(i)));
        }
        toastsShown = toasts.size();
    }

    public static String toastText(Toast toast) {
        return org.robolectric.util.ReflectionHelpers.getField(shadowOf(toast), "text");
    }

    /** The current window as a PNG, where Robolectric's graphics draw it. */
    public void shot(String file) throws java.io.IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("shot: " + file);
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The top activity's window, then each open dialog and popup above it. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (current() == null) {
            return roots;
        }
        roots.add(current().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null) {
            roots.add(popup.getContentView().getRootView());
        }
        return roots;
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    all.add(group.getChildAt(j));
                }
            }
        }
        return all;
    }

    private String idName(int id) {
        if (id == View.NO_ID || (id >>> 24) != 0x7f) {
            return null;
        }
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }
}
