package english.speaking.course.english;

/**
 * Counts the screens opened from the home grid.
 */
public class NavigationTracker {
    static int screensOpened;

    public static void onScreenOpened() {
        screensOpened++;
    }
}
