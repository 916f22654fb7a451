/*
 * Binds the connect screen's views by id into its fields and wires the connect button to its
 * onClick, then undoes all of this in unbind. Each lookup throws if the layout lacks the id or the
 * view has the wrong type.
 */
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

public class TouPinConnectActivity_ViewBinding implements Unbinder {
    private TouPinConnectActivity target;
    /**
     * Kept so that unbind can remove the listener installed on it.
     */
    private View sousuoView;

    public TouPinConnectActivity_ViewBinding(final TouPinConnectActivity target, View source) {
        this.target = target;
        target.wifiName = Utils.findRequiredViewAsType(source, R.id.wifiName, "field 'wifiName'", TextView.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", LinearLayout.class);
        View view = Utils.findRequiredView(source, R.id.sousuo, "field 'sousuo' and method 'onClick'");
        target.sousuo = Utils.castView(view, R.id.sousuo, "field 'sousuo'", Button.class);
        sousuoView = view;
        // The debouncing listener drops taps that arrive in quick succession before they reach
        // onClick.
        sousuoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.bannerView = Utils.findRequiredViewAsType(source,R.id.bannerView,"field 'bannerView'",FrameLayout.class);
    }

    @Override
    public void unbind() {
        TouPinConnectActivity target = this.target;
        // Calling unbind a second time throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.wifiName = null;
        target.list = null;
        target.empty = null;
        target.sousuo = null;
        target.topbar = null;
        target.bannerView = null;
        // Removing the listener drops the button's reference back to the activity.
        sousuoView.setOnClickListener(null);
        sousuoView = null;
    }


}
