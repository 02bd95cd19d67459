/*
 * Reads a text asset into memory, one list entry per line, then shows the lines as rows of a plain
 * ListView built in code. All reading finishes in onCreate before the adapter is created, so the
 * rows are fixed once the screen appears.
 */
package english.speaking.course.english;

import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Lists the lines of the asset named by "file_name" under the "title" extra.
 */
public class PhraseListview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        String fileName = getIntent().getStringExtra("file_name");
        ArrayList<String> lines = new ArrayList<>();
        // A failed open or read is only logged: the list still appears with the lines read so far,
        // none if the asset is missing.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open(fileName)))) {
            for (String line; (line = in.readLine()) != null; ) {
                lines.add(line);
            }
        } catch (IOException e) {
            Log.e("PhraseListview", "Error opening asset " + fileName, e);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        setContentView(listView);
    }
}
