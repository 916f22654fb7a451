/*
 * Shows a full-width dialog anchored to the bottom of the screen with three buttons, each of which
 * dismisses the dialog and then calls one method of the OnClickBottomListener given to the
 * constructor.
 */
package com.calvavik.akl.video.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.banma.dtq.tp.R;

/** Bottom dialog with the actions for one list item: rename, delete, cast. */
public class EditDialog extends Dialog {
    private final OnClickBottomListener listener;

    public EditDialog(Context context, OnClickBottomListener listener) {
        super(context, R.style.videolist_EditDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        // The gravity and layout are set after setContentView, so the dialog spans the screen
        // width and sits at the bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.edit_dialog_rename).setOnClickListener(v -> {
            // dismiss runs before the callback on all three buttons, so the dialog is already
            // closing when the listener reacts.
            dismiss();
            listener.oncmmClick();
        });
        findViewById(R.id.edit_dialog_delete).setOnClickListener(v -> {
            dismiss();
            listener.ondelClick();
        });
        findViewById(R.id.edit_dialog_tp).setOnClickListener(v -> {
            dismiss();
            listener.ontpClick();
        });
    }

    /**
     * There is one callback per button: oncmmClick for the rename view, ondelClick for the delete
     * view, and ontpClick for the tp view.
     */
    public interface OnClickBottomListener {
        void oncmmClick();

        void ondelClick();

        void ontpClick();
    }
}
