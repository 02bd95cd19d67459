/*
 * Holds a name and an int thumbnail value, both readable within the package.
 */
package english.speaking.course.english;

public class Album {
    String name;
    int thumbnail;

    public Album(String name, int thumbnail) {
        this.name = name;
        this.thumbnail = thumbnail;
    }
}
