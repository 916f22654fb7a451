/*
 * Scans external storage for document files and lists them in a RecyclerView, where each row can
 * be shared, renamed or cast. The fragment is built with a numeric type argument that initViews
 * reads back. initViews sets up the adapter and starts loadDocuments if all-files access is
 * granted; a PermissionEvent on the main thread starts it again later. loadDocuments walks the
 * storage tree on a background thread through scanByType and scanDirectory, then hands the filled
 * list to the adapter on the UI thread. The row menu stores the chosen document and position in
 * fields that showRenameDialog and renameDocument read afterwards.
 */
package com.calvavik.akl.video.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.banma.dtq.tp.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvavik.akl.video.activity.TpActivity;
import com.calvavik.akl.video.base.BaseFragment;
import com.calvavik.akl.video.adapter.DocumentAdapter;
import com.calvavik.akl.video.entity.DocumentModel;
import com.calvavik.akl.video.entity.PermissionEvent;
import com.calvavik.akl.video.util.FileUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordFrament extends BaseFragment {
    /**
     * empty_view shows the loading text while a scan runs and the no-files notice afterwards. The
     * loader's UI callback checks it for null to tell whether the views are still bound.
     */
    @BindView(R.id.empty_view)
    TextView empty_view;
    @BindView(R.id.list)
    RecyclerView list;

    private DocumentAdapter adapter;
    /**
     * Read once from the "type" argument in initViews; scanByType compares it with 1 to 5.
     */
    private int type;




    /**
     * A new list for each load, filled by the loader thread and then handed to the adapter on the
     * UI thread.
     */
    private List<DocumentModel> documents;  // 存放查找到的所有文档

    private File rootDir;   // 存放扫描的根目录
    /**
     * Written by scanDirectory each time it enters a subdirectory, and copied into each
     * DocumentModel created after that. Only the loader thread writes it, while holding the
     * fragment's lock.
     */
    private String currentCategory; // 存放 当前所在目录是哪个类型

    // 遍历获取全部文件目录下指定后缀的文件
    private void scanDirectory(File rootDir, String prefix, int category) {
        // Depth-first walk: each subdirectory is searched as soon as it is met. A file matches
        // when its name ends with a dot plus prefix, compared case-sensitively, so "a.PDF" is not
        // found by the "pdf" scan and "report.docx" is not found by the "doc" scan. Matches are
        // appended to documents, which the caller must already have replaced with a fresh list.
        File[] files = rootDir.listFiles();  // listFiles() 方法返回当前 rootDir 目录下的所有文件和子目录；若发生 IO 错误， 则返回null.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    currentCategory = FileUtils.getFolderName(file);// 设置当前所在目录类型
                    scanDirectory(file, prefix, category);
                } else if (file.getName().endsWith("." + prefix)) {
                    DocumentModel document = new DocumentModel(file.getName(), file.getPath(), category, currentCategory);
                    documents.add(document);
                }
            }
        }
    }


    // type：1 代表全部 2 代表文档  3 代表表格  4 代表幻灯  5 代表pdf
    public static WordFrament newInstance(int type) {
        // The type travels in the arguments Bundle, so it is kept when the system recreates the
        // fragment; initViews reads it back under the same "type" key.
        WordFrament fragment = new WordFrament();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    // 空数据时提示
    private void updateEmptyView(){
        // Runs only from the loader's UI callback, after the adapter has its list. It replaces the
        // loading text that loadDocuments set, either by hiding the view or by showing the
        // no-files message.
        if (documents.size() > 0)
            empty_view.setVisibility(View.GONE);
        else {
            empty_view.setVisibility(View.VISIBLE);
            empty_view.setText("没有相关文件~");
        }
    }



    // 加载数据
    private void loadDocuments() {
        // Runs on the calling thread, which must be the main thread because it touches a view;
        // loadDocuments is only called from initViews and the main-thread event handler.
        empty_view.setText("正在加载文档，请稍等...");
        // The walk starts at the root of shared external storage; listing it needs the all-files
        // permission that initViews checks before the first load.
        rootDir = Environment.getExternalStorageDirectory();
        // One new thread per call, because walking the whole tree can take long and must stay off
        // the UI thread.
        final Thread documentLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                // One load at a time, each into a new list: a second load, for example from a
                // PermissionEvent, neither adds every file twice nor changes the list on screen.
                synchronized (WordFrament.this) {
                    documents = new ArrayList<>();
                    scanByType();
                    // Copied to a local so the UI callback shows this load's list, even if a later
                    // load has already replaced the documents field by the time the callback runs.
                    final List<DocumentModel> found = documents;
                    // 在子线程中更新需要在主线程中通知UI进行刷新
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter and views are only touched here, on the UI thread, and only
                            // while the fragment still has its views.
                            if (empty_view == null) return;
                            adapter.setList(found);
                            updateEmptyView();
                        };

                    });
                }
            }

        });
        documentLoader.start();

    }

    // 根据类型扫描对应的文档
    private void scanByType() {
        // Categories: 0 doc, 1 ppt/pptx, 2 xls/xlsx, 3 txt, 4 pdf, 5 epub. Each call walks the
        // full tree again, so type 1 walks it eight times. Any other type leaves the list empty.
        if (type == 1) {
            // 加载所有支持的文档
            scanDirectory(rootDir, "doc", 0);
            scanDirectory(rootDir, "ppt", 1);
            scanDirectory(rootDir, "pptx", 1);
            scanDirectory(rootDir, "xls", 2);
            scanDirectory(rootDir, "xlsx", 2);
            scanDirectory(rootDir, "txt", 3);
            scanDirectory(rootDir, "pdf", 4);
            scanDirectory(rootDir, "epub", 5);
        }
        else if (type == 2) {
            // 加载doc文档
            scanDirectory(rootDir, "doc", 0);
        }
        else if (type == 3) {
            // 加载excel文档
            // 加载xls表格
            scanDirectory(rootDir, "xls", 2);
            // 加载xlsx表格
            scanDirectory(rootDir, "xlsx", 2);
        }
        else if (type == 4) {
            // 加载ppt幻灯
            scanDirectory(rootDir, "ppt", 1);
            // 加载pptx幻灯
            scanDirectory(rootDir, "pptx", 1);
        }
        else if (type == 5) {
            // 加载pdf文档
            scanDirectory(rootDir, "pdf", 4);
        }

    }


    /**
     * selectedDocument and selectedPosition are set by the row menu before showRenameDialog opens.
     * selectedPath, extension and newName are filled in by renameDocument and read back by the
     * dialog when the rename succeeds.
     */
    private DocumentModel selectedDocument; // 保存选中的 文档
    private int selectedPosition;// 保存选中的 列表项
    private String selectedPath;
    private String extension;
    private String newName;

    // 重命名弹出框
    private void showRenameDialog() {
        // Kept in a final local so the confirm listener can read the text typed into its EditText.
        final com.qmuiteam.qmui.widget.dialog.QMUIDialog.EditTextDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.EditTextDialogBuilder(getActivity());
        builder.setTitle("提示信息：");
        builder.setPlaceholder("在此输入您的文件名")
                .setInputType(1)
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
                        CharSequence text = builder.getEditText().getText();
                        // Empty input keeps the dialog open with a prompt. Any other input is
                        // tried as the new base name, and the dialog closes whether or not the
                        // rename works.
                        if (text != null && text.length() > 0) {
                            Toast.makeText(getActivity(), "您的文件名: " + text, Toast.LENGTH_SHORT).show();
                            newName = text.toString();

                            //调重命名方法
                            if (renameDocument(selectedDocument.getTitle(), newName)) {
                                // 修改我的选中项，并刷新adapter
                                selectedDocument.setTitle(newName + "." + extension);
                                // After a successful renameDocument, selectedPath holds the full
                                // new path, so the model gets the new title with its extension and
                                // the new path before the row at selectedPosition is redrawn.
                                selectedDocument.setPath(selectedPath);
                                adapter.notifyItemChanged(selectedPosition);
                            } else {
                                Toast.makeText(getActivity(), "重命名失败", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "请填入文件名", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    // 重命名方法
    public boolean renameDocument(String fileName, String newFileName) {
        // Titles include the extension. For example, path "/sdcard/a/report.doc" with title
        // "report.doc" keeps "/sdcard/a/", and new name "x" gives "/sdcard/a/x.doc". The user
        // types the name without the extension. An existing file of the new name is kept: the
        // rename fails.
        String oldPath = selectedDocument.getPath();
        // lastIndexOf takes the last match, so a folder that has the same name as the file still
        // stays in the kept prefix: "/sdcard/report.doc/report.doc" keeps "/sdcard/report.doc/".
        if (oldPath.contains(fileName)) {
            selectedPath = oldPath.substring(0, oldPath.lastIndexOf(fileName));
        }
        // Matches the end of the path against the eight extensions the scans collect. The endings
        // differ in their final letters, so "x.pptx" passes only the pptx test and "x.xlsx" passes
        // only the xlsx test.
        if (oldPath.endsWith("doc"))
            extension = "doc";
        else if (oldPath.endsWith("pptx"))
            extension = "pptx";
        else if (oldPath.endsWith("xls"))
            extension = "xls";
        else if (oldPath.endsWith("xlsx"))
            extension = "xlsx";
        else if (oldPath.endsWith("ppt"))
            extension = "ppt";
        else if (oldPath.endsWith("txt"))
            extension = "txt";
        else if (oldPath.endsWith("pdf"))
            extension = "pdf";
        else if (oldPath.endsWith("epub"))
            extension = "epub";

        selectedPath = selectedPath + newFileName + "." + extension;
        Log.d("TAG", "old: " + oldPath);
        Log.d("TAG", "new : " + selectedPath);

        File oldFile = new File(oldPath);
        File newFile = new File(selectedPath);
        // A false result from renameTo goes back to the dialog, which shows the failure toast and
        // leaves the model and the row unchanged.
        return !newFile.exists() && oldFile.renameTo(newFile);

    }



    @Override
    protected int getLayoutId() {
        return  R.layout.fragment_tab2;
    }




    @Override
    protected void initViews() {
        // An empty list until the first load replaces it.
        documents = new ArrayList<>();
        adapter = new DocumentAdapter();
        Bundle bundle = getArguments();
        // The fragment must be created through newInstance: without arguments, bundle is null and
        // this line throws.
        type = bundle.getInt("type");

        list.setLayoutManager(new LinearLayoutManager(getContext()));   // 设置RecycyView布局模式
        list.setAdapter(adapter);

        // Without the all-files permission nothing is scanned here, and the list stays empty until
        // a PermissionEvent starts loadDocuments.
        if (XXPermissions.isGranted(requireContext(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            loadDocuments();
        }



        // 注册更多按钮的子View点击事件，点击时弹出选项框
        adapter.addChildClickViewIds(R.id.iv_more);

        // 列表项点击事件
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            // Tapping a row only logs its title and path.
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                DocumentModel document = (DocumentModel) adapter.getItem(position);
                String title_text = document.getTitle();
                Log.d("TAG", "标题: " + title_text);
                Log.d("TAG", "路径: " + document.getPath());

            }
        });


        // 更多按钮点击事件

        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // The order of the menu items sets the "which" index checked below: 0 shares, 1
                // renames, 2 casts.
                String[] items = new String[]{"分享", "重命名", "开始投屏"};  // 单选列表选项
                com.qmuiteam.qmui.widget.dialog.QMUIDialog.MenuDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MenuDialogBuilder(getActivity());
                builder.addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 获取当前列表项的Modely信息
                        DocumentModel document = WordFrament.this.adapter.getItem(position);
                        // The document is looked up by the position captured when the more button
                        // was tapped, then kept in a field for the rename dialog and its
                        // callbacks.
                        selectedDocument = document;
                        if (which == 0) {
                            FileUtils.shareFile(getContext(), selectedDocument.getPath());

                        } else if (which == 1) {
                            // 进入重命名
                            selectedPosition = position;
                            showRenameDialog();


                        }
                        else if (which == 2) {
                            // 进入投屏
                            Intent intent = new Intent(getContext(), TpActivity.class);
                            intent.putExtra("path", selectedDocument.getPath());
                            // Passes the chosen file's path to TpActivity in the "path" extra.
                            intent.putExtra("curitemtype", 0);
                            startActivity(intent);

                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
        );
    }

    /**
     * Left empty; loading starts from initViews or from a PermissionEvent instead.
     */
    @Override
    protected void onLazyLoad() {

    }


    // 收到权限事件后加载文档
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestPermission(PermissionEvent requestPermission) {
        // Delivered on the main thread, as loadDocuments needs for setting empty_view's text. Each
        // event starts a full new scan.
        loadDocuments();
    }
}
