package com.galdaria.webapp.modes;

/**
 * Holds the initial data reply; field names follow the reply keys.
 */
public class InitDataMode {
    /**
     * Gson fills this by field name; it stays null when the reply has no title key.
     */
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
