package com.libs.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.barlibrary.ImmersionBar;

/**
 * Base fragment: inflates setLayoutId() into mRootView, calls initImmersionBar() from
 * onViewCreated (subclasses that need views there assign them before calling super), and runs
 * initData() once the subclass's onViewCreated has returned.
 */
public abstract class BaseFrag extends Fragment {

    protected View mRootView;
    protected ImmersionBar mImmersionBar;

    protected abstract int setLayoutId();

    public abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(setLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initImmersionBar();
    }

    /**
     * Called by the framework after onViewCreated (and the activity's onCreate) have returned,
     * once for every new view.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        initData();
    }

    /**
     * Creates mImmersionBar for this fragment; subclasses configure it and call init().
     */
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
    }
}
