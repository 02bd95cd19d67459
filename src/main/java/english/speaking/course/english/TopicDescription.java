/*
 * Activity subclass with an empty body, so it sets no content of its own.
 */
package english.speaking.course.english;

import androidx.appcompat.app.AppCompatActivity;

public class TopicDescription extends AppCompatActivity {
}
