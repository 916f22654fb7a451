/*
 * Lets TouPinFragment reach its layout. The constructor runs once per inflated view tree and must
 * find every id it looks up, and unbind reverses it exactly once. The three button views are kept
 * in fields only so that their listeners can be removed later.
 */
package com.calvavik.akl.video.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.banma.dtq.tp.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

/**
 * Binds six views into the fragment and sends clicks on btn_calvavik, xiangce and video to
 * onClick.
 */
public class TouPinFragment_ViewBinding implements Unbinder {
  private TouPinFragment target;

  private View viewBtnCalvavik;

  private View viewXiangce;

  private View viewVideo;

  public TouPinFragment_ViewBinding(final TouPinFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is not of the given class, so cl_ly,
    // del, qib_lb, rv, wangluo and tv_lianjie must exist with those types.
    target.cl_ly = Utils.findRequiredViewAsType(source, R.id.cl_ly, "field 'cl_ly'", ConstraintLayout.class);
    target.del = Utils.findRequiredViewAsType(source, R.id.del, "field 'del'", ImageView.class);
    target.qib_lb = Utils.findRequiredViewAsType(source, R.id.qib_lb, "field 'qib_lb'", QMUIAlphaImageButton.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.wangluo = Utils.findRequiredViewAsType(source, R.id.wangluo, "field 'wangluo'", TextView.class);
    target.tv_lianjie = Utils.findRequiredViewAsType(source, R.id.tv_lianjie, "field 'tv_lianjie'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_calvavik, "method 'onClick'");
    this.viewBtnCalvavik = view;
    // Taps pass through DebouncingOnClickListener, which drops further taps until the first one
    // has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.xiangce, "method 'onClick'");
    this.viewXiangce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video, "method 'onClick'");
    this.viewVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    TouPinFragment target = this.target;
    // Throws on a second call, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment must not touch these fields until a new binding sets them again.
    target.cl_ly = null;
    target.del = null;
    target.qib_lb = null;
    target.rv = null;
    target.wangluo = null;
    target.tv_lianjie = null;

    // Removing the listeners stops these buttons from calling onClick on the released fragment.
    this.viewBtnCalvavik.setOnClickListener(null);
    this.viewBtnCalvavik = null;
    this.viewXiangce.setOnClickListener(null);
    this.viewXiangce = null;
    this.viewVideo.setOnClickListener(null);
    this.viewVideo = null;
  }
}
