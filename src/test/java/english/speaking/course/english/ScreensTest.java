/*
 * Robolectric tests that follow grid taps from the home activity into each kind of screen and
 * check what that screen shows: category grids that open numbered PDFs, the PDF page renderer, the
 * web view screen and the text list. Intents come from HomeTest.tap and go straight to
 * Robolectric.buildActivity, so each screen is built with exactly the extras the home grid
 * produced.
 */
package english.speaking.course.english;

import static english.speaking.course.english.HomeTest.home;
import static english.speaking.course.english.HomeTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void categoryShowsTitlesAndOpensTheirPdfs() throws Exception {
        Main2Activity home = home();
        // Parallel arrays: the home positions that open a ConceptActivity grid, the string array
        // of titles each one shows, and the asset folder of its PDFs.
        int[] positions = {0, 5, 6, 7, 9};
        int[] arrays = {R.array.c, R.array.s, R.array.r, R.array.p, R.array.b};
        String[] folders = {"Airthmetic/", "SSC/", "Railway/", "other/", "Tricks/"};
        for (int k = 0; k < positions.length; k++) {
            ConceptActivity concept = Robolectric.buildActivity(ConceptActivity.class, tap(home, positions[k])).setup().get();
            assertEquals(home.sub_title[positions[k]], concept.getSupportActionBar().getTitle());
            String[] titles = concept.getResources().getStringArray(arrays[k]);
            GridView grid = concept.findViewById(R.id.K5);
            assertEquals(titles.length, grid.getCount());
            for (int i = 0; i < titles.length; i++) {
                assertEquals(titles[i], ((GridItem) grid.getItemAtPosition(i)).title);
                // Each category item must open MainActivity with its own title.
                Intent intent = tap(concept, i);
                assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(titles[i], intent.getStringExtra("title"));
                // Files are numbered from 1, so the item at index 0 under the second position
                // opens SSC/1.pdf.
                assertEquals(folders[k] + (i + 1) + ".pdf", intent.getStringExtra("file_name"));
                // Opening and closing the asset proves it exists; a missing file throws and fails
                // the test through throws Exception.
                concept.getAssets().open(intent.getStringExtra("file_name")).close();
            }
        }
        // The vocabulary screen is built from a hand-made intent carrying position 17 and a title,
        // without a file_name.
        Intent vocab = new Intent(home, ConceptActivity.class).putExtra("position", 17).putExtra("title", "Vocabulary");
        ConceptActivity concept = Robolectric.buildActivity(ConceptActivity.class, vocab).setup().get();
        GridView grid = concept.findViewById(R.id.K5);
        assertEquals(concept.dvocab_title.length, grid.getCount());
        // Unlike the numbered folders, the last vocabulary item maps to a named file.
        assertEquals("dvocab/vwxy.pdf", tap(concept, grid.getCount() - 1).getStringExtra("file_name"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfScreenRendersThePage() {
        Main2Activity home = home();
        MainActivity pdf = Robolectric.buildActivity(MainActivity.class, tap(home, 1)).setup().get();
        assertEquals(home.sub_title[1], pdf.getSupportActionBar().getTitle());
        ScrollView scroll = (ScrollView) ((ViewGroup) pdf.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup pages = (ViewGroup) scroll.getChildAt(0);
        // The PDF behind position 1 has one page, so the column holds one ImageView.
        assertEquals(1, pages.getChildCount());
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        int dark = 0;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                // The low byte of an ARGB pixel is its blue channel; a value below 128 counts the
                // pixel as dark.
                if ((page.getPixel(x, y) & 0xff) < 128) dark++;
            }
        }
        // A rendered page must mark some pixels but not most: more than 20 dark pixels and fewer
        // than a tenth of the page, so a 600x800 page allows at most 47999.
        assertTrue(dark > 20 && dark < page.getWidth() * page.getHeight() / 10);
    }

    @Test
    public void webScreenLoadsTheAddress() {
        Main2Activity home = home();
        Intent intent = tap(home, 10);
        FiftyHour web = Robolectric.buildActivity(FiftyHour.class, intent).setup().get();
        assertEquals(home.sub_title[10], web.getSupportActionBar().getTitle());
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The web view is the content's first child, and the last URL it loaded must equal the
        // file_name extra exactly.
        assertEquals(intent.getStringExtra("file_name"), shadowOf(view).getLastLoadedUrl());
        // Position 10's address uses plain http, so the app must carry the cleartext traffic flag.
        assertTrue((web.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }

    @Test
    public void listScreenShowsTheDataLines() {
        Main2Activity home = home();
        PhraseListview list = Robolectric.buildActivity(PhraseListview.class, tap(home, 8)).setup().get();
        assertEquals(home.sub_title[8], list.getSupportActionBar().getTitle());
        ListView view = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // The asset behind position 8 has five lines, shown in file order as raw rows, so row 0 is
        // the first line and row 3 the fourth.
        assertEquals(5, view.getCount());
        assertEquals("Number System", view.getItemAtPosition(0));
        assertEquals("Algebra", view.getItemAtPosition(3));
    }
}
