/*
 * An AppCompatActivity subclass that adds no fields, methods or layout.
 */
package english.speaking.course.english;

import androidx.appcompat.app.AppCompatActivity;

public class Main4Activity extends AppCompatActivity {
}
