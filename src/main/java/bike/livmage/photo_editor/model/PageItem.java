/*
 * Holds one page's data: either a resource id and title, or a file path; each constructor leaves
 * the other fields at 0 or null.
 */
package bike.livmage.photo_editor.model;

public class PageItem {
    int imageResId;
    String title;
    String path;

    public PageItem(int imageResId, String title) {
        this.imageResId = imageResId;
        this.title = title;
    }

    public PageItem(String path) {
        this.path = path;
    }

    public String getPath() {return path;  }
    public int getImageResId() {
        return imageResId;
    }
    public String getTitle() {
        return title;
    }
}
