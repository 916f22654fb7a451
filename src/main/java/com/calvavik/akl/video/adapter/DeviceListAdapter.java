/*
 * Binds each ScreeningDevice's name and host:port into an item_device row and marks the row whose
 * adapter position equals selectedPosition.
 */
package com.calvavik.akl.video.adapter;

import com.banma.dtq.tp.R;
import com.calvavik.lib.screening.model.ScreeningDevice;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Rows of found cast devices; the row at the selected position shows as selected.
 */
public class DeviceListAdapter extends BaseQuickAdapter<ScreeningDevice, BaseViewHolder> {
    /**
     * -1 means that no row is selected.
     */
    private int selectedPosition = -1;

    public DeviceListAdapter() {
        super(R.layout.item_device);
    }

    /**
     * Only stores the position; the caller has to refresh the rows before the selection shows.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    protected void convert(BaseViewHolder holder, ScreeningDevice device) {
        holder.setText(R.id.cast_device_name, device.getName());
        holder.setText(R.id.cast_device_address, device.getHost() + ":" + device.getPort());
        holder.itemView.setSelected(getItemPosition(device) == selectedPosition);
    }
}
