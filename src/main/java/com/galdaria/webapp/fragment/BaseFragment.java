/*
 * Template for the app's fragments. Once the activity exists, onActivityCreated stores it as
 * context and then calls initView, initTitle and initData in that order. Subclasses must supply
 * onCreateView and initView, while initTitle, initData and onClick do nothing by default. Context
 * stays null until onActivityCreated has run.
 */
package com.galdaria.webapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements
        View.OnClickListener {
    protected Context context;

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        this.initView();
        this.initTitle();
        this.initData();
    }

    protected void initTitle() {

    }

    @Override
    public void onClick(View v) {
    }

    protected void initData() {

    }


    protected abstract void initView();
}
