/*
 * Shows a list of drawable resource ids, one image per item_sticker row. Each Integer item is
 * passed straight to setImageResource, so it must be a valid drawable id.
 */
package com.calvavik.akl.video.adapter;

import com.banma.dtq.tp.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class StickerAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public StickerAdapter(List<Integer> stickers) {
        super(R.layout.item_sticker, stickers);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer resId) {
        holder.setImageResource(R.id.iv_sticker, resId);
    }
}
