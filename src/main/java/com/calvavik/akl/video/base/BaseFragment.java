/*
 * Base fragment that inflates getLayoutId, binds ButterKnife views, and runs initView, initViews
 * and initWifiManager once the view exists. It calls onLazyLoad on the first resume. It registers
 * with the default EventBus only when the class has a @Subscribe method, and unregisters in
 * onDestroyView before unbinding.
 */
package com.calvavik.akl.video.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    private Unbinder unbinder;
    private boolean loaded;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initViews();
        initWifiManager();
        // getMethods lists public methods, including inherited ones. EventBus throws when a class
        // without any @Subscribe method registers, hence the check.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                EventBus.getDefault().register(this);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // loaded is never reset, so onLazyLoad runs once per fragment instance, even if its view
        // is rebuilt later. In MainActivity's pager this happens the first time a tab is shown.
        if (!loaded) {
            loaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Unbinding clears the ButterKnife references of the view being destroyed.
        unbinder.unbind();
        super.onDestroyView();
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void onLazyLoad() {
    }

    /**
     * onItemClick and onCastRequested only forward to onViewReady and onFirstShow, which are empty
     * here.
     */
    protected void onItemClick() {
        onViewReady();
    }

    protected void onViewReady() {
    }

    protected void onCastRequested() {
        onFirstShow();
    }

    protected void onFirstShow() {
    }

    protected void initWifiManager() {
    }
}
