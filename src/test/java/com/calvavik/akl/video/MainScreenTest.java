/*
 * Checks MainActivity's launch screens under Robolectric: the four tabs and their pager, the
 * EventBus message posted on each tab change, and the privacy dialog with its links and buttons.
 * It also checks that the settings tab opens the document pages and the feedback form. main()
 * starts the activity from the package's launch intent after asserting that the intent resolves to
 * MainActivity. Each check pairs a click with next(), the following intent the activity started.
 * The test instance subscribes to EventBus itself and records each tab position in posted.
 */
package com.calvavik.akl.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.activity.FeedbackActivity;
import com.calvavik.akl.video.activity.MainActivity;
import com.calvavik.akl.video.activity.PrivacyActivity;
import com.calvavik.akl.video.entity.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Positions received by onTab, in posting order. It fills only while this instance is
     * registered.
     */
    private final List<Integer> posted = new ArrayList<>();

    /**
     * Uses EventBus's default thread mode, which delivers on the posting thread, so posted is
     * filled during the click itself.
     */
    @Subscribe
    public void onTab(MessageEvent e) {
        posted.add(e.getPosition());
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in turn. The idle afterwards
        // runs whatever those steps posted.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static MainActivity main() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return start(MainActivity.class, launch);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void startsOnFourTabsAndPostsEveryTabChange() {
        MainActivity main = main();
        RadioGroup tabs = main.findViewById(R.id.main_tabs);
        ViewPager pager = main.findViewById(R.id.main_pager);
        // Label and fragment-name stem for each tab in order: the label sits at 2i and the stem at
        // 2i+1, with "Fragment" appended.
        String[] names = {"投屏", "TouPin", "短视频", "ShortVideo", "视频编辑", "Tab2", "设置", "Setting"};
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[2 * i], ((TextView) tabs.getChildAt(i)).getText().toString());
            assertEquals(names[2 * i + 1] + "Fragment", ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass().getSimpleName());
        }
        assertEquals(0, pager.getCurrentItem());
        // Registered only around the two clicks. Setting and then video must post 3 and then 1,
        // and the pager must end on page 1.
        EventBus.getDefault().register(this);
        click(main, R.id.main_tab_setting);
        click(main, R.id.main_tab_video);
        EventBus.getDefault().unregister(this);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(List.of(3, 1), posted);
    }

    @Test
    public void privacyDialogOnFirstLaunchOnly() {
        MainActivity main = main();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.message)).getText();
        String[] docs = {"隐私政策", "用户协议"};
        // Each clickable span starts an activity whose type extra indexes docs, and the span's own
        // text must be that document's title. Clearing the entry makes a repeated type fail, and
        // the final all-null check proves both documents were reached.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(null);
            int type = next(main).getIntExtra("type", -1);
            assertEquals(docs[type], text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
            docs[type] = null;
        }
        assertArrayEquals(new String[2], docs);
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        // Accepting must keep the activity open. Starting it again must show no new dialog, so the
        // acceptance carries over to a new instance.
        int shown = ShadowDialog.getShownDialogs().size();
        main();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void decliningClosesTheAppAndAsksAgain() {
        MainActivity main = main();
        // Declining through negtive finishes the activity, and the next start shows the dialog
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.negtive).performClick();
        assertTrue(main.isFinishing());
        main();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsOpenFeedbackAndDocuments() {
        MainActivity main = main();
        click(main, R.id.main_tab_setting);
        // R.id values are stored as strings so they can share one array with the expected title.
        // Each document page's text must begin with its title.
        String[][] docs = {{"" + R.id.policy, "用户协议"}, {"" + R.id.layoutPrivacy, "隐私政策"}};
        for (String[] doc : docs) {
            click(main, Integer.parseInt(doc[0]));
            Intent intent = next(main);
            assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
            PrivacyActivity page = start(PrivacyActivity.class, intent);
            String body = ((TextView) page.findViewById(R.id.privacy_text)).getText().toString();
            assertTrue(body, body.startsWith(doc[1]));
        }
        click(main, R.id.feedback);
        FeedbackActivity form = start(FeedbackActivity.class, next(main));
        // Sending an empty form only shows a toast and starts nothing.
        click(form, R.id.feedback_send);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertNull(next(form));
        ((EditText) form.findViewById(R.id.feedback_text)).setText(" 投屏卡顿 ");
        click(form, R.id.feedback_send);
        Intent mail = next(form);
        // The feedback goes out as an ACTION_SENDTO with a mailto Uri.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("投屏卡顿", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(form.isFinishing());
    }
}
