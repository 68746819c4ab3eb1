package com.torverix.yungougou.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's tab fragments: inflates onGetViewResId(), then, once the view exists (so
 * getView() works), calls onGetInstance(view) and onInit(view).
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int onGetViewResId();

    protected abstract void onGetInstance(View view);

    protected abstract void onInit(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(onGetViewResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onGetInstance(view);
        onInit(view);
    }

    /**
     * Called by the host when the tab is shown again; subclasses reload here.
     */
    public void refresh() {
    }
}
