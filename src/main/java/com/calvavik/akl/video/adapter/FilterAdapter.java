/*
 * Lists FilterModel names in item_filter rows, colouring the selected one amber (#FFC107) and the
 * rest white.
 */
package com.calvavik.akl.video.adapter;

import android.graphics.Color;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.entity.FilterModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<FilterModel, BaseViewHolder> {
    /**
     * Starts at 0, so the first filter shows as selected.
     */
    private int selectedPosition;

    public FilterAdapter(List<FilterModel> models) {
        super(R.layout.item_filter, models);
    }

    @Override
    protected void convert(BaseViewHolder holder, FilterModel item) {
        holder.setText(R.id.tv_filter_name, item.getName())
                .setTextColor(R.id.tv_filter_name, getItemPosition(item) == selectedPosition ? Color.parseColor("#FFC107") : Color.WHITE);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Both the old row and the new row are rebound, so one loses the highlight and the other
        // gains it: moving from 2 to 5 refreshes rows 2 and 5.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }
}
