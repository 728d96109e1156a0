/*
 * A plain holder that DataAccess fills through the setters and that callers read back through the
 * getters. Until a setter runs, id is 0 and title and url are null.
 */
package vn.com.elnetec.cvedict;

/**
 * One web bookmark or web history row: its id, the page title and the address.
 */
public class BookmarkItem {
    private int id;
    private String title;
    private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
