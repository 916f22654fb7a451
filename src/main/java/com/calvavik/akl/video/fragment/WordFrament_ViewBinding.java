/*
 * Fills the two view fields of WordFrament by id from the inflated layout and sets them back to
 * null on unbind. WordFrament's loader callback relies on that null empty_view to skip updates.
 */
package com.calvavik.akl.video.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.banma.dtq.tp.R;

public class WordFrament_ViewBinding implements Unbinder {
    private WordFrament target;

    public WordFrament_ViewBinding(WordFrament target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing or has another view type, so a layout
        // change shows up when the views are bound.
        target.empty_view = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty_view'", TextView.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        WordFrament target = this.target;
        // unbind may run only once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.empty_view = null;
        target.list = null;
    }
}
