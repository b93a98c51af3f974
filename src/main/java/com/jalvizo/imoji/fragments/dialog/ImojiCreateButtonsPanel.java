/*
 * Shows a dialog with three ways to create an imoji in a given group, plus a cancel button. The
 * group id travels through the fragment arguments from newInstance into onCreate. The buttons are
 * bound when the dialog view is built. A click either just dismisses the dialog, or dismisses it
 * and opens the creator screen with the chosen action and the group id.
 */
package com.jalvizo.imoji.fragments.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.jalvizo.imoji.ImojiCreatorActivity;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.widget.CustomButton;

public class ImojiCreateButtonsPanel extends DialogFragment {

    private static final String LOG_TAG = ImojiCreateButtonsPanel.class.getSimpleName();
    public static final String TAG = ImojiCreateButtonsPanel.class.getSimpleName();

    private long groupId;

    CustomButton webSearchButton;
    CustomButton takePhotoButton;
    CustomButton chooseExistingButton;
    CustomButton cancelButton;

    /**
     * New imojis made from the panel go into this group, passed by its local row id.
     */
    public static ImojiCreateButtonsPanel newInstance(ImojiGroup group) {
        ImojiCreateButtonsPanel panel = new ImojiCreateButtonsPanel();
        Bundle args = new Bundle();
        args.putLong("IMOJI_GROUP_ID_BUNDLE_ARG_KEY", group.getId());
        panel.setArguments(args);
        return panel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set only by newInstance, so a panel built any other way has none and fails
        // here; a missing key reads as 0.
        groupId = getArguments().getLong("IMOJI_GROUP_ID_BUNDLE_ARG_KEY");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A plain Dialog hosts the inflated layout, and the buttons are bound from that same view.
        Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.imoji_create_input_layout, null);
        dialog.setContentView(view);
        ButterKnife.inject(this, view);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    public void onCreateImojiPanelClick(CustomButton button) {
        Intent intent = new Intent();
        String buttonType = null;

        // The cancel button, and any id not listed here, takes the default branch, which only
        // dismisses and starts nothing.
        switch (button.getId()) {
            case R.id.bt_web_search:
                buttonType = "WEB_SEARCH";
                break;
            case R.id.bt_take_photo:
                buttonType = "TAKE_PHOTO";
                break;
            case R.id.bt_choose_existing:
                buttonType = "CHOOSE_EXISITING";
                break;
            default: // dismiss dialog on cancel click
                dismiss();
                return;
        }

        // Dismissal is skipped when the fragment is not resumed, but the creator screen is
        // launched either way.
        if (isResumed()) {
            dismiss();
        }
        // Both extras are keyed by plain strings, so the receiving activity has to read them under
        // the same names.
        intent.putExtra("ACTION_BUNDLE_ARG_KEY", buttonType);
        intent.putExtra("IMOJI_GROUP_ID_BUNDLE_ARG_KEY", groupId);
        intent.setClass(getActivity(), ImojiCreatorActivity.class);
        startActivity(intent);
    }
}
