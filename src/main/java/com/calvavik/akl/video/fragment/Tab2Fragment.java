/*
 * Shows the video-editing tab, where five buttons each open a video picker and then, once a video
 * is picked, a matching editing screen. A tap stores the button id and calls onItemClick.
 * onViewReady later posts a task that turns that id into a picker launch tagged with a request
 * code from 1 to 5, then clears the id. The result callback registered in initView reads that code
 * back to choose the screen.
 */
package com.calvavik.akl.video.fragment;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import butterknife.BindView;
import butterknife.OnClick;

import com.banma.dtq.tp.R;
import com.calvavik.akl.video.activity.CcActivity;
import com.calvavik.akl.video.activity.CompressVidActivity;
import com.calvavik.akl.video.activity.EditActivity;
import com.calvavik.akl.video.activity.InvertedActivity;
import com.calvavik.akl.video.activity.MirrorActivity;
import com.calvavik.akl.video.base.BaseFragment;
import com.calvavik.akl.video.entity.PickerMediaParameter;
import com.calvavik.akl.video.entity.PickerMediaResutl;
import com.calvavik.akl.video.view.PickerMediaContract;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * 视频编辑
 */
public class Tab2Fragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;

    /**
     * -1 is the idle value. The posted task returns early on it and sets the id back to -1 after
     * each launch, so one tap launches at most one picker.
     */
    private int clickedViewId = -1;


    /**
     * Registered in initView and launched from the task posted in onViewReady.
     */
    private ActivityResultLauncher<PickerMediaParameter> pickerLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.fragmnet_tab2;
    }


    @Override
    protected void initView() {
        super.initView();
        topbar.setTitle("视频编辑");
        // AndroidX rejects this registration once the fragment is STARTED, so it must not move to
        // a later point such as a click handler. The same callback handles every request code.
        pickerLauncher = registerForActivityResult(new PickerMediaContract(), new ActivityResultCallback<PickerMediaResutl>() {
            @Override
            public void onActivityResult(PickerMediaResutl pickerMediaResutl) {
                // Nothing happens when isPicker() is false.
                if (pickerMediaResutl.isPicker()){
                    // The request codes match those set in onViewReady: 1 caijian, 2 calvavik, 3
                    // yasuo, 4 daofang, 5 lvjing. Any other code is ignored.
                    switch (pickerMediaResutl.getRequestCode()){
                        case 1:
                            // Cases 1, 2, 4 and 5 pass only the first picked item; case 3 hands
                            // CompressVidActivity the whole result list.
                            CcActivity.Companion.start(getContext(), pickerMediaResutl.getResultData().get(0).getPath());
                            break;
                        case 2:
                            MirrorActivity.Launcher.start(getContext(), pickerMediaResutl.getResultData().get(0).getPath(), pickerMediaResutl.getResultData().get(0).getName());
                            break;
                        case 3:
                            CompressVidActivity.Companion.start(getContext(),pickerMediaResutl.getResultData());
                            break;
                        case 4:
                            InvertedActivity.Launcher.start2(getContext(), pickerMediaResutl.getResultData().get(0).getPath(), pickerMediaResutl.getResultData().get(0).getName());
                            break;
                        case 5:
                            // EditActivity receives the whole first item rather than its path,
                            // together with flag 0.
                            EditActivity.Companion.startWithFlag(getContext(),0,pickerMediaResutl.getResultData().get(0));
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        topbar.post(new Runnable() {
            @Override
            public void run() {
                if (clickedViewId == -1){
                    return;
                }

                switch (clickedViewId){
                    case R.id.caijian:
                        pickerLauncher.launch(new PickerMediaParameter().video().requestCode(1));
                        break;
                    case R.id.calvavik:
                        pickerLauncher.launch(new PickerMediaParameter().video().requestCode(2));
                        break;
                    case R.id.yasuo:
                        pickerLauncher.launch(new PickerMediaParameter().video().requestCode(3));
                        break;
                    case R.id.daofang:
                        pickerLauncher.launch(new PickerMediaParameter().video().requestCode(4));
                        break;
                    case R.id.lvjing:
                        pickerLauncher.launch(new PickerMediaParameter().video().requestCode(5));
                        break;
                    default:
                        break;
                }

                // The id is reset after every switch, including for ids that match no case.
                clickedViewId = -1;
            }
        });
    }

    @OnClick({R.id.caijian, R.id.calvavik, R.id.yasuo, R.id.daofang, R.id.lvjing})
    public void onClick(View view){
        // Only the five ids listed above reach this method; the id is acted on later in
        // onViewReady, not here.
        clickedViewId = view.getId();
        onItemClick();
    }

}
