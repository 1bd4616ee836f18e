package com.melnodex.child.story4tv.gson;

import java.io.Serializable;

/**
 * A web document: its title in the list and the address of its page.
 */
public class WebUrlBean implements Serializable {
    private String title;
    private String url;

    public WebUrlBean(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
