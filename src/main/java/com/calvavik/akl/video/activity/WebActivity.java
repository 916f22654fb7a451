/*
 * Loads a typed web address into a ProgressWebView and turns the page into an image for the
 * picture editor. One top-bar button serves both steps: while captureMode is false it loads the
 * URL, and while it is true it captures. Any edit to the address field sets captureMode back to
 * false, so a capture comes after a load of the current text. The whole-document drawing enabled
 * in enableSlowDraw lets the capture include content beyond the screen.
 */
package com.calvavik.akl.video.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.ViewIds;
import com.calvavik.akl.video.base.BaseActivity;
import com.calvavik.akl.video.util.BitmapUtils;
import com.calvavik.akl.video.view.ProgressWebView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.text.StringsKt;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class WebActivity extends BaseActivity {
  private HashMap viewCache;

  /**
   * Draws the captured Picture onto an ARGB_8888 bitmap of the same size and saves it through
   * BitmapUtils.saveBitmap. It then opens PiceditActivity with the returned path as "picturePath".
   */
  private final void captureAndEdit() {
    Picture snapShot = ((ProgressWebView)this.findCachedView(ViewIds.webView)).capturePicture();
    Bitmap bitmap = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    snapShot.draw(canvas);
    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, PiceditActivity.class, new Pair[]{TuplesKt.to("picturePath", BitmapUtils.saveBitmap(this, bitmap))});
    Toast.makeText(this, "截图已保存！", Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void handleBackPressed() {
    // The web view gets the first chance to go back in its own history; the activity's back
    // handling runs only when onBack returns false.
    if (!((ProgressWebView)this.findCachedView(ViewIds.webView)).onBack()) {
      super.handleBackPressed();
    }

  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_web;
  }

  @Override
  protected void enableSlowDraw() {
    // Lets capturePicture() render the whole page, not only the visible part.
    if (Build.VERSION.SDK_INT >= 21) {
      WebView.enableSlowWholeDocumentDraw();
    }

  }

  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  @Override
  protected void init() {
    ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        WebActivity.this.finish();
      }
    });
    ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).setTitle("网页截图");
    // This one button's label switches between load and capture.
    Button button = ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addRightTextButton("加载网页", R.id.top_bar_right_text);
    this.rightButton = button;

    button.setTextSize(14.0F);
    button = this.rightButton;

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        if (!WebActivity.this.isCaptureMode()) {
          EditText etWeb = (EditText)WebActivity.this.findCachedView(ViewIds.et_web);
          String url = String.valueOf(etWeb.getText());
          // An empty field shows the field's hint as a toast instead of loading.
          boolean empty = url.length() == 0;
          if (empty) {
            EditText hintSource = (EditText)WebActivity.this.findCachedView(ViewIds.et_web);
              Toast.makeText(WebActivity.this, hintSource.getHint(), Toast.LENGTH_SHORT).show();
          } else {
            ((ProgressWebView)WebActivity.this.findCachedView(ViewIds.webView)).loadUrl(url);
            WebActivity.this.getRightButton().setText("截图");
            WebActivity.this.setCaptureMode(true);
          }
        } else {
                WebActivity.this.captureAndEdit();
        }

      }
    });
    ((EditText)this.findCachedView(ViewIds.et_web)).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        if (s != null && !StringsKt.startsWith(s, "https://", false)) {
            ((EditText)WebActivity.this.findCachedView(ViewIds.et_web)).setText((CharSequence)("https://" + (CharSequence)((EditText)WebActivity.this.findCachedView(ViewIds.et_web)).getText()));
            EditText etWeb = (EditText)WebActivity.this.findCachedView(ViewIds.et_web);
            String text = String.valueOf(etWeb.getText());
            ((EditText)WebActivity.this.findCachedView(ViewIds.et_web)).setSelection(text.length());
        }

        // Every change, including the inserted prefix, puts the button back in load mode.
        WebActivity.this.getRightButton().setText("加载网页");
        WebActivity.this.setCaptureMode(false);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
  }

  public final Button getRightButton() {
    return this.rightButton;
  }

  public final void setCaptureMode(boolean captureMode) {
    this.captureMode = captureMode;
  }

  public final boolean isCaptureMode() {
    return this.captureMode;
  }

    /**
     * Set in init and reached by the click handler and text watcher through getRightButton.
     */
    public Button rightButton;
    /**
     * When false, the next button press loads the URL; when true, it captures the page.
     */
    private boolean captureMode;
}
