// Stand-in for Umeng share's web-page content (com.umeng.socialize, not on Maven Central): a link
// with title, description and thumbnail.
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** The link as a shared text gives it: its title and address. */
    @Override
    public String toString() {
        return title == null ? url : title + " " + url;
    }
}
