/*
 * Drives the app's activities from a JUnit test so the harness can start as a plain program. main
 * runs the test; the test keeps its own list of activity controllers as a back stack, and follow
 * copies started intents and finished activities onto it. Each command is routed to a view lookup
 * on the front activity or the newest dialog over it. The stack and clock fields are shared by
 * every helper. step runs after each command, so new activities, closes and animations are picked
 * up before print reports the screen.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cymelio.livetalkrandome.activity.SplashActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric, its host here: starts SplashActivity, keeps the main looper in
 * step with real time and reads commands, one a line, from the file named by -Dcommands (else
 * standard input):
 * tap ID-or-TEXT | type ID TEXT | back | wait SECONDS | shot FILE.png | quit.
 * After each command it prints the activity in front and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * The back stack, oldest first; the last controller is the activity in front, and follow keeps
     * the list in line with started and finished activities.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Wall-clock milliseconds up to which the main looper has been advanced; step moves the looper
     * on by the real time passed since this value.
     */
    private long clock;

    /**
     * Runs the single test method through JUnit, prints each failure's stack trace, and exits with
     * 0 on success or 1 otherwise; System.exit also ends any threads the app left running.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) System.err.print(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As on a phone, the manifest's normal permissions come with the install, and the person
        // at the phone allows the camera and microphone when asked.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // setup creates, starts and resumes SplashActivity at the bottom of the stack; its
        // settings callback is posted to the main looper, so nothing follows from it until step
        // idles that looper.
        stack.add(Robolectric.buildActivity(SplashActivity.class).setup());
        // Starts the looper clock here, so the first step advances it only by the time spent from
        // now on.
        clock = System.currentTimeMillis();
        String file = System.getProperty("commands");
        // An unset or empty commands property means commands are read from standard input.
        BufferedReader in = new BufferedReader(file == null || file.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(file));
        // The screen is printed as created, then again after one second of looper time, so the
        // output shows what the launch led to.
        print();
        step(1);
        print();
        for (String line; (line = in.readLine()) != null; ) {
            // Splits into at most three parts, the command, its first argument and the rest of the
            // line: "type name Jo Ann" gives type, name and "Jo Ann".
            String[] cmd = line.trim().split("\\s+", 3);
            // Blank lines and lines starting with # are skipped with no echo and no step.
            if (cmd[0].isEmpty() || cmd[0].startsWith("#")) continue;
            if (cmd[0].equals("quit")) break;
            System.out.println("> " + line.trim());
            // A failing command, such as a tap on a name that matches no view, is printed after "!
            // " and the session goes on.
            try {
                run(cmd);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // Each command is followed by 0.3 s of looper time, so clicks, transitions and posted
            // work settle before the screen is printed.
            step(0.3);
            print();
        }
        while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
    }

    private void run(String[] cmd) throws Exception {
        switch (cmd[0]) {
            // A tap's target may contain spaces, so the two trailing parts are joined again: "tap
            // Start call" looks up the text "Start call".
            case "tap": tap(cmd.length > 2 ? cmd[1] + " " + cmd[2] : cmd[1]); break;
            // With no text part the field is cleared; a found view that is not a TextView throws
            // ClassCastException, which the command loop prints.
            case "type": ((TextView) find(cmd[1])).setText(cmd.length > 2 ? cmd[2] : ""); break;
            case "back": back(); break;
            // Seconds may be fractional: "wait 2.5" runs 2500 ms of looper time.
            case "wait": step(Double.parseDouble(cmd[1])); break;
            case "shot": shot(cmd[1]); break;
            default: System.out.println("! unknown command " + cmd[0]);
        }
    }

    /**
     * Throws on an empty stack; follow exits the process before the stack can stay empty.
     */
    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The newest dialog showing over the activity in front (one left open lower down is covered). */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // A dialog's context can be a wrapper such as a themed one, so base contexts are
            // unwrapped until an Activity is reached and compared with the front one.
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (shown.get(i).isShowing() && owner == top()) return shown.get(i);
        }
        return null;
    }

    /** Runs the main looper in step with real time for the given seconds, following activity changes. */
    private void step(double seconds) throws InterruptedException {
        // The end time is fixed before the loop, and the do-while runs at least once, so step(0)
        // still advances one slice of about 20 ms.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // Advances the looper by the real time since the last advance, so posted delays and
            // timers fire at their wall-clock times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            // New and closed activities are applied and a frame is drawn after every slice, so the
            // front activity can change in the middle of a step.
            follow();
            draw();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Each started intent whose class loads is built and set up on top of the stack, after the old
     * top is paused and stopped. Finishing or destroyed activities are removed and torn down. If
     * the front one went, the new front is restarted and resumed; an empty stack ends the process.
     */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> type = activityClass(intent);
            // An intent with no component, or one naming a class that cannot be loaded, such as a
            // link to a browser, is only logged.
            if (type == null) {
                System.out.println("-> opens outside the app: " + intent);
                continue;
            }
            System.out.println("-> opens " + type.getSimpleName());
            stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(type, intent).setup());
        }
        boolean topChanged = false;
        // Walks from the top down, so removing index i leaves the lower indices valid for the rest
        // of the loop.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing() || stack.get(i).get().isDestroyed()) {
                ActivityController<? extends Activity> gone = stack.remove(i);
                System.out.println("-> closes " + gone.get().getClass().getSimpleName());
                // An activity that only called finish is taken through pause, stop and destroy;
                // one already destroyed is not driven again.
                if (!gone.get().isDestroyed()) gone.pause().stop().destroy();
                // After the removal, i equals the new size only when the removed entry was the
                // front: with size 3, removing index 2 leaves size 2.
                topChanged |= i == stack.size();
            }
        }
        if (stack.isEmpty()) {
            System.out.println("-> the app closed");
            // Ends the JVM at once, so the rest of run, including its teardown loop, never runs.
            System.exit(0);
        }
        if (topChanged) stack.get(stack.size() - 1).restart().resume();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return intent.getComponent() == null ? null
                    : (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Tries the name as an app id, then as an android id, else as a visible text. The newest
     * dialog over the front activity is searched before the activity, so a dialog's button wins
     * over one behind it.
     */
    private View find(String name) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) id = activity.getResources().getIdentifier(name, "id", "android");
        // A name that resolves to an id is never matched as text, even when no view with that id
        // is present.
        View view = dialog() == null ? null : id == 0 ? withText(dialog().getWindow().getDecorView(), name) : dialog().findViewById(id);
        if (view == null) view = id == 0 ? withText(activity.getWindow().getDecorView(), name) : activity.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + name);
        return view;
    }

    /** A shown view whose text is the given one, such as an item of a dialog's list. */
    private static View withText(View view, String text) {
        if (!view.isShown()) return null;
        // The whole text must match exactly; the first match in depth-first order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tap(String name) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        NavigationView nav = findNavigation(activity.getWindow().getDecorView());
        // A text name gives id 0 and always falls through to find, so menu items of the
        // NavigationView can only be tapped by id.
        if (nav != null && id != 0 && nav.getMenu().findItem(id) != null) {
            nav.getMenu().performIdentifierAction(id, 0);
            return;
        }
        View view = find(name);
        // As a finger does, the tap lands on the nearest clickable view holding the one found,
        // such as a settings row holding its title; a list's item is clicked through its list.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // An item of an AdapterView goes through performItemClick with its position, so the list's
        // item listener is called.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /**
     * Depth-first search for the first NavigationView; unlike withText it also looks inside hidden
     * views.
     */
    private static NavigationView findNavigation(View view) {
        if (view instanceof NavigationView) return (NavigationView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NavigationView found = findNavigation(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Back goes to the dialog in front if there is one, else to the activity; follow notices later
     * if that finished the activity.
     */
    private void back() {
        Dialog dialog = dialog();
        if (dialog != null) dialog.onBackPressed();
        else top().onBackPressed();
    }

    /** Draws a frame of the screen, as a phone does, which also moves its animations on. */
    private Bitmap draw() {
        View root = top().getWindow().getDecorView();
        // The bitmap is at least 1x1, since createBitmap rejects a zero size, which a window has
        // before its first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog() != null) {
            View decor = dialog().getWindow().getDecorView();
            // The dialog window is drawn centred over the activity: a 1080-wide screen and a
            // 900-wide dialog shift it right by 90 px.
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        return bitmap;
    }

    private void shot(String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Prints "= ", the front activity's simple name and its visible texts on indented lines, then
     * the dialog's texts after a [dialog] marker. The flush keeps the output in step when it is
     * read through a pipe.
     */
    private void print() {
        StringBuilder texts = new StringBuilder();
        texts(top().getWindow().getDecorView(), texts);
        if (dialog() != null) {
            texts.append("\n  [dialog]");
            texts(dialog().getWindow().getDecorView(), texts);
        }
        System.out.println("= " + top().getClass().getSimpleName() + texts);
        System.out.flush();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        // Only shown TextViews with non-empty text are listed, buttons included, each prefixed by
        // "#name " when its id has a resource name; children follow their parent in depth-first
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = "";
            try {
                id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId()) + " ";
            } catch (android.content.res.Resources.NotFoundException ignored) {
                // a view id made at run time has no name
            }
            out.append("\n  ").append(id).append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
