/*
 * Runs the app's launch path inside one Robolectric test. start resolves the launch intent against
 * the manifest, builds and sets up that activity, then follows up to start.steps further started
 * activities, settling the main looper after each. intent and resolve pick components,
 * activityClass loads them, settle drains the looper, and printTexts and capture report the last
 * screen. A local server object opened first, on the port of the app's URL setting, serves a
 * content folder and is stopped at the end.
 */
package com.rentatec.navigator_select;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import com.rentatec.server.standin.ChromiumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the program under Robolectric, its host here (not a test: surefire's default
 * includes skip it). The application comes from the manifest, then the activity that the
 * manifest's MAIN/LAUNCHER filter (or -Dstart.action / -Dstart.data / -Dstart.extra.KEY=VALUE)
 * picks; the main looper runs until idle while background work (the kernel loader) posts to it,
 * and the activities started are followed. It prints the foreground activity with its visible
 * texts and writes a PNG of it to target/start/.
 *   mvn -B test -Pstart [-Dstart.action=...] [-Dstart.data=...] [-Dstart.extra.KEY=VALUE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the server stand-in, at the address of the app's setting, serving -Dstart.content (a folder)
        ChromiumServer server = new ChromiumServer(new URL(app.getString(R.string.chromium_get_url)).getPort(),
                new File(System.getProperty("start.content", "target/start/content")));
        PackageManager pm = app.getPackageManager();
        System.out.println("[start] application " + app.getClass().getName());
        Intent intent = intent(app.getPackageName());
        // resolve takes the first matching activity; with no match at all the run stops with an
        // IllegalStateException naming the intent.
        ComponentName first = resolve(pm, intent);
        if (first == null) {
            throw new IllegalStateException("No activity in the manifest matches " + intent);
        }
        intent.setComponent(first);
        System.out.println("[start] intent " + intent + " -> " + first.getClassName());
        // setup takes the activity through creation to a resumed, visible state before the looper
        // is settled.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(first), intent).setup();
        settle();

        // start.steps defaults to 5, and each pass follows at most one started activity.
        for (int step = 1; step <= Integer.getInteger("start.steps", 5); step++) {
            Activity current = controller.get();
            // Starts made through the application context are recorded on the application, so it
            // is checked when the current activity recorded none.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            // An implicit intent is resolved within the app's own package on a copy, so next
            // itself is started unchanged.
            ComponentName cn = next.getComponent() != null ? next.getComponent() : resolve(pm, new Intent(next).setPackage(app.getPackageName()));
            System.out.println("[start] step " + step + ": " + current.getClass().getName()
                    + (current.isFinishing() ? " (finishing)" : "") + " started " + (cn != null ? cn.getClassName() : next + ", which no activity of this app handles"));
            // The step line is printed first, so an intent no app activity handles still shows up
            // before the loop stops.
            if (cn == null) {
                break;
            }
            // A finishing activity is destroyed; one that stays is only paused and stopped, as if
            // left on the back stack.
            if (current.isFinishing()) {
                controller.pause().stop().destroy();
            } else {
                controller.pause().stop();
            }
            controller = Robolectric.buildActivity(activityClass(cn), next).setup();
            settle();
        }

        Activity foreground = controller.get();
        System.out.println("[start] foreground activity: " + foreground.getClass().getName()
                + (foreground.isFinishing() ? " (finishing)" : ""));
        View decor = foreground.getWindow().getDecorView();
        printTexts(decor);
        // -Dstart.png overrides the path; by default the file is named after the foreground
        // activity's simple class name.
        File png = new File(System.getProperty("start.png", "target/start/" + foreground.getClass().getSimpleName() + ".png"));
        Bitmap bitmap = capture(foreground);
        // getAbsoluteFile gives a parent directory even when the path is a bare relative file
        // name.
        png.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("[start] screenshot " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        server.stop();
    }

    /** Runs the main looper until it stays idle for a while, so work posted from other threads is done. */
    private static void settle() throws InterruptedException {
        // Loops until ten checks in a row, 100 ms apart, find the looper idle, which is about one
        // second of quiet, or until start.wait ms (default 8000) have passed; any busy check
        // resets the count.
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 8000L);
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            // Whether work was queued is read before idle() runs it, so a pass that ran anything
            // counts as busy.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }

    private static Intent intent(String packageName) {
        String action = emptyToNull(System.getProperty("start.action"));
        String data = emptyToNull(System.getProperty("start.data"));
        // With neither option set this is a MAIN/LAUNCHER intent; data alone gives a VIEW intent.
        Intent intent = action == null && data == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(action != null ? action : Intent.ACTION_VIEW);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        // Each system property starting with start.extra. becomes a string extra with the prefix
        // cut off, so -Dstart.extra.show_promo=1 adds show_promo = "1".
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            String key = String.valueOf(e.getKey());
            if (key.startsWith("start.extra.")) {
                intent.putExtra(key.substring("start.extra.".length()), String.valueOf(e.getValue()));
            }
        }
        // Setting the package keeps resolution to the app's own activities.
        return intent.setPackage(packageName);
    }

    private static ComponentName resolve(PackageManager pm, Intent intent) {
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
        // Only the first match is used, in the order the PackageManager returns them.
        return matches.isEmpty() ? null : new ComponentName(matches.get(0).activityInfo.packageName, matches.get(0).activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ComponentName cn) throws ClassNotFoundException {
        // Loaded through this test class's loader, the one Robolectric runs the app's classes in,
        // and initialized before use.
        return (Class<? extends Activity>) Class.forName(cn.getClassName(), true, StartApp.class.getClassLoader());
    }

    private static void printTexts(View v) {
        // A view that is not shown is skipped along with all of its children.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[start]   " + v.getClass().getSimpleName() + ": \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static Bitmap capture(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A decor that has not been laid out is measured and laid out at the display size, since
        // Bitmap.createBitmap rejects a width or height of zero.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String emptyToNull(String s) {
        // An empty property counts as unset, so -Dstart.action= behaves like giving no option.
        return s == null || s.isEmpty() ? null : s;
    }
}
