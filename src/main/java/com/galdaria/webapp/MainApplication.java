package com.galdaria.webapp;

import android.app.Application;

/**
 * The app's Application; Browser keeps a reference to it.
 */
public class MainApplication extends Application {
}
