/*
 * Renders a bundled PDF into a vertically scrolling column of page bitmaps, all inside onCreate on
 * the main thread. The views are built in code rather than inflated: one ScrollView wraps one
 * vertical LinearLayout, and each rendered page is added to it as its own ImageView.
 */
package english.speaking.course.english;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.IOException;

/**
 * Shows the asset PDF named by "file_name", one image per page, under the "title" extra.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        String fileName = getIntent().getStringExtra("file_name");
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(pages);
        setContentView(scroll);
        // PDFBox on Android needs its resource loader initialised with a context before
        // PDDocument.load is called.
        PDFBoxResourceLoader.init(getApplicationContext());
        // The content view is already set, so a missing or unreadable asset is only logged and an
        // empty scroll view stays on screen; try-with-resources closes the document after every
        // page has been rendered.
        try (PDDocument doc = PDDocument.load(getAssets().open(fileName))) {
            PDFRenderer renderer = new PDFRenderer(doc);
            for (int i = 0; i < doc.getNumberOfPages(); i++) {
                ImageView page = new ImageView(this);
                // Sizes each ImageView's height to its bitmap's aspect ratio within the column.
                page.setAdjustViewBounds(true);
                page.setImageBitmap(renderer.renderImage(i));
                pages.addView(page);
            }
        } catch (IOException e) {
            Log.e("MainActivity", "Error opening asset " + fileName, e);
        }
    }
}
