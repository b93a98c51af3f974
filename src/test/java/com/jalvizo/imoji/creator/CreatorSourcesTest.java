/*
 * Checks that the creator opens a photo in the editor from its two other sources, a web image
 * search and a gallery pick. Both tests reuse CreateImojiTest's helpers to sign in and open the
 * creator. Both end in expectPhotoInEditor, which waits for a red pixel in the editor.
 */
package com.jalvizo.imoji.creator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvizo.imoji.AppTestCase;
import com.jalvizo.imoji.ImojiCreatorActivity;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.util.MediaUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static com.jalvizo.imoji.creator.CreateImojiTest.idle;
import static com.jalvizo.imoji.creator.CreateImojiTest.isRed;
import static com.jalvizo.imoji.creator.CreateImojiTest.openCreator;
import static com.jalvizo.imoji.creator.CreateImojiTest.screenPixel;
import static com.jalvizo.imoji.creator.CreateImojiTest.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera tab's other sources: an image found on the web, a photo from the gallery. */
public class CreatorSourcesTest extends AppTestCase {

    @Test
    public void webImageSearchResultOpensInTheEditor() throws Exception {
        ActivityController<ImojiCreatorActivity> creator = openCreator(R.id.ib_search_web);
        EditText query = (EditText) creator.get().findViewById(R.id.et_searchbox);

        // An empty query is refused as the form shows it, and nothing is searched.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("TODO: Validate Failure", ShadowToast.getTextOfLatestToast());
        // Done is left to the editor, which hands its listener no key event.
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);

        query.setText("red ball");
        // With text entered, the search runs and the pager fills in; the wait ends once the first
        // iv_image has a drawable.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View pager = creator.get().findViewById(R.id.pager);
        waitRunning(new Callable<Boolean>() {
            public Boolean call() {
                ImageView result = (ImageView) pager.findViewById(R.id.iv_image);
                return result != null && result.getDrawable() != null;
            }
        });
        // Tapping the first result sends its image to the editor.
        pager.findViewById(R.id.iv_image).performClick();
        expectPhotoInEditor(creator.get());
    }

    @Test
    public void galleryPhotoOpensInTheEditor() throws Exception {
        ActivityController<ImojiCreatorActivity> creator = openCreator(R.id.ib_gallery_pick);
        // The gallery button starts an ACTION_GET_CONTENT request for a result, which the test
        // answers itself.
        Intent pick = shadowOf(creator.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // The gallery covers the creator, and hands back a photo.
        File photo = MediaUtils.createImageFile();
        writePhoto(photo);
        creator.pause().stop();
        shadowOf(creator.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // receiveResult comes before restart, so the result arrives before the creator resumes.
        creator.restart().start().resume();
        expectPhotoInEditor(creator.get());
    }

    private static void expectPhotoInEditor(ImojiCreatorActivity creator) throws Exception {
        // Idles first, so a pending fragment switch is committed before the editor is looked up.
        idle();
        final View editor = creator.findViewById(R.id.imoji_editor);
        assertTrue(editor != null);
        waitRunning(new Callable<Boolean>() {
            public Boolean call() {
                // Polls until the pixel in the editor's center column at row 179 is red.
                return isRed(screenPixel(editor, editor.getWidth() / 2, 179));
            }
        });
    }
}
