/*
 * Camera capture screen: it builds a CameraManager around the injected preview holder in
 * onViewCreated, restarts it on each resume and pauses it on pause. A capture, a web-search tap or
 * a gallery tap starts ImojiCreatorActivity with an action string and the download group id, plus
 * the saved file URI for a capture. The cancel button removes this fragment instead. CameraManager
 * reports a finished capture through onPhotoTaken, and EventBus delivers page-selection events
 * through onEvent.
 */
package com.jalvizo.imoji.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.activeandroid.util.Log;
import com.jalvizo.imoji.ImojiCreatorActivity;
import com.jalvizo.imoji.camera.CameraManager;
import com.jalvizo.imoji.camera.CameraPreviewHolder;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.imoji.ImojiEditorFragment;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.util.MediaUtils;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;

public class CameraFragment extends BaseFragment implements CameraManager.OnCameraEventListener {
    public static final String TAG = CameraFragment.class.getSimpleName();

    private static final String LOG_TAG = CameraFragment.class.getSimpleName();

    CameraPreviewHolder previewHolder;

    ImageButton takePhotoButton;

    ImageButton rotateButton;

    ImageButton searchWebButton;

    ImageButton galleryPickButton;

    ImageButton cancelButton;

    /**
     * Created in onViewCreated; onResume, onPause and the button handlers all dereference it, so
     * they rely on the view having been created first.
     */
    CameraManager cameraManager;

    public CameraFragment() {

    }

    public static CameraFragment newInstance() {
        CameraFragment ret = new CameraFragment();
        // An empty bundle is attached, so getArguments is non-null for instances made here.
        ret.setArguments(new Bundle());
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.cameraManager = new CameraManager(getActivity(), previewHolder, this);
        this.cameraManager.setMediaScanEnabled(false);

        takePhotoButton.setBackgroundDrawable(Utils.createCircleButtonDrawable());
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a capture in progress does nothing. If takePicture throws, the
                // stack trace is printed and an alert is shown only while the fragment is resumed.
                if (!cameraManager.isCapturing()) {
                    try {
                        cameraManager.takePicture();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (isResumed()) {
                            Crouton.makeText(getActivity(), getString(R.string.error_taking_photo), Style.ALERT).show();
                        }
                    }
                }
            }
        });

        rotateButton.setImageDrawable(Utils.createPressedDrawable(R.drawable.create_imoji_flipcam, Color.WHITE));
        searchWebButton.setImageDrawable(Utils.createPressedDrawable(R.drawable.create_imoji_search, Color.WHITE));
        cancelButton.setImageDrawable(Utils.createPressedDrawable(R.drawable.create_imoji_cancel, Color.WHITE));

        // When a recent gallery image is found, the gallery button shows it as a 44dp
        // center-cropped thumbnail; otherwise it keeps its layout image.
        File f = MediaUtils.getLastGalleryImageFile(Utils.getContext());
        if (f != null) {
            Picasso.with(getActivity()).load(f).resize(Utils.getDimenPixelSize(R.dimen.dim_44dp), Utils.getDimenPixelSize(R.dimen.dim_44dp)).centerCrop().into(galleryPickButton);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.cameraManager.stop();
        this.cameraManager.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        this.cameraManager.pause();
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	@Override
	public String getLogTag() {
		return null;
	}

    /**
     * Reacts only when the selected page is this fragment. Below API 16 it sets the window
     * fullscreen flag, and nothing in this class clears it again.
     */
    public void onEvent(Events.OnMainActivityPageSelected event) {
        if (event.fragment == this) {
            Log.d(LOG_TAG, "camera selected");
            if (Build.VERSION.SDK_INT < 16) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onPhotoTaken() {
        // Both branches below need getActivity(), so a callback that arrives while the fragment is
        // not attached returns early.
        if (!isAdded()) return;

        File f = this.cameraManager.getSavedFile();
        if (f == null) {
            Crouton.makeText(getActivity(), getString(R.string.there_was_a_problem_saving_picture_to_file), new Style.Builder(Style.ALERT).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build()).show();
        } else {
            Intent intent = new Intent();

            // Front-camera captures carry a FLIP_90 transformation for the editor; back-camera
            // captures add none.
            if (this.cameraManager.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                intent.putExtra("TRANSFORMATION_BUNDLE_ARG_KEY", ImojiEditorFragment.Transformation.FLIP_90);
            }

            intent.putExtra("PHOTO_FILE_URI_BUNDLE_ARG_KEY", Uri.fromFile(f));
            intent.putExtra("ACTION_BUNDLE_ARG_KEY", "PHOTO_FILE");
            intent.putExtra("IMOJI_GROUP_ID_BUNDLE_ARG_KEY", ImojiGroup.getDownloadGroup().getId());
            intent.setClass(getActivity(), ImojiCreatorActivity.class);
            // The activity starts the request, so the result arrives in the activity's
            // onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, 1000);
        }
    }

    /**
     * Search-web and gallery clicks share one intent carrying the download group id and differ
     * only in the action extra. Cancel returns before anything is started and removes this
     * fragment only while it is resumed.
     */
    public void onImageButtonClick(View view) {
        Intent i = new Intent();
        i.setClass(getActivity(), ImojiCreatorActivity.class);
        i.putExtra("IMOJI_GROUP_ID_BUNDLE_ARG_KEY", ImojiGroup.getDownloadGroup().getId());
        switch (view.getId()) {
            case R.id.ib_search_web:
                i.putExtra("ACTION_BUNDLE_ARG_KEY", "WEB_SEARCH");
                break;
            case R.id.ib_gallery_pick:
                i.putExtra("ACTION_BUNDLE_ARG_KEY", "CHOOSE_EXISITING");
                break;
            case R.id.ib_cancel:
                if (isResumed()) {
                    getFragmentManager().beginTransaction().remove(this).commit();
                }
                return;
        }
        getActivity().startActivityForResult(i, 1000);
    }

    public void rotateCamera() {
        this.cameraManager.switchCamera();
    }
}
