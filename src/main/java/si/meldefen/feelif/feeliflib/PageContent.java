package si.meldefen.feelif.feeliflib;

import java.io.Serializable;

/**
 * One page of a guide or a story: a title and its text.
 */
public class PageContent implements Serializable {

    private String title;
    private String description;

    public PageContent(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
