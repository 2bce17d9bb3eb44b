/*
 * One search result row holding a title, artwork and url; only the title has a getter.
 */
package com.selletor.music.down;

public class DataItem {

    String title;
    String artwork;
    String url;

    public DataItem(String title, String artwork, String url) {
        this.title = title;
        this.artwork = artwork;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }
}
