/*
 * Binds a DocumentModel's title into tv_document_title of item_document; nothing else is set per
 * row.
 */
package com.calvavik.akl.video.adapter;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.entity.DocumentModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * One row per document: its name and a more button (iv_more).
 */
public class DocumentAdapter extends BaseQuickAdapter<DocumentModel, BaseViewHolder> {

    public DocumentAdapter() {
        super(R.layout.item_document);
    }

    @Override
    protected void convert(BaseViewHolder holder, DocumentModel item) {
        holder.setText(R.id.tv_document_title, item.getTitle());
    }
}
