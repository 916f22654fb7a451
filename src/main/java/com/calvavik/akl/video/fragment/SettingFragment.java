/*
 * Shows the settings screen under a top bar titled 个人中心 and turns taps on its items into screen
 * launches. A tap only stores the view id and calls onItemClick. The launch happens later, when
 * onViewReady posts handleClickedItem to the top bar and that method reads the stored id. The
 * feedback item opens FeedbackActivity, and the policy and layoutPrivacy items open
 * PrivacyActivity with 1 and 0.
 */
package com.calvavik.akl.video.fragment;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.activity.FeedbackActivity;
import com.calvavik.akl.video.activity.PrivacyActivity;
import com.calvavik.akl.video.base.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class SettingFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;

    /**
     * -1 means no tap is stored; it matches no case, so handleClickedItem then does nothing.
     */
    private int clickedViewId = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initView() {
        topbar.setTitle("个人中心");
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        topbar.post(()->{
            handleClickedItem();
        });
    }

    //点击事件处理
    private void handleClickedItem() {
        switch (clickedViewId){
            case R.id.feedback:
                Intent intent = new Intent(activity, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.policy:
                PrivacyActivity.start(activity,1);
                break;
            case R.id.layoutPrivacy:
                PrivacyActivity.start(activity,0);
                break;
            default:
                break;
        }
    }

    @OnClick
    public void viewClick(View view){
        clickedViewId = view.getId();
        onItemClick();
    }
}
