/*
 * Backs the keyboard's input row: it picks the imoji group to use at creation, inflates the four
 * buttons through the view injector, and turns clicks into actions. The new-imoji button opens the
 * creation panel for that group, while delete, enter and space post an ImojiKeyEvent on the
 * EventBus for listeners to apply.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.fragments.dialog.ImojiCreateButtonsPanel;
import com.jalvizo.imoji.models.ImojiGroup;

import de.greenrobot.event.EventBus;

/**
 * The imoji inputs
 */
public class ImojiKeyboardFragment extends BaseFragment {

    public static final String CLASS_NAME = ImojiKeyboardFragment.class.getSimpleName();
    private static final String TAG = ImojiKeyboardFragment.class.getSimpleName();

    /**
     * Set once in onCreate, either from the arguments or from the fallback group's row id.
     */
    private long groupId;
    private ImojiGroup group;

    ImageButton newImojiButton;
    ImageButton enterButton;
    ImageButton deleteButton;
    ImageButton spaceButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set; when they carry a group id, the group row is loaded by
        // that id.
        if (getArguments().containsKey("GROUP_ID_BUNDLE_ARG_KEY")) {
            groupId = getArguments().getLong("GROUP_ID_BUNDLE_ARG_KEY");
            group = ImojiGroup.load(ImojiGroup.class, groupId);
        } else {
            // Without an id, the group titled Your Imojis is used and its id is taken from that
            // row, so such a row must exist.
            group = new Select().from(ImojiGroup.class).where("title=?", "Your Imojis").executeSingle();
            groupId = group.getId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.imoji_keyboard_inputs, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    /**
     * Each call builds a fresh keyEvent, but only the three key buttons post it; the new-imoji
     * case shows ImojiCreateButtonsPanel instead, and unknown ids do nothing.
     */
    public void onKeyClick(View v) {
        Events.MessagingKeyboardEvent.ImojiKeyEvent keyEvent = new Events.MessagingKeyboardEvent.ImojiKeyEvent();

        switch (v.getId()) {
            case R.id.ib_new_imoji:
                ImojiCreateButtonsPanel.newInstance(group).show(getFragmentManager(), ImojiCreateButtonsPanel.TAG);
                break;
            case R.id.ib_delete_imoji:
                keyEvent.keyEvent = Events.MessagingKeyboardEvent.ImojiKeyEvent.KeyEvent.BACKSPACE;
                EventBus.getDefault().post(keyEvent);
                break;
            case R.id.ib_enter_imoji:
                keyEvent.keyEvent = Events.MessagingKeyboardEvent.ImojiKeyEvent.KeyEvent.ENTER;
                EventBus.getDefault().post(keyEvent);
                break;
            case R.id.ib_space_imoji:
                keyEvent.keyEvent = Events.MessagingKeyboardEvent.ImojiKeyEvent.KeyEvent.SPACE;
                EventBus.getDefault().post(keyEvent);
                break;
            default:
                // NO-OP
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() {
        return null;
    }

}
