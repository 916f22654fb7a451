/*
 * Lists MediaModel items in item_video rows, each with its name and a Glide thumbnail loaded from
 * the file path.
 */
package com.calvavik.akl.video.adapter;

import android.widget.ImageView;

import com.banma.dtq.tp.R;
import com.bumptech.glide.Glide;
import com.calvavik.akl.video.entity.MediaModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

public class VideoListAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public VideoListAdapter(ArrayList<MediaModel> data) {
        super(R.layout.item_video, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        holder.setText(R.id.videolist_name, item.getName());
        // centerCrop fills the thumbnail view and cuts off whatever does not fit its aspect ratio.
        Glide.with(getContext()).load(item.getPath()).centerCrop().into((ImageView) holder.getView(R.id.videolist_thumb));
    }
}
