/*
 * Wires Tab2Fragment to its layout. The constructor writes the top bar into the fragment and
 * attaches a listener to each of the five editing buttons; each listener forwards the tapped view
 * to onClick. unbind undoes both, so the views stop calling into the fragment and the fragment
 * drops its top bar reference.
 */
package com.calvavik.akl.video.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.banma.dtq.tp.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class Tab2Fragment_ViewBinding implements Unbinder {
  private Tab2Fragment target;

  private View viewCaijian;

  private View viewCalvavik;

  private View viewYasuo;

  private View viewDaofang;

  private View viewLvjing;

  /**
   * source must hold topbar, caijian, calvavik, yasuo, daofang and lvjing; findRequiredView throws
   * for any that is absent.
   */
  public Tab2Fragment_ViewBinding(final Tab2Fragment target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    view = Utils.findRequiredView(source, R.id.caijian, "method 'onClick'");
    this.viewCaijian = view;
    // DebouncingOnClickListener shares one enabled flag across its instances, so a quick burst of
    // taps on any of these buttons delivers one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.calvavik, "method 'onClick'");
    this.viewCalvavik = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.yasuo, "method 'onClick'");
    this.viewYasuo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.daofang, "method 'onClick'");
    this.viewDaofang = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lvjing, "method 'onClick'");
    this.viewLvjing = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    Tab2Fragment target = this.target;
    // The binding can be used only once: a second unbind throws, because the first one set target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;

    // Listeners are detached before the fields are cleared, because these fields are the only
    // handle this class has on those views.
    this.viewCaijian.setOnClickListener(null);
    this.viewCaijian = null;
    this.viewCalvavik.setOnClickListener(null);
    this.viewCalvavik = null;
    this.viewYasuo.setOnClickListener(null);
    this.viewYasuo = null;
    this.viewDaofang.setOnClickListener(null);
    this.viewDaofang = null;
    this.viewLvjing.setOnClickListener(null);
    this.viewLvjing = null;
  }
}
