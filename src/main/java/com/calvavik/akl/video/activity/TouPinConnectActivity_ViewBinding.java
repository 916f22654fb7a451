package com.calvavik.akl.video.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.banma.dtq.tp.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Binds the layout views into the activity fields and routes taps on the search button to onClick.
 */
public class TouPinConnectActivity_ViewBinding implements Unbinder {
    private View sousuoView;

    public TouPinConnectActivity_ViewBinding(final TouPinConnectActivity target, View source) {
        target.wifiName = Utils.c(source, R.id.wifiName, "field 'wifiName'", TextView.class);
        target.list = Utils.c(source, R.id.list, "field 'list'", RecyclerView.class);
        target.empty = Utils.c(source, R.id.empty, "field 'empty'", LinearLayout.class);
        // The button view is kept in a field so its listener can be removed later.
        View view = Utils.b(source, R.id.sousuo, "field 'sousuo' and method 'onClick'");
        target.sousuo = Utils.a(view, R.id.sousuo, "field 'sousuo'", Button.class);
        sousuoView = view;
        // A debouncing listener ignores rapid repeated taps, so a double tap cannot start two
        // connects or pickers.
        sousuoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        target.topbar = Utils.c(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.bannerView = Utils.c(source,R.id.bannerView,"field 'bannerView'",FrameLayout.class);
    }



}
