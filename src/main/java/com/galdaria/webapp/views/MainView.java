/*
 * Callback through which the initial data reply reaches the screen; MainActivity implements it.
 */
package com.galdaria.webapp.views;

import com.galdaria.webapp.modes.InitDataMode;

public interface MainView {
    void initMainDatas(InitDataMode data);
}
