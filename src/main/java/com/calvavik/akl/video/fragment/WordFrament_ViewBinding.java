package com.calvavik.akl.video.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.banma.dtq.tp.R;

public class WordFrament_ViewBinding implements Unbinder {
    public WordFrament_ViewBinding(WordFrament target, View source) {
        target.empty_view = Utils.c(source, R.id.empty_view, "field 'empty_view'", TextView.class);
        target.list = Utils.c(source, R.id.list, "field 'list'", RecyclerView.class);
    }

}
