package com.galratro.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galratro.core.utils.UiUtil;

/**
 * Base of the SDK's screens: once the subclass's view exists, its variables, view state and
 * listeners are set up in that order. Clicks go through UiUtil.onClick first.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initVariable();
        initView();
        initListener();
    }

    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();

    @Override
    public void onClick(View v) {
        UiUtil.onClick(getActivity(), v);
    }
}
