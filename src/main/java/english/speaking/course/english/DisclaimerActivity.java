/*
 * Shows a fixed screen: onCreate inflates the layout and sets the action bar title to
 * "Disclaimer", and nothing here handles user input.
 */
package english.speaking.course.english;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DisclaimerActivity extends AppCompatActivity {

    TextView desc;
    public int pos;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.F3);

      getSupportActionBar().setTitle("Disclaimer");
        getResources().getStringArray(R.array.n);

    }


}
