/*
 * Shows recipient tokens in an autocomplete field built on TokenCompleteTextView, using
 * ComposeMessageFragment.ContactContainer objects as tokens. getViewForObject draws each token as
 * a rounded card labelled with the contact or conversation name. getSerializableObjects and
 * convertSerializableArrayToObjectArray save tokens as contact ids and rebuild them from those
 * ids. Suggestions filter at any text length and are refreshed whenever the field gains focus.
 */
package com.jalvizo.imoji.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import com.google.common.base.Joiner;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.messaging.ComposeMessageFragment;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.util.Utils;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TokenTextView extends TokenCompleteTextView<Object> {
    public TokenTextView(Context context) {
        super(context);
    }

    public TokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TokenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getViewForObject(final Object object) {
        View view = inflate(getContext(), R.layout.token_layout, null);
        // setBackground exists only from API 16; older devices use setBackgroundDrawable with the
        // same rounded drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(Utils.createRoundedCardDrawable());
        } else {
            view.setBackgroundDrawable(Utils.createRoundedCardDrawable());
        }
        CustomTextView tv = (CustomTextView) ButterKnife.findById(view, R.id.tv_token);

        if (object instanceof ComposeMessageFragment.ContactContainer) {
            ComposeMessageFragment.ContactContainer contactContainer = (ComposeMessageFragment.ContactContainer) object;
            // A container without a contact is labelled from its conversation: participants Ann
            // and Bo show as "Ann, Bo".
            if (contactContainer.contact != null) {
                tv.setText(contactContainer.contact.displayName);
            } else {
                tv.setText(Joiner.on(", ").join(contactContainer.conversation.participantNames.values()));
            }
        }


        return view;
    }

    @Override
    protected ArrayList<Serializable> getSerializableObjects() {
        ArrayList<Serializable> objects = new ArrayList<Serializable>();
        final List<Object> sourceObjects = getObjects();

        for (Object object : sourceObjects) {
            // Only tokens holding a contact are saved; conversation-only containers and the string
            // from defaultObject are dropped on save.
            if (object instanceof ComposeMessageFragment.ContactContainer
                    && ((ComposeMessageFragment.ContactContainer) object).contact != null) {
                objects.add(((ComposeMessageFragment.ContactContainer) object).contact.getId());
            }
        }

        return objects;
    }

    @Override
    protected ArrayList<Object> convertSerializableArrayToObjectArray(ArrayList<Serializable> serializables) {
        ArrayList<Object> sourceObjects = new ArrayList<Object>();


        for (Serializable object : serializables) {

            // Only Long values are restored, each loaded into a new container holding just a
            // contact.
            if (object instanceof Long) {
                ComposeMessageFragment.ContactContainer contactContainer = new ComposeMessageFragment.ContactContainer();
                contactContainer.contact = ImojiContact.load(ImojiContact.class, (Long) object);
                sourceObjects.add(contactContainer);
            }

        }

        return sourceObjects;
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true lets filtering run at any text length, including empty text.
        return true;
    }

    @Override
    public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
        if (hasFocus && getAdapter() != null) {
            // Filtering the current text on focus shows the suggestion list straight away.
            performFiltering(getText(),0);
        }
    }

    @Override
    protected Object defaultObject(String completionText) {
        // Text that matches no suggestion becomes the string "default", which getViewForObject
        // shows with no label set.
        return "default";
    }
}
