/*
 * Stand-in for the Android host: runs the app in Robolectric as a launcher would, with the stand-in
 * servers. It starts SplashActivity (or SplashActivityTV with --tv), follows it into MainActivity,
 * submits the query and prints what the screens show.
 *   Launcher [--tv] [--settings FILE] [--catalogue FILE] QUERY...
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selletor.music.down.MainActivity;
import com.selletor.music.down.R;
import com.selletor.music.down.SplashActivity;
import com.selletor.music.down.SplashActivityTV;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;
import java.time.Duration;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) throws Exception {
        Path settings = Server.SETTINGS;
        Path catalogue = Server.CATALOGUE;
        String query = "";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--tv": System.setProperty("launcher.tv", "true"); break;
                case "--settings": settings = Path.of(args[++i]); break;
                case "--catalogue": catalogue = Path.of(args[++i]); break;
                default: query = (query + " " + args[i]).trim();
            }
        }
        System.setProperty("launcher.query", query);
        Server server = Server.start(settings, catalogue);
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper until the condition holds, as the device's clock and threads move on. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Unlike a device, where time passes by itself, the main looper's clock moves only in
        // these 100 ms steps, with 50 ms real sleeps for other threads. After 600 steps the wait
        // ends quietly even if the condition is still false.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void launch() throws Exception {
        boolean tv = Boolean.getBoolean("launcher.tv");
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .addCategory(tv ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> splashClass = tv ? SplashActivityTV.class : SplashActivity.class;
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName());
        idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Settings stored:");
        new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(splash).getAll())
                .forEach((key, value) -> System.out.println("  " + key + " = " + value));
        if (next == null) {
            System.out.println("The splash closed without opening the main screen.");
            return;
        }

        // Android would start MainActivity from the splash's startActivity call, but Robolectric
        // only records that intent, so the main screen is built here from it after the splash has
        // finished.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Opened " + main.getClass().getSimpleName());
        AlertDialog promotion = (AlertDialog) ShadowDialog.getLatestDialog();
        if (promotion != null && promotion.isShowing()) {
            System.out.println("Promotion dialog: " + shadowOf(promotion).getTitle());
            System.out.println("  " + shadowOf(promotion).getMessage());
            System.out.println("  [" + promotion.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                    + promotion.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }

        String query = System.getProperty("launcher.query");
        EditText search = main.findViewById(R.id.search);
        search.setText(query);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = main.findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter() != null);
        System.out.println("Search \"" + query + "\": " + list.getAdapter().getCount() + " rows");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
        }
    }
}
