/*
 * Robolectric tests of the home activity, Main2Activity: its toolbar, navigation drawer and grid,
 * what each grid tap and drawer item starts, and how the back key works with the drawer and a
 * rating dialog. Started activities are popped from the shadow activity's queue instead of being
 * launched, and drawer animation is advanced by idling the main looper in fixed steps. The static
 * helpers home, tap and clickRating, and STORE, are package-visible; ScreensTest imports home and
 * tap to reach its screens.
 */
package english.speaking.course.english;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Expected both from a drawer item and from the rating dialog's positive button.
     */
    static final String STORE = "market://details?id=english.speaking.course.english";

    /**
     * setup() takes the activity through create, start, resume and visible, so views and menus
     * exist before any assertion.
     */
    static Main2Activity home() {
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    /**
     * performItemClick with a null view and id 0 fires the grid's item click listener at that
     * position; getNextStartedActivity pops the started intent, or returns null if nothing was
     * started.
     */
    static Intent tap(android.app.Activity activity, int position) {
        ((GridView) activity.findViewById(R.id.K5)).performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Twenty 50 ms looper steps, each followed by computeScroll, advance the drawer animation by
     * one simulated second so isDrawerOpen reports its settled state.
     */
    static DrawerLayout settled(Main2Activity home) {
        DrawerLayout drawer = home.findViewById(R.id.Q4);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        return drawer;
    }

    @Test
    public void homeShowsToolbarDrawerAndGrid() {
        Main2Activity home = home();
        assertEquals(home.getString(R.string.N), home.getSupportActionBar().getTitle().toString());
        Toolbar bar = home.findViewById(R.id.Wg);
        int background = ((ColorDrawable) bar.getBackground()).getColor();
        // Only TextView children are checked, each needing a contrast ratio above 4.5 against the
        // toolbar's solid ColorDrawable background; any other background type fails the cast.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                int text = ((TextView) bar.getChildAt(i)).getCurrentTextColor();
                assertTrue(ColorUtils.calculateContrast(text, background) > 4.5);
            }
        }
        NavigationView nav = home.findViewById(R.id.Cc);
        // The navigation view must be a direct child of the drawer layout.
        assertSame(home.findViewById(R.id.Q4), nav.getParent());
        GridView grid = home.findViewById(R.id.K5);
        // The grid holds one item per entry of the typed array, and each item's title matches
        // sub_title at the same index.
        assertEquals(home.getResources().obtainTypedArray(R.array.k).length(), grid.getCount());
        for (int i = 0; i < grid.getCount(); i++) {
            GridItem item = (GridItem) grid.getItemAtPosition(i);
            assertEquals(home.sub_title[i], item.title);
            assertNotNull(item.image);
        }
    }

    @Test
    public void gridTapsOpenTheirScreens() {
        Main2Activity home = home();
        // c and m shorten the two repeated targets; screens and files are parallel arrays indexed
        // by grid position 0 to 10, so position 8 expects PhraseListview with file_name subject.
        Class<?> c = ConceptActivity.class, m = MainActivity.class;
        Class<?>[] screens = {c, m, m, m, m, c, c, c, PhraseListview.class, c, FiftyHour.class};
        // file_name carries different things per target: a web address for ConceptActivity at 0
        // and FiftyHour at 10, a PDF asset name for each MainActivity, and a plain name for the
        // remaining ConceptActivity and list entries.
        String[] files = {"file:///android_asset/fiftyhours/index.html", "Algebra.pdf", "Trigonometry.pdf",
                "Geometry.pdf", "Statistics.pdf", "waystotalk", "Discussionstopics", "Idems", "subject", "phrase",
                "http://content.example/Appdata/quiz/math/all.html"};
        for (int i = 0; i < screens.length; i++) {
            Intent intent = tap(home, i);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Every started intent must carry the tapped index as position and that row's
            // sub_title as title.
            assertEquals(i, intent.getIntExtra("position", -1));
            assertEquals(home.sub_title[i], intent.getStringExtra("title"));
            assertEquals(files[i], intent.getStringExtra("file_name"));
        }
    }

    @Test
    public void drawerItemsActAndCloseTheDrawer() {
        Main2Activity home = home();
        NavigationView nav = home.findViewById(R.id.Cc);
        // Six drawer item ids, matched in this order to the intents in sent.
        int[] items = {R.id.wc, R.id.yc, R.id.Bc, R.id.xc, R.id.Ac, R.id.zc};
        Intent[] sent = new Intent[items.length];
        for (int i = 0; i < items.length; i++) {
            ((DrawerLayout) home.findViewById(R.id.Q4)).openDrawer(GravityCompat.START, false);
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Each item must close the drawer whether or not it starts anything.
            assertFalse(settled(home).isDrawerOpen(GravityCompat.START));
            sent[i] = shadowOf(home).getNextStartedActivity();
        }
        // The first item starts nothing; sent[1] opens a URI from a string resource, sent[2] the
        // store page, sent[3] the disclaimer screen, sent[4] a share, and sent[5] a store search.
        assertNull(sent[0]);
        assertEquals(home.getString(R.string.y6), sent[1].getDataString());
        assertEquals(STORE, sent[2].getDataString());
        assertEquals(DisclaimerActivity.class.getName(), sent[3].getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, sent[4].getAction());
        assertEquals("Check out the App at: https://play.google.com/store/apps/details?id=english.speaking.course.english",
                sent[4].getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://search?q=pub:Sample Studio", sent[5].getDataString());

        // The intent the drawer sent is reused to launch DisclaimerActivity, whose content view's
        // first child holds the text view as its own first child.
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, sent[3]).setup().get();
        assertEquals("Disclaimer", disclaimer.getSupportActionBar().getTitle());
        ViewGroup content = disclaimer.findViewById(android.R.id.content);
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(disclaimer.getString(R.string.disclaimer), text.getText().toString());
    }

    @Test
    public void menuItemOpensTheDrawer() {
        Main2Activity home = home();
        // Clicking this options menu item must leave the drawer open once the animation settles.
        shadowOf(home).clickMenuItem(R.id.F0);
        assertTrue(settled(home).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backClosesDrawerThenAsksForRating() {
        Main2Activity home = home();
        ((DrawerLayout) home.findViewById(R.id.Q4)).openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it, so no dialog may appear yet.
        home.onBackPressed();
        assertFalse(settled(home).isDrawerOpen(GravityCompat.START));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back with the drawer closed shows the rating dialog; the negative button finishes the
        // activity without starting anything.
        home.onBackPressed();
        clickRating(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A new activity on the same preferences repeats this with the positive button: it
        // finishes, opens the store page and stores isFirstRun as false under PREFERENCE.
        home = home();
        home.onBackPressed();
        clickRating(AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        assertEquals(STORE, shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(home.getSharedPreferences("PREFERENCE", 0).getBoolean("isFirstRun", true));
    }

    @Test
    public void afterRatingBackLeavesWithoutDialog() {
        // Rating once stores isFirstRun as false, and preferences persist for the rest of the
        // test.
        home().onBackPressed();
        clickRating(AlertDialog.BUTTON_POSITIVE);
        // Clears the first dialog so the null check below sees only what the second activity
        // shows.
        ShadowAlertDialog.reset();
        Main2Activity home = home();
        // With the rating recorded, back finishes straight away without a dialog.
        home.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(home.isFinishing());
    }

    /**
     * Requires the latest dialog to be showing with the title Rate App, clicks the given button,
     * then idles the main looper so any work the click posted runs before the caller asserts.
     */
    static void clickRating(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate App", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
