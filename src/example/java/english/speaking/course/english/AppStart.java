/*
 * Runs the Launch test through JUnitCore from a plain main, so that RobolectricTestRunner supplies
 * the Android environment the test uses. Failures' stack traces go to standard error, and the exit
 * status is 0 only when the test passed.
 */
package english.speaking.course.english;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launches the app in Robolectric from its manifest's MAIN/LAUNCHER entry and prints what the
 * home screen shows: the toolbar title and the grid's labels.
 */
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            android.content.Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so the toolbar and grid exist; the cast needs an AppCompatActivity for
            // getSupportActionBar.
            AppCompatActivity home = (AppCompatActivity) Robolectric.buildActivity(launcher, intent).setup().get();
            System.out.println("Launcher: " + launcher.getName());
            System.out.println("Toolbar: " + home.getSupportActionBar().getTitle());
            GridView grid = home.findViewById(R.id.K5);
            for (int i = 0; i < grid.getCount(); i++) {
                // Each grid item must be a GridItem; its package-private title field is readable
                // because this class shares the package.
                System.out.println("Cell " + i + ": " + ((GridItem) grid.getItemAtPosition(i)).title);
            }
        }
    }
}
