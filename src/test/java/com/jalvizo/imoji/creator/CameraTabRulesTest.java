/*
 * Covers the camera tab's branches outside the main creation path, reusing CreateImojiTest's
 * helpers to sign in and open the tab or the creator. Cameras are registered on ShadowCamera
 * before the tab opens, so the front-camera test sees two cameras and the no-camera test sees
 * none. The gallery test sends a cancelled result back to the creator.
 */
package com.jalvizo.imoji.creator;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.jalvizo.imoji.AppTestCase;
import com.jalvizo.imoji.ImojiCreatorActivity;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.imoji.ImojiEditorFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;

import static com.jalvizo.imoji.creator.CreateImojiTest.idle;
import static com.jalvizo.imoji.creator.CreateImojiTest.openCameraTab;
import static com.jalvizo.imoji.creator.CreateImojiTest.openCreator;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera tab's branches: the front camera, no camera at all, a gallery left without a pick. */
public class CameraTabRulesTest extends AppTestCase {

    @Test
    public void frontCameraPhotoIsFlippedInTheEditor() throws Exception {
        // Camera 0 faces back and camera 1 faces front, so one tap on rotate must open camera 1.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        MainActivity main = openCameraTab().get();
        main.findViewById(R.id.ib_rotate).performClick();
        idle(); // ButterKnife takes clicks again once the main looper has run
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        main.findViewById(R.id.ib_take_photo).performClick();
        // The shutter starts the creator for a result. A photo from the front camera must carry
        // FLIP_90 in the transformation extra.
        Intent creator = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ImojiEditorFragment.Transformation.FLIP_90, creator.getSerializableExtra("TRANSFORMATION_BUNDLE_ARG_KEY"));
    }

    @Test
    public void withoutCameraTheShutterShowsAnError() throws Exception {
        MainActivity main = openCameraTab().get();
        main.findViewById(R.id.ib_take_photo).performClick();
        idle();
        // With no camera registered, the shutter starts nothing and the error text appears
        // somewhere in the window.
        assertNull(shadowOf(main).getNextStartedActivity());
        ArrayList<View> shown = new ArrayList<View>();
        main.getWindow().getDecorView().findViewsWithText(shown, main.getString(R.string.error_taking_photo), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());
    }

    @Test
    public void galleryLeftWithoutPickClosesTheCreator() throws Exception {
        ActivityController<ImojiCreatorActivity> creator = openCreator(R.id.ib_gallery_pick);
        Intent pick = shadowOf(creator.get()).getNextStartedActivityForResult().intent;
        // The creator is stopped while the gallery covers it, then gets RESULT_CANCELED with no
        // data, which must make it finish.
        creator.pause().stop();
        shadowOf(creator.get()).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(creator.get().isFinishing());
    }

    /**
     * Registers a camera with the given id and facing on ShadowCamera, where the camera code looks
     * it up.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }
}
