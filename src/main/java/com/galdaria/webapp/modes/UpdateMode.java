/*
 * Holds the two strings of an update check response: ver is compared with the installed version
 * name, and app_path is used as the download address.
 */
package com.galdaria.webapp.modes;

public class UpdateMode {
    private String ver;
    private String app_path;

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setApp_path(String app_path) {
        this.app_path = app_path;
    }

    public String getVer() {
        return ver;
    }

    public String getApp_path() {
        return app_path;
    }
}
