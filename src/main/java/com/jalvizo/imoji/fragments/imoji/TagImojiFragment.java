package com.jalvizo.imoji.fragments.imoji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.ImojiApplication;
import com.jalvizo.imoji.ImojiCreatorActivity;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.models.WebImage;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Last step of imoji creation: shows the trimmed imoji, takes its tags and saves it into the
 * creator's group. ImojiImageService writes the image files and starts the sync on the
 * OnEditorFinishedEvent; the creator activity then finishes with the new imoji's row id.
 */
public class TagImojiFragment extends BaseFragment {

    public static final String TAG = TagImojiFragment.class.getSimpleName();

    private static final String BITMAP_BUNDLE_ARG_KEY = "BITMAP_BUNDLE_ARG_KEY";
    private static final String WEB_IMAGE_BUNDLE_ARG_KEY = "WEB_IMAGE_BUNDLE_ARG_KEY";

    Toolbar toolbar;
    ImageView imojiImage;
    EditText tagsEditText;
    Button doneButton;
    private Bitmap bitmap;
    private WebImage webImage;
    private boolean saved;

    /**
     * webImage is null when the source was a photo rather than a web search result.
     */
    public static TagImojiFragment newInstance(Bitmap bitmap, WebImage webImage) {
        TagImojiFragment fragment = new TagImojiFragment();
        Bundle args = new Bundle();
        args.putParcelable(BITMAP_BUNDLE_ARG_KEY, bitmap);
        args.putSerializable(WEB_IMAGE_BUNDLE_ARG_KEY, webImage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmap = getArguments().getParcelable(BITMAP_BUNDLE_ARG_KEY);
        webImage = (WebImage) getArguments().getSerializable(WEB_IMAGE_BUNDLE_ARG_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag_imoji, container, false);
        toolbar = ButterKnife.findById(view, R.id.action_bar);
        imojiImage = ButterKnife.findById(view, R.id.iv_imoji);
        tagsEditText = ButterKnife.findById(view, R.id.et_tags);
        doneButton = ButterKnife.findById(view, R.id.bt_done);
        return view;
    }

    @Override
    protected void onFragmentReady() {
        super.onFragmentReady();
        imojiImage.setImageBitmap(bitmap);

        // back returns to the editor, which is still on the back stack
        toolbar.setNavigationIcon(R.drawable.create_imoji_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                getFragmentManager().popBackStack();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImoji();
            }
        });

        tagsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveImoji();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ImojiApplication.getInstance().getAnalytics().trackScreen(TAG);
    }

    /**
     * Tags are the words of the text box, split on commas and white space.
     */
    ArrayList<String> getTags() {
        ArrayList<String> tags = new ArrayList<String>();
        for (String tag : tagsEditText.getText().toString().split("[,\\s]+")) {
            if (!tag.isEmpty()) {
                tags.add(tag.toLowerCase());
            }
        }
        return tags;
    }

    /**
     * Saves the new imoji once: a second tap while the activity finishes does nothing.
     */
    final void saveImoji() {
        if (saved || bitmap == null) {
            return;
        }
        saved = true;
        hideKeyboard();

        ImojiCreatorActivity activity = (ImojiCreatorActivity) getActivity();

        // the tags constructor stamps the creation time and starts the sync state at NEW_PENDING_NOTIF
        Imoji imoji = new Imoji(getTags());
        imoji.updatedAt = imoji.created;
        imoji.imojiGroup = ImojiGroup.load(ImojiGroup.class, activity.getGroupId());
        imoji.originalWidth = bitmap.getWidth();
        imoji.originalHeight = bitmap.getHeight();
        if (webImage != null) {
            imoji.originalWebUrl = webImage.fullImage.url;
        }
        imoji.save();

        // ImojiImageService writes the image and thumb files, then starts ImojiSyncService
        Events.Editor.OnEditorFinishedEvent event = new Events.Editor.OnEditorFinishedEvent();
        event.bitmap = bitmap;
        event.imoji = imoji;
        EventBus.getDefault().post(event);

        JSONObject properties = new JSONObject();
        try {
            properties.put("source", activity.getCreationSource());
            properties.put("tags", imoji.tags.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImojiApplication.getInstance().getAnalytics().trackEvent("imojiCreated", properties);

        Intent result = new Intent();
        result.putExtra("CREATED_IMOJI_ID_BUNDLE_ARG_KEY", imoji.getId());
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
