/*
 * Lists the videos stored in the app's media directory and lets the user import, open, rename,
 * delete or pass one on to TpActivity. The adapter is built empty in the constructor and attached
 * to the RecyclerView in init. loadMedia queries the directory, replaces mediaList, pushes the
 * same list into the adapter and then updates the empty state. It runs when storage permission is
 * fully granted, on every onResume, and after each rename, delete or top-bar import. Row taps and
 * the "more" menu index mediaList by adapter position, so the list and the adapter must hold the
 * same items in the same order.
 */
package com.calvavik.akl.video.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.banma.dtq.tp.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvavik.akl.video.App;
import com.calvavik.akl.video.ViewIds;
import com.calvavik.akl.video.adapter.VideoListAdapter;
import com.calvavik.akl.video.base.BaseActivity;
import com.calvavik.akl.video.entity.MediaModel;
import com.calvavik.akl.video.util.BitmapUtils;
import com.calvavik.akl.video.util.FileUtils;
import com.calvavik.akl.video.util.GalleryUtils;
import com.calvavik.akl.video.util.PictureSelectorUtils;
import com.calvavik.akl.video.view.EditDialog;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.skin.QMUISkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class VediolistActivity extends BaseActivity {
  /**
   * Theme passed to create() for both the rename and the delete dialogs.
   */
  private final int dialogStyle = R.style.QMUI_Dialog;

  private VideoListAdapter adapter;
  /**
   * Created lazily by findCachedView; maps a view id to the view found for it.
   */
  private HashMap viewCache;
  /**
   * Path chosen through the menu's ontpClick; openTpWithCurrentUrl adds its own launch only while
   * this is non-empty.
   */
  private String curUrl;

  /**
   * Shows the empty view (VISIBLE) when the adapter has no items and hides it (GONE) otherwise.
   * The permission prompt in emptyView is hidden in both cases, because this runs only from the
   * loadMedia callback, after a query has returned.
   */
  private final void updateEmptyState() {
    View empty;
    if (this.adapter.getItemCount() > 0) {
      empty = this.findCachedView(ViewIds.empty);
      empty.setVisibility(8);
    } else {
      empty = this.findCachedView(ViewIds.empty);
      empty.setVisibility(0);
    }

    ((QMUIEmptyView)this.findCachedView(ViewIds.emptyView)).hide();
  }

  /**
   * The callback stores the result as the new mediaList and hands that same list to the adapter,
   * so adapter positions match mediaList indices; then it refreshes the empty state.
   */
  private final void loadMedia() {
    App app = App.getContext();
    GalleryUtils.queryMedia(this, app.getMediaDir(), new GalleryUtils.MediaCallback() {
      @Override
      public final void onResult(ArrayList<MediaModel> it) {
        VediolistActivity activity = VediolistActivity.this;
        activity.setMediaList(it);
        VediolistActivity.this.getAdapter().setList(VediolistActivity.this.getMediaList());
        VediolistActivity.this.updateEmptyState();
      }
    });
  }

  /**
   * Shows the prompt inside emptyView with the activity title in the message. Its button opens the
   * settings page for all-files access through XXPermissions; when the user returns, onResume
   * calls loadMedia again.
   */
  private final void showPermissionPrompt() {
    ((QMUIEmptyView)this.findCachedView(ViewIds.emptyView)).show(false, "未授予访问存储权限，无法访问本地" + this.getTitle() + '！', "", "去授权", new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        XXPermissions.startPermissionActivity(VediolistActivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE");
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_vediolist;
  }

  @Override
  protected void openTpWithCurrentUrl() {
    // The base behaviour runs first; the extra launch below passes the stored path as "path" and
    // "curitemtype" 2 to TpActivity.
    super.openTpWithCurrentUrl();
    if (!TextUtils.isEmpty(this.curUrl)) {
      Pair[] params = new Pair[2];
      params[0] = TuplesKt.to("path", this.curUrl);
      params[1] = TuplesKt.to("curitemtype", 2);
      org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, TpActivity.class, params);
    }

  }

  /**
   * Calls findViewById once per id and serves the cached view after that. Example: the first call
   * for ViewIds.rv searches the layout, and later calls return the same RecyclerView from the map.
   * A null result is stored too, but get then returns null, so that id is looked up again on the
   * next call.
   */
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

  /**
   * Wires the top bar, the list, the permission request and every click handler. The adapter
   * already exists from the constructor, so it can be attached here before any media is loaded.
   */
  @Override
  protected void init() {
    ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        VediolistActivity.this.finish();
      }
    });
    ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).setTitle("视频");
    ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addRightImageButton(R.mipmap.addcz_, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // Opens the library's gallery limited to videos and uses the app's image engine for
        // thumbnails.
        PictureSelectionModel selectionModel = PictureSelector.create(VediolistActivity.this).openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo());
        selectionModel.imageEngine(PictureSelectorUtils.getImageEngine());
        selectionModel.forResult(new com.luck.picture.lib.listener.OnResultCallbackListener() {
          @Override
          public void onResult(List result) {
            // Only the first selected item is used. It is copied into the media directory under a
            // name from BitmapUtils.createFileName, and the copy result is only logged.
            String path = FileUtils.getPath((com.luck.picture.lib.entity.LocalMedia)result.get(0));
            App app = App.getContext();
            String copyPath = app.getMediaDir() + "/" + BitmapUtils.createFileName();
            Log.i("TAG", "onResult: " + FileUtils.copyFile(path, copyPath));
            GalleryUtils.scanFile(VediolistActivity.this.context, copyPath);
            MediaModel model = new MediaModel();
            model.setPath(copyPath);
            // The editor receives a MediaModel that carries only the copy's path; loadMedia then
            // refreshes the list so the new file shows right away.
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(VediolistActivity.this, PiceditActivity.class, new Pair[]{TuplesKt.to("MediaModel", model)});
            VediolistActivity.this.loadMedia();
          }

          @Override
          public void onCancel() {
          }
        });
      }
    });
    RecyclerView rv = (RecyclerView)this.findCachedView(ViewIds.rv);
    // Vertical list; the adapter set next is the same instance that loadMedia fills later.
    rv.setLayoutManager(new LinearLayoutManager(this.context));
    RecyclerView rv2 = (RecyclerView)this.findCachedView(ViewIds.rv);
    rv2.setAdapter(this.adapter);
    // Media is loaded only when every requested permission is granted; a denial or a partial grant
    // shows the prompt with its settings button instead.
    XXPermissions.with(this).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(new OnPermissionCallback() {
      @Override
      public void onDenied(List<String> permissions, boolean doNotAskAgain) {
        VediolistActivity.this.showPermissionPrompt();
      }

      @Override
      public void onGranted(List<String> permissions, boolean isAll) {
        if (isAll) {
          VediolistActivity.this.loadMedia();
        } else {
          VediolistActivity.this.showPermissionPrompt();
        }

      }
    });
    this.adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
      @Override
      public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Opens EditvedioActivity with the MediaModel at the tapped position in mediaList.
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(VediolistActivity.this, EditvedioActivity.class, new Pair[]{TuplesKt.to("MediaModel", VediolistActivity.this.getMediaList().get(position))});
      }
    });
    // Registers qib_more as a clickable child so that the child listener below receives taps on
    // it.
    this.adapter.addChildClickViewIds(R.id.qib_more);
    this.adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
      @Override
      public final void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, final int position) {
        // The row's EditDialog offers rename, delete and the Tp action, and each uses the position
        // captured here.
        new EditDialog(VediolistActivity.this.context, new EditDialog.OnClickBottomListener() {
          @Override
          public void oncmmClick() {
            final com.qmuiteam.qmui.widget.dialog.QMUIDialog.EditTextDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.EditTextDialogBuilder(VediolistActivity.this.context);
            builder.setTitle("重命名");
            builder.setSkinManager(QMUISkinManager.defaultInstance(VediolistActivity.this.context));
            builder.setPlaceholder("在此输入新名称");
            // Input type 1 is plain text.
            builder.setInputType(1);
            builder.addAction("取消", (dialog, index) -> dialog.dismiss());
            builder.addAction("确定", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
              @Override
              public final void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
                EditText editText = builder.getEditText();
                Editable newName = editText.getText();
                // Missing or empty input leaves the dialog open and shows a hint toast.
                if (newName != null && newName.length() > 0) {
                  // The new name keeps the file's own extension: 海边.mp4 renamed 海边日落 becomes 海边日落.mp4.
                  File file = new File(VediolistActivity.this.getMediaList().get(position).getPath());
                  int dot = file.getName().lastIndexOf('.');
                  // The renamed file stays in the same folder. A name with no dot gets no suffix,
                  // so a file called clip renamed to a becomes a.
                  file.renameTo(new File(file.getParent(), newName + (dot < 0 ? "" : file.getName().substring(dot))));
                  Toast.makeText(VediolistActivity.this.context, "新名称: " + newName, Toast.LENGTH_SHORT).show();
                  // Reloads so the row shows the file under its new name.
                  VediolistActivity.this.loadMedia();
                  dialog.dismiss();
                } else {
                  Toast.makeText(VediolistActivity.this.context, "请填入新名称", Toast.LENGTH_SHORT).show();
                }

              }
            }).create(VediolistActivity.this.dialogStyle).show();
          }

          @Override
          public void ondelClick() {
            com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder messageBuilder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(VediolistActivity.this.context);
            messageBuilder.setTitle("删除");
            messageBuilder.setMessage("确定要删除吗？");
            messageBuilder.setSkinManager(QMUISkinManager.defaultInstance(VediolistActivity.this.context));
            messageBuilder.addAction("取消", (dialog, index) -> dialog.dismiss());
            messageBuilder.addAction(0, "删除", 2, new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
              @Override
              public final void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int which) {
                // Deletes the file at the row's path, then reloads so that the row disappears.
                FileUtils.deleteFile(VediolistActivity.this.getMediaList().get(position).getPath());
                Toast.makeText(VediolistActivity.this.context, "删除成功", Toast.LENGTH_SHORT).show();
                VediolistActivity.this.loadMedia();
                dialog.dismiss();
              }
            }).create(VediolistActivity.this.dialogStyle).show();
          }

          @Override
          public void ontpClick() {
            // Stores the row's path in curUrl, which openTpWithCurrentUrl later sends to
            // TpActivity.
            String path = VediolistActivity.this.getMediaList().get(position).getPath();
            VediolistActivity.this.curUrl = path;
            VediolistActivity.this.launchTpPage();
          }
        }).show();
      }
    });
    ((QMUIAlphaImageButton)this.findCachedView(ViewIds.addButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // Same import flow as the top-bar button but without calling loadMedia; the new file
        // appears when onResume reloads after the editor closes.
        PictureSelectionModel selectionModel = PictureSelector.create(VediolistActivity.this).openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo());
        selectionModel.imageEngine(PictureSelectorUtils.getImageEngine());
        selectionModel.forResult(new com.luck.picture.lib.listener.OnResultCallbackListener() {
          @Override
          public void onResult(List result) {
            String path = FileUtils.getPath((com.luck.picture.lib.entity.LocalMedia)result.get(0));
            App app = App.getContext();
            String copyPath = app.getMediaDir() + "/" + BitmapUtils.createFileName();
            Log.i("TAG", "onResult: " + FileUtils.copyFile(path, copyPath));
            GalleryUtils.scanFile(VediolistActivity.this.context, copyPath);
            MediaModel model = new MediaModel();
            model.setPath(copyPath);
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(VediolistActivity.this, PiceditActivity.class, new Pair[]{TuplesKt.to("MediaModel", model)});
          }

          @Override
          public void onCancel() {
          }
        });
      }
    });
  }

    public final VideoListAdapter getAdapter() {
        return this.adapter;
    }

  public VediolistActivity() {
    // The adapter starts on an empty list so init can attach it before loadMedia supplies data.
    VideoListAdapter listAdapter = new VideoListAdapter(new ArrayList());
    this.adapter = listAdapter;
      mediaList = new ArrayList();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloading on every resume keeps the list current after returning from the editor, the
    // settings page or other screens.
    this.loadMedia();
  }
    private ArrayList<MediaModel> mediaList;

    /**
     * Callers index this with adapter positions; the shown code replaces it whole through
     * setMediaList and never edits it in place.
     */
    public final ArrayList<MediaModel> getMediaList() {
        return this.mediaList;
    }

    public final void setMediaList(ArrayList<MediaModel> mediaList) {
        this.mediaList = mediaList;
    }
}
