/*
 * Document browser screen: five tabs labelled 全部, 文档, 表格, PPT and PDF sit over a non-swipeable
 * pager of WordFrament pages created with 1 to 5. init builds the tabs before the pager, since
 * linking the segment to the pager keeps the tabs already added. It then asks XXPermissions for
 * MANAGE_EXTERNAL_STORAGE. Only when everything is granted does it post a PermissionEvent on the
 * default EventBus for subscribers to react to.
 */
package com.calvavik.akl.video.activity;

import android.Manifest;
import android.graphics.Color;
import android.graphics.Typeface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.base.BaseActivity;
import com.calvavik.akl.video.base.BaseFragment;
import com.calvavik.akl.video.entity.PermissionEvent;
import com.calvavik.akl.video.fragment.WordFrament;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WordActivity extends BaseActivity {

    /**
     * Filled by WordActivity_ViewBinding from the layout, which is why these fields are not
     * private.
     */
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.tabs)
    QMUITabSegment tabSegment;
    @BindView(R.id.pager)
    QMUIViewPager pager;

    private ArrayList<BaseFragment> fragments;

    /**
     * 加载view
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab2_main;
    }

    private void initPager() {
        fragments = new ArrayList<>();
        // List order must match tab order: position 3, the PPT tab, shows
        // WordFrament.newInstance(4).
        fragments.add(WordFrament.newInstance(1));
        fragments.add(WordFrament.newInstance(2));
        fragments.add(WordFrament.newInstance(3));
        fragments.add(WordFrament.newInstance(4));
        fragments.add(WordFrament.newInstance(5));

        // Pages change only by tapping tabs.
        pager.setSwipeable(false);
        pager.setAdapter(new WordPagerAdapter(getSupportFragmentManager(), fragments));

        // Passing false keeps the tabs built in initTabs rather than taking titles from the
        // adapter, which supplies none.
        tabSegment.setupWithViewPager(pager, false);
    }

    @Override
    protected void init() {

        topbar.setTitle("文档查看");
        initTabs();
        initPager();
        XXPermissions.with(context).permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> list, boolean areAllGranted) {

                // A partial or denied grant posts nothing.
                if (areAllGranted) {
                    EventBus.getDefault().post(new PermissionEvent());
                }
            }

        });

    }

    //    分类
    private void initTabs() {
        // One builder makes all five tabs. The calls before the first setText(...) are made once and are
        // not repeated for each tab.
        QMUITabBuilder tabBuilder = tabSegment.tabBuilder();
        tabBuilder.setTypeface(null, Typeface.DEFAULT_BOLD);
        tabBuilder.setSelectedIconScale(1);
        // Gray when unselected and black when selected; both text sizes are 16sp, so selection
        // changes only the color.
        tabBuilder.setColor(Color.parseColor("#999999"), Color.parseColor("#000000"));
        tabBuilder.setTextSize(QMUIDisplayHelper.sp2px(context, 16), QMUIDisplayHelper.sp2px(context, 16));

        tabBuilder.setDynamicChangeIconColor(false);
        tabBuilder.setText("全部");
        tabBuilder.setDynamicChangeIconColor(false);
        tabBuilder.skinChangeWithTintColor(false);
        // Each build uses the text set just before it, while style settings carry over from
        // earlier calls.
        QMUITab all = tabBuilder.build(context);

        tabBuilder.setText("文档");
        tabBuilder.setDynamicChangeIconColor(false);
        tabBuilder.skinChangeWithTintColor(false);
        QMUITab word = tabBuilder.build(context);
        tabBuilder.setText("表格");
        tabBuilder.setDynamicChangeIconColor(false);
        tabBuilder.skinChangeWithTintColor(false);
        QMUITab excel = tabBuilder.build(context);

        tabBuilder.setText("PPT");
        tabBuilder.setDynamicChangeIconColor(false);
        tabBuilder.skinChangeWithTintColor(false);
        QMUITab ppt = tabBuilder.build(context);

        tabBuilder.setText("PDF");
        tabBuilder.setDynamicChangeIconColor(false);
        tabBuilder.skinChangeWithTintColor(false);
        QMUITab pdf = tabBuilder.build(context);

        // The order of adding fixes tab positions 0 to 4, matching the fragment list.
        tabSegment.addTab(all);
        tabSegment.addTab(word);
        tabSegment.addTab(excel);
        tabSegment.addTab(ppt);
        tabSegment.addTab(pdf);


        // Makes the segment redraw with the added tabs.
        tabSegment.notifyDataChanged();
    }


    /**
     * Serves the prebuilt fragments by position; FragmentPagerAdapter keeps the pages it has
     * created in the FragmentManager and asks getItem only for ones it lacks.
     */
    private class WordPagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments;

        public WordPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
