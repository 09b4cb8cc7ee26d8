/*
 * Hosts the web app. onCreate adds a WebFragment titled with the app name to the content area,
 * shows the splash dialog tagged "splash" over it, asks PageDataPresenter for the initial data and
 * starts the update check. The presenter answers through initMainDatas, which sets the window
 * title. quit, the Browser.QuitCallback method, finishes the activity, and back presses and
 * activity results go to the fragment first.
 */
package com.galdaria.webapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galdaria.webapp.browser.Browser;
import com.galdaria.webapp.fragment.SplashFragment;
import com.galdaria.webapp.fragment.WebFragment;
import com.galdaria.webapp.modes.InitDataMode;
import com.galdaria.webapp.presenter.PageDataPresenter;
import com.galdaria.webapp.utils.UpDateControl;
import com.galdaria.webapp.views.MainView;

/**
 * Launcher activity: shows the splash over the WebFragment, asks for the initial data and checks
 * for an update.
 */
public class MainActivity extends FragmentActivity implements Browser.QuitCallback, MainView {

    private WebFragment webFragment;
    private UpDateControl upDateControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webFragment = WebFragment.newInstance(getString(com.galdaria.app.mtl.R.string.app_name));
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, webFragment).commit();
        new SplashFragment().show(getFragmentManager(), "splash");
        new PageDataPresenter(this).initPageData(this);
        upDateControl = new UpDateControl(this);
        upDateControl.checkUpDate();
    }

    @Override
    public void onBackPressed() {
        // When the fragment reports no page to go back to, the default back handling closes the
        // activity; the tests show that a true answer has already moved the Browser back one page.
        if (!webFragment.canGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page's chooser is started by the activity, so its result is handed to the fragment.
        webFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initMainDatas(InitDataMode data) {
        setTitle(data.getTitle());
    }

    @Override
    public void quit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        upDateControl.destroy();
        super.onDestroy();
    }
}
