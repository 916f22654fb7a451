/*
 * Backs a ViewPager of video pages, each showing a thumbnail and a title, and keeps
 * PreloadManager's tasks matched to the pages that exist. Pages are inflated from item_videos,
 * kept in recycledViews when destroyed, and reused first by the next instantiateItem. Each page
 * stores its ViewHolder in the view's tag. Creating a page adds a preload task for its video's
 * path, and destroying it removes that task by the same path.
 */
package com.calvavik.akl.video.toktik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.banma.dtq.tp.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.calvavik.akl.video.entity.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class VideoPagerAdapter extends PagerAdapter {

    private final List<VideoModel> videos;
    /**
     * Detached page views waiting to be reused: each destroyItem adds one and each reuse takes one
     * out.
     */
    private final List<View> recycledViews = new ArrayList<>();

    public VideoPagerAdapter(List<VideoModel> videos) {
        this.videos = videos;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // position must still point to the same video in the list, since the preload task is
        // removed by that video's path.
        VideoModel video = videos.get(position);
        PreloadManager.getInstance(container.getContext()).removePreloadTask(video.getPath());
        recycledViews.add(view);
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View view = null;
        // 复用已回收的View
        if (recycledViews.size() > 0) {
            // Takes the oldest recycled view first; its holder comes back from the tag set in the
            // ViewHolder constructor.
            view = recycledViews.get(0);
            recycledViews.remove(0);
        }
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_videos, container, false);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        VideoModel video = videos.get(position);
        PreloadManager.getInstance(context).addPreloadTask(video.getPath(), position);
        ((RequestBuilder) Glide.with(context)
                .load(video.getPath())
                .placeholder(android.R.color.white))
                .into(holder.thumb);
        holder.title.setText(video.getTitle());
        // Records which position this possibly reused view now shows.
        holder.position = position;
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a plain identity check is
        // enough.
        return view == object;

    }

    public static class ViewHolder {
        public int position;
        public FrameLayout container;
        public TextView title;
        public ImageView thumb;
        public TikTokView tiktokView;

        ViewHolder(View itemView) {
            container = (FrameLayout) itemView.findViewById(R.id.container);
            tiktokView = (TikTokView) itemView.findViewById(R.id.tiktok_view);
            // title and thumb are looked up inside the tiktok_view child, so the layout must place
            // them inside it.
            title = (TextView) tiktokView.findViewById(R.id.tv_title);
            thumb = (ImageView) tiktokView.findViewById(R.id.iv_thumb);
            itemView.setTag(this);
        }
    }
}
