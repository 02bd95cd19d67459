/*
 * Holds one grid cell's data. One constructor fills image and title, the other title and subtitle,
 * and the field left out stays null. GridAdapter binds whichever of them its layout shows.
 */
package english.speaking.course.english;

import android.graphics.Bitmap;

public class GridItem {
    Bitmap image;
    String title;
    String subtitle;

    public GridItem(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public GridItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
