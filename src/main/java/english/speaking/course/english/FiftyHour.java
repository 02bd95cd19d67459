/*
 * Builds the screen from the launching intent alone. The "title" extra becomes the action bar
 * title, and a WebView created in code, with no layout file, loads the "file_name" extra.
 */
package english.speaking.course.english;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page at the "file_name" address under the "title" extra.
 */
public class FiftyHour extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("file_name"));
    }
}
