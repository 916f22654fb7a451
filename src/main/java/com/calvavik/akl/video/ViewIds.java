/*
 * Constant holder that copies selected R.id values into public static final int fields with
 * identical names, so code can refer to a view id through ViewIds instead of R.id. It has no
 * methods and no state beyond these values.
 */
package com.calvavik.akl.video;

import com.banma.dtq.tp.R;

/**
 * View ids of the screens that look their views up by name.
 */
public final class ViewIds {
    /**
     * Each field equals its R.id value when the class is initialised. Renaming or removing an id
     * in a layout breaks the matching line here, as well as every direct R.id lookup of that id.
     */
    public static final int addButton = R.id.addButton;
    public static final int btn_filter_cancel = R.id.btn_filter_cancel;
    public static final int btn_filter_confirm = R.id.btn_filter_confirm;
    public static final int btn_graffiti_undo = R.id.btn_graffiti_undo;
    public static final int btn_sticker_cancel = R.id.btn_sticker_cancel;
    public static final int btn_sticker_confirm = R.id.btn_sticker_confirm;
    public static final int btn_text_cancel = R.id.btn_text_cancel;
    public static final int btn_text_confirm = R.id.btn_text_confirm;
    public static final int cb_edit_tab1 = R.id.cb_edit_tab1;
    public static final int cb_edit_tab2 = R.id.cb_edit_tab2;
    public static final int cb_edit_tab3 = R.id.cb_edit_tab3;
    public static final int cb_edit_tab4 = R.id.cb_edit_tab4;
    public static final int cb_edit_tab5 = R.id.cb_edit_tab5;
    public static final int color_bar_view = R.id.color_bar_view;
    /**
     * crop_seek_bar and crop_view are separate ids from video_crop_seek_bar. PiceditActivity finds
     * its CropImageView by R.id.crop_view.
     */
    public static final int crop_seek_bar = R.id.crop_seek_bar;
    public static final int crop_view = R.id.crop_view;
    /**
     * empty and emptyView are two distinct ids. A layout can only be searched with the spelling it
     * declares, so the two cannot stand in for each other.
     */
    public static final int empty = R.id.empty;
    public static final int emptyView = R.id.emptyView;
    public static final int et_edit_text = R.id.et_edit_text;
    public static final int et_web = R.id.et_web;
    public static final int fl_banner_left = R.id.fl_banner_left;
    public static final int fl_banner_right = R.id.fl_banner_right;
    public static final int fl_bottom_container = R.id.fl_bottom_container;
    public static final int fl_edit_layer = R.id.fl_edit_layer;
    public static final int fl_mask_layer = R.id.fl_mask_layer;
    public static final int fl_top_container = R.id.fl_top_container;
    public static final int fl_video = R.id.fl_video;
    public static final int fl_video_container = R.id.fl_video_container;
    public static final int gl_video_view = R.id.gl_video_view;
    public static final int graffiti_view = R.id.graffiti_view;
    public static final int ib_sticker_close = R.id.ib_sticker_close;
    public static final int ib_sticker_done = R.id.ib_sticker_done;
    public static final int ib_text_close = R.id.ib_text_close;
    public static final int ib_text_done = R.id.ib_text_done;
    public static final int ll_filter = R.id.ll_filter;
    public static final int ll_graffiti = R.id.ll_graffiti;
    public static final int ll_sticker = R.id.ll_sticker;
    public static final int ll_tab = R.id.ll_tab;
    public static final int recycler_edit_filter = R.id.recycler_edit_filter;
    public static final int recycler_edit_sticker = R.id.recycler_edit_sticker;
    public static final int rl_sticker = R.id.rl_sticker;
    public static final int rl_tag_container = R.id.rl_tag_container;
    public static final int rl_text = R.id.rl_text;
    public static final int rv = R.id.rv;
    public static final int seek_bar_graffiti = R.id.seek_bar_graffiti;
    /**
     * topBar and top_bar are different ids: PiceditActivity looks up R.id.topBar and CcActivity
     * looks up R.id.top_bar. FeedbackActivity, TpActivity, PrivacyActivity and PiclisttpActivity
     * use R.id.topbar, which is not copied here.
     */
    public static final int topBar = R.id.topBar;
    public static final int top_bar = R.id.top_bar;
    public static final int tv_delete = R.id.tv_delete;
    public static final int tv_end_time = R.id.tv_end_time;
    public static final int tv_play_time = R.id.tv_play_time;
    public static final int tv_start_time = R.id.tv_start_time;
    public static final int tv_tag_text = R.id.tv_tag_text;
    public static final int tv_total_time = R.id.tv_total_time;
    /**
     * video_crop_seek_bar and video_view are the ids CcActivity reads for its VideoCropSeekBar and
     * VideoView. CompressVidActivity reads video_view as well.
     */
    public static final int video_crop_seek_bar = R.id.video_crop_seek_bar;
    public static final int video_view = R.id.video_view;
    public static final int webView = R.id.webView;
}
