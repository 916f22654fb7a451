/*
 * Robolectric tests for WordActivity's document tabs. start() writes each named file under
 * external storage with its own relative name as content, sets the storage grant and sets up the
 * activity. The pager's tabs are fragments keyed by an int type argument from 1 to 5. page()
 * switches to one, waits for loading to end, and lays its view out so the list rows exist. The
 * dialog helpers find a shown TextView by its exact text in the latest dialog, click it or its
 * nearest clickable ancestor, and wait again. Name checks compare sorted title sets, so row order
 * does not matter.
 */
package com.calvavik.akl.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.activity.*;
import com.calvavik.akl.video.entity.PermissionEvent;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    WordActivity act;
    org.robolectric.android.controller.ActivityController<WordActivity> run;
    final File root = Environment.getExternalStorageDirectory();

    void start(boolean granted, String... names) throws Exception {
        for (String n : names) {
            File f = new File(root, n);
            f.getParentFile().mkdirs();
            // Each file's content is its own relative name, which later checks read back after
            // sharing and renaming.
            Files.write(f.toPath(), n.getBytes());
        }
        TestFiles.storage(granted);
        // run is kept so a test can drive pause, stop and destroy itself.
        act = (run = Robolectric.buildActivity(WordActivity.class).setup()).get();
    }


    void idle() throws Exception {
        // Waits up to 500 rounds of 10 ms; loading is over once the loading text is no longer
        // shown anywhere in the window.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (find(act.getWindow().getDecorView(), "正在加载文档，请稍等...") == null) return;
            Thread.sleep(10);
        }
        fail("scan never ended");
    }

    View page(int type) throws Exception {
        ((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(type - 1, false);
        idle();
        for (Fragment f : act.getSupportFragmentManager().getFragments())
            if (f.getArguments().getInt("type") == type) {
                View v = f.getView();
                // 1 << 30 is MeasureSpec.EXACTLY, so the page is measured at exactly 720 by 1280
                // before the layout pass.
                v.measure(1 << 30 | 720, 1 << 30 | 1280);
                v.layout(0, 0, 720, 1280);
                return v;
            }
        return null;
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_document_title)).getText().toString();
    }

    List<View> rows(View page) {
        ViewGroup rv = page.findViewById(R.id.list);
        List<View> l = new ArrayList<>();
        // Only the children attached to the list at this moment are returned.
        for (int i = 0; i < rv.getChildCount(); i++) l.add(rv.getChildAt(i));
        return l;
    }

    String names(View page) {
        TreeSet<String> s = new TreeSet<>();
        for (View r : rows(page)) s.add(title(r));
        return s.toString();
    }

    View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }

    View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    void click(String text) throws Exception {
        View v = find(dialog(), text);
        while (!v.hasOnClickListeners() && !(v instanceof QMUIDialogMenuItemView)) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    void more(View page, String file, String action) throws Exception {
        for (View r : rows(page))
            if (file.equals(title(r))) r.findViewById(R.id.iv_more).performClick();
        idle();
        click(action);
    }

    void type(String n) throws Exception {
        ((EditText) find(dialog(), "")).setText(n);
        click("确定");
    }

    @Test
    public void eachTabListsItsTypes() throws Exception {
        start(true, "a.doc", "b.docx", "c.xls", "d/d.xlsx", "e.ppt", "f/g/f.pptx", "g.pdf", "h.txt");
        // Nested folders are scanned too. Tab 1 lists all the files but b.docx, tab 2 the .doc
        // only, tab 3 the sheets, tab 4 the slides and tab 5 the PDF.
        assertEquals("[a.doc, c.xls, d.xlsx, e.ppt, f.pptx, g.pdf, h.txt]", names(page(1)));
        assertEquals("[a.doc]", names(page(2)));
        assertEquals("[c.xls, d.xlsx]", names(page(3)));
        assertEquals("[e.ppt, f.pptx]", names(page(4)));
        View pdf = page(5);
        assertEquals("[g.pdf]", names(pdf));
        assertFalse(pdf.findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void grantLoadsListAndEmptyTabSaysSo() throws Exception {
        start(false, "x/c.xls");
        assertEquals("[]", names(page(1)));
        TestFiles.storage(true);
        // Posting PermissionEvent after the grant makes the activity reload its lists.
        EventBus.getDefault().post(new PermissionEvent());
        idle();
        assertEquals("[c.xls]", names(page(1)));
        View docs = page(2);
        assertEquals("[]", names(docs));
        TextView empty = docs.findViewById(R.id.empty_view);
        assertTrue(empty.isShown());
        assertEquals("没有相关文件~", empty.getText().toString());
    }

    @Test
    public void shareAndCast() throws Exception {
        start(true, "p/g.pdf");
        View pdf = page(5);
        more(pdf, "g.pdf", "分享");
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri uses the app's fileprovider authority and reads back the file's content.
        assertEquals("com.banma.dtq.tp.fileprovider", uri.getAuthority());
        assertEquals("p/g.pdf", new String(act.getContentResolver().openInputStream(uri).readAllBytes()));

        more(pdf, "g.pdf", "开始投屏");
        Intent tp = shadowOf(act).getNextStartedActivity();
        assertEquals(TpActivity.class.getName(), tp.getComponent().getClassName());
        assertEquals(new File(root, "p/g.pdf").getPath(), tp.getStringExtra("path"));
        // Documents are cast with curitemtype 0.
        assertEquals(0, tp.getIntExtra("curitemtype", -1));
    }

    @Test
    public void renameKeepsExtensionRefusesEmptyOrTakenNames() throws Exception {
        start(true, "s/d.xlsx", "e.ppt", "f.ppt");
        View sheets = page(3);
        more(sheets, "d.xlsx", "重命名");
        // Confirming with an empty name only shows a toast; the dialog stays open and the file is
        // untouched.
        click("确定");
        assertEquals("请填入文件名", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(root, "s/d.xlsx").exists());
        // The new name keeps the .xlsx extension, and s.xlsx stays in the same folder.
        type("s");
        assertFalse(new File(root, "s/d.xlsx").exists());
        assertEquals("[s.xlsx]", names(sheets));
        // The same row again, now named like its folder.
        more(sheets, "s.xlsx", "重命名");
        type("x");
        // The content shows it is still the same file after two renames.
        assertEquals("s/d.xlsx", new String(Files.readAllBytes(new File(root, "s/x.xlsx").toPath())));
        assertEquals("[x.xlsx]", names(sheets));

        View ppt = page(4);
        more(ppt, "e.ppt", "重命名");
        // Renaming onto an existing name fails and leaves both files as they were.
        type("f");
        assertEquals("重命名失败", ShadowToast.getTextOfLatestToast());
        assertEquals("f.ppt", new String(Files.readAllBytes(new File(root, "f.ppt").toPath())));
        assertEquals("[e.ppt, f.ppt]", names(ppt));
        more(ppt, "e.ppt", "重命名");
        type("y");
        assertTrue(new File(root, "y.ppt").exists());
        assertEquals("[f.ppt, y.ppt]", names(ppt));
    }

    @Test
    public void listsSurviveTabSwitchAndLeavingAfterRename() throws Exception {
        start(true, "k.doc", "n.pdf");
        more(page(1), "k.doc", "重命名");
        type("m");
        page(5);
        // Back after a rename and a tab switch finishes the activity, and the full teardown must
        // then run without throwing.
        act.onBackPressed();
        assertTrue(act.isFinishing());
        run.pause().stop().destroy();
    }
}
