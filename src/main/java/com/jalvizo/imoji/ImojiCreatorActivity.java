/*
 * Hosts imoji creation for one group. The launching intent names an action and a group id, and the
 * activity shows web search, starts the camera or gallery picker, or opens the editor on a given
 * photo. Picker results are held until onPostResume, which adds an editor for the returned URI or,
 * when none comes back, for the file the camera was told to write. Clicks on the action bar's left
 * and right buttons are posted as EventBus events. creationSource and photoUri survive recreation
 * through the saved state.
 */
package com.jalvizo.imoji;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.activeandroid.util.Log;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.imoji.ImojiEditorFragment;
import com.jalvizo.imoji.fragments.imoji.ImojiWebSearchFragment;
import com.jalvizo.imoji.util.MediaUtils;
import com.jalvizo.imoji.widget.CustomTextView;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class ImojiCreatorActivity extends BaseActivity {
    private static final String TAG = ImojiCreatorActivity.class.getSimpleName();
    CustomTextView titleView;
    ImageButton leftButton;
    ImageButton rightButton;
    private Uri photoUri;
    private long groupId;
    private Uri pendingResultUri;
    /**
     * Set in onActivityResult and consumed in onPostResume, together with pendingResultUri.
     */
    private boolean hasPendingResult = false;
    /**
     * One of search, camera or gallery; exposed through getCreationSource and saved in the
     * instance state.
     */
    private String creationSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppOverlayTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imoji_creator);

        Intent intent = getIntent();
        String action = intent.getStringExtra("ACTION_BUNDLE_ARG_KEY");
        groupId = intent.getLongExtra("IMOJI_GROUP_ID_BUNDLE_ARG_KEY", -1L);
        // A missing group id extra reads as -1, which fails here at creation rather than later
        // when getGroupId is used.
        if (groupId == -1L) {
            throw new IllegalStateException("Incorrect group id!");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionbarView = inflater.inflate(R.layout.imoji_editor_actionbar, null);

        ab.setCustomView(actionbarView);

        // The buttons are looked up in the inflated custom view, which is not part of the
        // activity's content layout.
        leftButton = (ImageButton) ButterKnife.findById(actionbarView, R.id.bt_action_left);
        rightButton = (ImageButton) ButterKnife.findById(actionbarView, R.id.bt_action_right);

        // On recreation the fragment manager restores the fragment, so only creationSource and
        // photoUri are read back. Repeating the action here would add a second editor or relaunch the picker.
        if (savedInstanceState == null) {
            if ("WEB_SEARCH".equals(action)) {
                creationSource = "search";

                ImojiWebSearchFragment fragment = ImojiWebSearchFragment.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction
                        .add(R.id.container, fragment)
                        .commit();
            } else if ("TAKE_PHOTO".equals(action)) {
                creationSource = "camera";
                Intent i = new Intent();
                i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // The camera writes its image to this file. photoUri is kept so onPostResume
                    // can fall back to it, because a capture with EXTRA_OUTPUT set often returns
                    // no data URI.
                    photoUri = Uri.fromFile(MediaUtils.createImageFile());
                    i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(i, 101);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if ("CHOOSE_EXISITING".equals(action)) {
                creationSource = "gallery";

                Intent i = new Intent();
                i.setAction(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(i, 100);
            } else if ("PHOTO_FILE".equals(action)) {
                creationSource = "camera";

                Uri photoFileUri = (Uri) intent.getParcelableExtra("PHOTO_FILE_URI_BUNDLE_ARG_KEY");

                // When the intent carries no transformation extra, the editor gets NONE.
                ImojiEditorFragment.Transformation transformation = ImojiEditorFragment.Transformation.NONE;
                ImojiEditorFragment fragment = ImojiEditorFragment.newInstance(photoFileUri,
                        intent.hasExtra("TRANSFORMATION_BUNDLE_ARG_KEY") ? (ImojiEditorFragment.Transformation)
                                intent.getSerializableExtra("TRANSFORMATION_BUNDLE_ARG_KEY") : transformation);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction
                        .add(R.id.container, fragment)
                        .commit();

            } else {
                // Any other action value, including none, throws at creation.
                throw new IllegalStateException("No editor action specified");
            }
        } else {
            // groupId is read again from the intent above, so only these two values need the saved
            // bundle.
            creationSource = savedInstanceState.getString("CREATION_SOURCE_BUNDLE_ARG_KEY");
            photoUri = savedInstanceState.getParcelable("PHOTO_URI_BUNDLE_ARG_KEY");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes lead to the same pending result; any non-OK result, such as a
        // cancelled picker, closes the activity.
        if (requestCode == 101 || requestCode == 100) { //photo
            if (resultCode == RESULT_OK) {
                hasPendingResult = true;
                // A null here makes onPostResume use photoUri, the camera's output file.
                pendingResultUri = (data == null ? null : data.getData());
            } else {
                finish();
            }
        }
        // Passed on so that fragments which started activities for results still receive them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("CREATION_SOURCE_BUNDLE_ARG_KEY", creationSource);
        outState.putParcelable("PHOTO_URI_BUNDLE_ARG_KEY", photoUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putString("CREATION_SOURCE_BUNDLE_ARG_KEY", creationSource);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    // The editor is added here because fragment transactions are not allowed during onActivityResult.
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (hasPendingResult) {
            // For example, a gallery pick returns a content URI, which is used as is; a camera
            // capture returns no data, so the editor opens photoUri.
            ImojiEditorFragment fragment = ImojiEditorFragment.newInstance(pendingResultUri != null ? pendingResultUri : photoUri);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, fragment).commit();

            // Clearing both fields adds the editor once per result rather than on every later
            // resume.
            pendingResultUri = null;
            hasPendingResult = false;
        }
    }


    public String getCreationSource() {
        return creationSource;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here with no action; other items get the default handling.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    public void onActionBarButtonClick(View v) {
        if (v.getId() == R.id.bt_action_left) {
            // The event carries this activity so subscribers on the default EventBus can reach it.
            EventBus.getDefault().post(new LeftButtonClick(this));
        } else if (v.getId() == R.id.bt_action_right) {
            EventBus.getDefault().post(new RightButtonClick(this));
        } else {
            Log.w(TAG, "hmmm..why? wrong action btn click");
        }
    }

    public long getGroupId() {
        return groupId;
    }
}
