/*
 * Drives the app's activities the way key presses on a TV remote would. It keeps its own back
 * stack of ActivityControllers, with the head as the front activity. followActivities drains the
 * app's record of started activities and finishing flags and moves each through its lifecycle.
 * Keys are built as D-pad KeyEvents and dispatched into the ViewRootImpl of the topmost window,
 * found from WindowManagerGlobal's root views. Each public step ends the same way: settle in 20 ms
 * slices while following activities, then report. The constructor has to run before launch, since
 * it leaves touch mode and installs AppHost.
 */
package com.melnodex.child.story4tv.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melnodex.child.story4tv.view.activity.MainActivity;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app as a TV remote would: launches the launcher activity (or a VIEW intent), sends keys through the
 * top window's input pipeline (a dialog above an activity gets them), follows started and finished activities,
 * and reports the front activity, the focused view and the visible text after every step.
 */
public final class KeyDriver {
    /**
     * The head is the front activity. start pushes onto it, and followActivities and bringToFront
     * remove from it.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final PrintStream out;
    private final boolean screenshots;
    /**
     * Step counter for the report headings; the first report is step 1.
     */
    private int step;
    /** Toasts of Robolectric's record already printed. */
    private int toasts;
    /** Time a user leaves between two keys; the app's network replies and short timers land in it. */
    private static final long SETTLE_MS = 800;

    public KeyDriver(PrintStream out, boolean screenshots) {
        this.out = out;
        this.screenshots = screenshots;
        // Outside touch mode, focus moves between views as it does with a remote rather than
        // staying off non-touch-focusable views.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        AppHost.install();
    }

    /** The launcher, consent, the home. */
    public static KeyDriver home() throws Exception {
        KeyDriver d = new KeyDriver(System.out, false);
        // A null intent means the launcher intent.
        d.launch(null);
        // One DPAD_CENTER on the first screen has to lead to MainActivity, or the assert fails.
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof MainActivity);
        return d;
    }

    public Activity top() {
        // Peek returns the most recently pushed controller that has not been removed.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The topmost window's root view: the newest shown dialog or popup of the front activity, else its decor. */
    public View topWindow() {
        Activity a = top();
        List<View> roots = roots();
        // Roots are walked newest first. A root is taken only if it is shown, attached, owned by
        // the front activity and not the activity's base window. A dialog above the activity
        // therefore wins over its decor.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i);
            if (v.isShown() && v.getWindowToken() != null && owner(v.getContext()) == a
                    && ((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                return v;
            }
        }
        return a == null ? null : a.getWindow().getDecorView();
    }

    private static Activity owner(Context c) {
        // Unwraps context wrappers, such as a dialog's themed wrapper, down to the activity. An
        // application context ends as null.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    public View focused() {
        View w = topWindow();
        return w == null ? null : w.findFocus();
    }

    public Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        // AppHost.resolve maps the intent to one of the app's components; null means no activity
        // of the app takes it.
        Intent resolved = AppHost.resolve(intent);
        if (resolved == null) {
            throw new IllegalArgumentException("no activity of the app takes " + intent);
        }
        start(resolved);
        idle(SETTLE_MS);
        report("launch " + (intent.getData() != null ? intent.getData() : ""));
        return top();
    }

    private void start(Intent intent) {
        ActivityController<? extends Activity> c;
        try {
            // asSubclass throws ClassCastException if the resolved component class is not an
            // Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, resume and makes the activity visible.
            c = Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper(ShadowChoreographer.getFrameDelay().toMillis(), TimeUnit.MILLISECONDS); // the first frame attaches the window
        // Gives the new window focus once it is attached.
        c.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        // The push comes after setup, so during setup top() still returns the previous activity.
        stack.push(c);
    }

    public void press(String name) throws Exception {
        // The name is looked up by reflection, so "DPAD_DOWN" becomes KEYCODE_DPAD_DOWN. An
        // unknown name throws NoSuchFieldException.
        int code = KeyEvent.class.getField("KEYCODE_" + name).getInt(null);
        View w = topWindow();
        if (w == null) {
            throw new IllegalStateException("no window left");
        }
        ViewRootImpl root = w.getViewRootImpl();
        // A window that just appeared, such as a dialog, may not have focus yet. Without it,
        // dispatched keys would not reach its focused view.
        if (!w.hasWindowFocus()) {
            root.windowFocusChanged(true);
            ShadowLooper.idleMainLooper();
        }
        // Down and up share one timestamp, so each press is a short press and never a long press.
        long t = SystemClock.uptimeMillis();
        root.dispatchInputEvent(key(t, KeyEvent.ACTION_DOWN, code));
        root.dispatchInputEvent(key(t, KeyEvent.ACTION_UP, code));
        // The looper runs first so key handlers finish, then any activities they started are
        // followed, then time passes and the screen is reported.
        ShadowLooper.idleMainLooper();
        followActivities();
        idle(SETTLE_MS);
        report(name);
    }

    /** Lets time pass on the main looper (timers, polling) and follows what it starts as it happens. */
    public void idle(long ms) throws Exception {
        // Time passes in 20 ms slices, so ms is rounded up to a multiple of 20. For example, 50
        // gives slices at 0, 20 and 40, 60 ms in all. Activities are followed after each slice.
        for (long t = 0; t < ms; t += 20) {
            AppHost.idle(20);
            followActivities();
        }
    }

    /** The user leaves with HOME and comes back to the app after ms: the front activity stops, then restarts. */
    public void homeAndBack(long ms) throws Exception {
        // Needs an activity on the stack; an empty stack gives a NullPointerException on the next
        // line.
        ActivityController<? extends Activity> c = stack.peek();
        c.pause().stop();
        ShadowLooper.idleMainLooper();
        idle(ms);
        c.restart().resume();
        c.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        idle(SETTLE_MS);
        report("HOME, back after " + ms + " ms");
    }

    private static KeyEvent key(long t, int action, int code) {
        // Marked as a system, virtual-keyboard D-pad key with no repeat and no meta state.
        return new KeyEvent(t, t, action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_DPAD);
    }

    /** Waits for the condition while following started and finished activities. */
    public boolean waitFor(BooleanSupplier condition, long ms) {
        return AppHost.waitFor(() -> {
            followActivities();
            return condition.getAsBoolean();
        }, ms);
    }

    public void followActivities() {
        Application app = RuntimeEnvironment.getApplication();
        boolean moved = true;
        // Passes repeat until one changes nothing, because finishing an activity can start another
        // and a started one can finish at once.
        while (moved) {
            moved = false;
            Intent next;
            // getNextStartedActivity consumes each recorded intent, so every start is handled
            // once.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ActivityController<? extends Activity> prev = stack.peek();
                Intent resolved = AppHost.resolve(next);
                // Intents outside the app are printed and skipped, and the stack is not touched.
                if (resolved == null) {
                    out.println("  -> (outside the app) " + next);
                    continue;
                }
                // A previous activity that is finishing is not paused here; the finish pass below
                // pauses it if it was on top.
                if (prev != null && !prev.get().isFinishing()) {
                    prev.pause();
                }
                out.println("  -> startActivity " + resolved.getComponent().getShortClassName()
                        + (resolved.getData() != null ? " " + resolved.getData() : ""));
                if (!bringToFront(resolved)) {
                    start(resolved);
                }
                // Stopped only if another activity is now above it. When bringToFront reused the
                // same activity on top, it stays.
                if (prev != null && prev != stack.peek()) {
                    prev.stop();
                }
                moved = true;
            }
            // Iterates over a copy because entries are removed during the loop.
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    boolean wasTop = c == stack.peek();
                    stack.remove(c);
                    out.println("  <- finish " + c.get().getClass().getSimpleName());
                    // Only finishing the top activity restarts and focuses the one below; a
                    // finished lower entry is only stopped and destroyed.
                    if (wasTop) {
                        c.pause();
                        ActivityController<? extends Activity> back = stack.peek();
                        if (back != null) {
                            back.restart().resume();
                            back.windowFocusChanged(true);
                        }
                    }
                    c.stop().destroy();
                    ShadowLooper.idleMainLooper();
                    moved = true;
                }
            }
        }
    }

    /** singleTask/singleTop: an activity of that class already in the stack gets the intent through onNewIntent. */
    private boolean bringToFront(Intent intent) {
        // Reuse needs AppHost.isSingle to be true for the intent, or the SINGLE_TOP flag;
        // otherwise a new instance is started.
        if (!AppHost.isSingle(intent) && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            return false;
        }
        // The deque iterates from the head, so the match nearest the top is used.
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                boolean onTop = c == stack.peek();
                // With only SINGLE_TOP, an instance below the top is not reused and a new one is
                // started.
                if (!onTop && !AppHost.isSingle(intent)) {
                    return false;
                }
                // Everything above the match is finished, paused, stopped and destroyed, top
                // first.
                while (stack.peek() != c) {
                    ActivityController<? extends Activity> above = stack.pop();
                    above.get().finish();
                    above.pause().stop().destroy();
                }
                // newIntent hands the intent to the activity's onNewIntent.
                c.newIntent(intent);
                if (!onTop) {
                    c.restart().resume();
                }
                c.windowFocusChanged(true);
                ShadowLooper.idleMainLooper();
                return true;
            }
        }
        return false;
    }

    public void report(String what) throws Exception {
        step++;
        Activity a = top();
        out.println("== " + step + " " + what + " -> " + (a == null ? "(no activity: app closed)" : a.getClass().getSimpleName()) + " ==");
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // The toasts field remembers how many were printed, so each report lists only toasts shown
        // since the last one.
        for (; toasts < shown.size(); toasts++) {
            ShadowToast t = Shadow.extract(shown.get(toasts));
            // The toast text is read from the shadow's "text" field by reflection.
            out.println("  toast: " + ReflectionHelpers.getField(t, "text"));
        }
        View w = topWindow();
        if (w == null) {
            return;
        }
        View f = w.findFocus();
        out.println("  focus: " + (f == null ? "none" : Screens.idName(f)));
        out.print(Screens.visibleText(w));
        // A screenshot is only taken when the window is laid out, the same condition Screens.draw
        // checks before it throws.
        if (screenshots && w.getWidth() > 0 && !w.isLayoutRequested()) {
            out.println("  screenshot " + Screens.writePng(Screens.draw(w), String.format("step-%02d", step)));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() {
        try {
            // The roots are read by reflection from WindowManagerGlobal's mViews in the order
            // windows were added. The copy keeps later window changes out of the caller's loop.
            Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
