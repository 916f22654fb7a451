/*
 * Holds four fixed fragments in a ViewPager that cannot be swiped and is driven by a RadioGroup.
 * On start it shows the privacy dialog on a first launch; declining that dialog closes the
 * activity.
 */
package com.calvavik.akl.video.activity;

import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.base.BaseActivity;
import com.calvavik.akl.video.entity.MessageEvent;
import com.calvavik.akl.video.fragment.SettingFragment;
import com.calvavik.akl.video.fragment.ShortVideoFragment;
import com.calvavik.akl.video.fragment.Tab2Fragment;
import com.calvavik.akl.video.fragment.TouPinFragment;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import org.greenrobot.eventbus.EventBus;

/**
 * Launcher: the four tabs 投屏, 短视频, 视频编辑 and 设置; every tab change posts a MessageEvent with
 * the new position.
 */
public class MainActivity extends BaseActivity implements PrivacyDialog.PrivacyDialogListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        // The adapter returns these same instances on every getItem call, so each tab keeps a
        // single fragment.
        Fragment[] fragments = {new TouPinFragment(), new ShortVideoFragment(), new Tab2Fragment(), new SettingFragment()};
        QMUIViewPager pager = findViewById(R.id.main_pager);
        pager.setSwipeable(false);
        // A limit of three keeps all four pages alive. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        // only the shown page is resumed, so BaseFragment.onLazyLoad runs the first time each tab
        // is selected.
        pager.setOffscreenPageLimit(fragments.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                EventBus.getDefault().post(new MessageEvent(position));
            }
        });
        RadioGroup tabs = findViewById(R.id.main_tabs);
        // The page index is the checked button's position among the group's children. The buttons
        // must therefore be the group's only children and sit in the same order as the fragments.
        // Changing the page this way also fires onPageSelected, which posts the event.
        tabs.setOnCheckedChangeListener((group, checkedId) ->
                pager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false));
        PrivacyDialog.showIfFirstLaunch(this, this);
    }

    @Override
    public void onPositiveClick() {
        // Agreeing keeps the app open; the dialog has stored the flag.
    }

    @Override
    public void onNegtiveClick() {
        // Declining the privacy terms closes the launcher.
        finish();
    }
}
