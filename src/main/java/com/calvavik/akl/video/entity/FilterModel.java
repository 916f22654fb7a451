package com.calvavik.akl.video.entity;

import android.content.Context;

import com.banma.dtq.tp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the filter list: its shown name and the filter type it selects (0 = the original video).
 */
public class FilterModel {
    private final String name;
    private final int type;

    public FilterModel(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public static List<FilterModel> getModels(Context context) {
        String[] names = context.getResources().getStringArray(R.array.edit_filter_names);
        List<FilterModel> models = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            models.add(new FilterModel(names[i], i));
        }
        return models;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
