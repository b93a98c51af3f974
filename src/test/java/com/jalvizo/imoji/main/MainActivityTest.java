/*
 * Drives MainActivity as the demo user. startSignedIn logs in, stores the session's user and
 * groups, and builds the activity. Tests then act through the toolbar search box, the category
 * grid, the Favorites tab, or a touch on a result. Before asserting, they wait with AppTestCase's
 * waitFor, usually together with poolIdle. Search results are read from the search container's
 * RecyclerView: child 0 is the header, and imojiCells filters the later children down to real
 * imoji cells. Effects on the server, such as send counts and removed imojis and group entries,
 * are read from the test server's state.
 */
package com.jalvizo.imoji.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewConfiguration;
import java.time.Duration;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvizo.imoji.AppTestCase;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.explore.ShareFragment;
import com.jalvizo.imoji.fragments.explore.ShareSheetFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiCategoryV2;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.StartSessionResponse;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.StartSessionResponseHelper;
import com.jalvizo.imoji.widget.CustomEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as a signed-in user drives it: category grids, the toolbar search, the share
 * sheet and the favourites collection, against the API replacement.
 */
public class MainActivityTest extends AppTestCase {

    @Test
    public void categoryOpensItsImojis() throws Exception {
        MainActivity activity = startSignedIn().get();
        GridView categories = (GridView) activity.findViewById(R.id.gv_category);
        // More than three items means the categories have arrived; the lambda captures categories
        // directly since it is effectively final.
        waitFor(() -> categories.getAdapter() != null && categories.getCount() > 3);

        int box = -1;
        for (int i = 0; i < categories.getCount(); i++) {
            Object item = categories.getItemAtPosition(i);
            // Records the position whose category title is "box"; the click below passes that
            // position both as the position and as the row id.
            if (item instanceof ImojiCategoryV2 && "box".equals(((ImojiCategoryV2) item).title)) box = i;
        }
        categories.performItemClick(categories.getChildAt(box), box, box);

        RecyclerView results = waitForResults(activity, 1);
        // The header shows the query upper-cased: category "box" gives "BOX".
        assertEquals("BOX", header(results));
    }

    @Test
    public void searchShowsItsResults() throws Exception {
        MainActivity activity = startSignedIn().get();
        search(activity, "happy");

        // "happy" returns two imojis under the header "HAPPY".
        RecyclerView results = waitForResults(activity, 2);
        assertEquals("HAPPY", header(results));

        // The Favorites tab's own box asks for its first page as page 1.
        activity.findViewById(R.id.tab_favorites).performClick();
        // The Favorites tab has its own search box; waiting for it to exist and the pool to be
        // idle lets the tab finish loading before boxSearch types into it.
        waitFor(() -> activity.findViewById(R.id.et_searchbox) != null && poolIdle().call());
        assertEquals(Arrays.asList("seed-gold-diamond"), boxSearch(activity, "shiny"));
        // Ids come back in adapter order, so the expected order of the two results matters.
        assertEquals(Arrays.asList("seed-red-circle", "seed-gold-diamond"), boxSearch(activity, "happy"));
    }

    private static List<String> boxSearch(MainActivity activity, String query) throws Exception {
        CustomEditText box = (CustomEditText) activity.findViewById(R.id.et_searchbox);
        GridView grid = (GridView) activity.findViewById(R.id.gv_imoji);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The loading bar is found through the grid's parent, so it is the bar that belongs to
        // this grid.
        View loading = ((View) grid.getParent()).findViewById(R.id.pb_loading);
        // Hidden with GONE marks the search as finished; the pool must also be idle before the
        // grid's items are read.
        waitFor(() -> loading.getVisibility() == View.GONE && poolIdle().call());
        return imojiIds(grid);
    }

    @Test
    public void searchWithNoMatchShowsOnlyItsHeader() throws Exception {
        MainActivity activity = startSignedIn().get();
        search(activity, "zebra");

        RecyclerView results = waitForResults(activity, 0);
        // A query with no match still gets its upper-cased header.
        assertEquals("ZEBRA", header(results));
        View firstBar = activity.findViewById(R.id.search_container).findViewById(R.id.pb_loading);
        // Only the header row is in the adapter, so the count is exactly 1.
        assertEquals(1, results.getAdapter().getItemCount());
        // The first search page hides its bar with INVISIBLE, which keeps its space, once the
        // empty answer is in.
        assertEquals(View.INVISIBLE, firstBar.getVisibility());

        // A search the server refuses stops its progress bar too.
        SharedPreferenceManager.putString("a", "expired");
        search(activity, "happy");
        waitFor(() -> {
            View page = activity.getSupportFragmentManager().findFragmentById(R.id.search_container).getView();
            // A bar that is a different view from firstBar shows a new results page replaced the
            // old one; the wait ends when that page's bar is INVISIBLE after the refused request.
            return page != null && page.findViewById(R.id.pb_loading) != firstBar
                    && page.findViewById(R.id.pb_loading).getVisibility() == View.INVISIBLE && poolIdle().call();
        });
    }

    @Test
    public void pickedImojiOpensTheShareSheetAndGoesOutWithItsImage() throws Exception {
        MainActivity activity = startSignedIn().get();
        search(activity, "box");
        RecyclerView results = waitForResults(activity, 1);
        // The server's send count before the share, so the later wait can expect exactly one more.
        long sentBefore = server.getState().imojis.get("seed-blue-square").sendCount;

        touch(activity, imojiCells(results).get(0));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.share_container) instanceof ShareSheetFragment);
        ListView targets = (ListView) activity.findViewById(R.id.share_container).findViewById(R.id.lv_share);
        // Eight share targets and an idle pool mean the sheet's list is complete.
        waitFor(() -> targets.getCount() == 8 && poolIdle().call());

        int whatsapp = 3;
        // getView(3, null, targets) builds a fresh row for position 3 to read its label, without
        // depending on which rows are currently laid out.
        assertEquals("Whatsapp", ((TextView) targets.getAdapter().getView(whatsapp, null, targets).findViewById(R.id.tv_share_name)).getText().toString());
        targets.performItemClick(targets.getChildAt(whatsapp), whatsapp, whatsapp);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send intent is aimed at one app's package rather than left to a chooser.
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/png", sent.getType());
        File image = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared file is named after the imoji id: "seed-blue-square" gives
        // "imoji_seed-blue-square.png".
        assertEquals("imoji_seed-blue-square.png", image.getName());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decoding fills only the size fields; a positive width shows
        // the file holds a decodable image.
        BitmapFactory.decodeFile(image.getPath(), size);
        assertTrue(size.outWidth > 0);
        waitFor(() -> server.getState().imojis.get("seed-blue-square").sendCount == sentBefore + 1);
        // The sheet removes itself once the share has gone out.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.share_container) == null);
    }

    @Test
    public void replyToMessengerHandsBackALetterboxedPng() throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean("com.facebook.orca.extra.IS_REPLY", true);
        Bundle appLink = new Bundle();
        // Nests the reply flag in an "extras" bundle inside the app-link bundle, the shape the
        // activity is started with when it is asked for a reply.
        appLink.putBundle("extras", extras);
        MainActivity activity = startSignedIn(new Intent().putExtra("al_applink_data", appLink)).get();
        search(activity, "box");
        RecyclerView results = waitForResults(activity, 1);

        touch(activity, imojiCells(results).get(0));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.share_container) instanceof ShareFragment);
        // Finds the button by its label through findText.
        findText(activity.findViewById(R.id.share_container), "Send with Messenger").performClick();
        // The reply hands its image back by finishing with a result, so the wait ends once the
        // activity is finishing.
        waitFor(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("content", result.getData().getScheme());
        // The result is a content URI served by the app's file provider authority, read back below
        // through the content resolver.
        assertEquals("com.jalvizo.fbmessenger.fileprovider", result.getData().getAuthority());
        BitmapFactory.Options png = new BitmapFactory.Options();
        png.inJustDecodeBounds = true;
        // try-with-resources closes the provider's stream even if decoding throws.
        try (InputStream in = activity.getContentResolver().openInputStream(result.getData())) {
            BitmapFactory.decodeStream(in, null, png);
        }
        assertEquals("image/png", png.outMimeType);
        // Width over height must be 16:9 to within 0.01, e.g. 1600×900 gives 1.777; the image is
        // letterboxed to that shape.
        assertEquals(16f / 9f, png.outWidth / (float) png.outHeight, 0.01f);
    }

    @Test
    public void favouriteIsRemovedFromTheCollectionAndTheServer() throws Exception {
        logIn("demo", "demo1234");
        // A favourite is the user's copy of another imoji, as saving one from the share sheet makes it.
        Imoji copy = new Imoji(new ArrayList<String>());
        copy.setParentImojiId("seed-purple-ring");
        copy.imojiGroup = new ImojiGroup();
        copy.imojiGroup.id = "group-demo-downloaded";
        // Creates the favourite on the server as the user's copy of another imoji in the group
        // "group-demo-downloaded", keeping the new id to find its cell.
        String favourite = ImojiApi.createImoji(copy).imojiId;

        MainActivity activity = startSignedIn().get();
        activity.findViewById(R.id.tab_favorites).performClick();
        waitFor(() -> {
            GridView g = (GridView) activity.findViewById(R.id.gv_imoji);
            // Waits until the collection's grid shows three imojis and the pool is idle, so the
            // new copy is among them.
            return g != null && g.getAdapter() != null && imojiIds(g).size() == 3 && poolIdle().call();
        });
        GridView collection = (GridView) activity.findViewById(R.id.gv_imoji);
        View cell = null;
        for (int i = 0; i < collection.getChildCount(); i++) {
            // Child i is the view for adapter position getFirstVisiblePosition() + i; only
            // laid-out cells can be pressed, so only those are searched.
            Object item = collection.getItemAtPosition(collection.getFirstVisiblePosition() + i);
            if (item instanceof Imoji && favourite.equals(((Imoji) item).getImojiId())) cell = collection.getChildAt(i);
        }

        // long press, then Done in the selection bar
        longPress(collection, cell);
        // "Done" is searched through the whole window, since the selection bar is not inside the
        // grid.
        View done = findText(activity.getWindow().getDecorView(), "Done");
        done.performClick();

        waitFor(() -> imojiIds(collection).size() == 2 && poolIdle().call());
        assertFalse(imojiIds(collection).contains(favourite));
        assertNull(server.getState().imojis.get(favourite));
        // The copy is gone from the grid, from the server's imojis, and from its group's id list.
        assertFalse(server.getState().groups.get("group-demo-downloaded").imojiIds.contains(favourite));
    }

    private static List<String> imojiIds(GridView grid) {
        List<String> ids = new ArrayList<>();
        // Walks every adapter item, not only laid-out children, and skips any item that is not an
        // Imoji.
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            if (item instanceof Imoji) ids.add(((Imoji) item).getImojiId());
        }
        return ids;
    }

    private static View findText(View view, String text) {
        // Depth-first, returning the first match in child order or null; contentEquals compares
        // characters, so styled text with the same characters still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Signs in as LoginFragment does (token, session, user and groups stored), then opens the main screen. */
    private ActivityController<MainActivity> startSignedIn() throws Exception {
        return startSignedIn(new Intent());
    }

    private ActivityController<MainActivity> startSignedIn(Intent intent) throws Exception {
        // Stores the token, the started session's user and its groups before the activity is
        // built, so it starts signed in with groups already saved.
        logIn("demo", "demo1234");
        StartSessionResponse session = startSession();
        StartSessionResponseHelper.storeUser(session);
        StartSessionResponseHelper.saveGroups(session);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Types the query into the toolbar's search box and presses the keyboard's search key. */
    private static void search(MainActivity activity, String query) {
        CustomEditText box = (CustomEditText) activity.findViewById(R.id.et_search);
        // Focuses the box before typing, as a user tapping into it would.
        box.requestFocus();
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The search results grid, once the server's answer is on it with the given number of imojis. */
    private static RecyclerView waitForResults(MainActivity activity, int imojis) throws Exception {
        View container = activity.findViewById(R.id.search_container);
        waitFor(() -> {
            RecyclerView grid = (RecyclerView) container.findViewById(R.id.rv_grid);
            // Waits for the exact number of imoji cells, not just any cells, together with an idle
            // pool, so the answer is fully drawn.
            return grid != null && grid.getChildCount() > 0 && imojiCells(grid).size() == imojis && poolIdle().call();
        });
        // Looks the grid up again because the lambda's local does not survive the wait; the
        // assertion repeats the count for a clear failure message.
        RecyclerView grid = (RecyclerView) container.findViewById(R.id.rv_grid);
        assertEquals(imojis, imojiCells(grid).size());
        return grid;
    }

    private static String header(RecyclerView grid) {
        // Child 0 is the header row, whose title view holds the query or category name.
        return ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * The cells that hold an imoji (loading or drawn): not the header, nor the empty cells that fill
     * the last row, which hold an image without a bitmap.
     */
    private static List<View> imojiCells(RecyclerView grid) {
        List<View> cells = new ArrayList<>();
        // Starts at 1 to skip the header; e.g. a header, three image cells and one filler cell
        // whose bitmap is null give three cells.
        for (int i = 1; i < grid.getChildCount(); i++) {
            ImageView image = (ImageView) grid.getChildAt(i).findViewById(R.id.iv_imoji);
            Drawable drawn = image == null ? null : image.getDrawable();
            boolean empty = drawn instanceof BitmapDrawable && ((BitmapDrawable) drawn).getBitmap() == null;
            if (image != null && !empty) cells.add(grid.getChildAt(i));
        }
        return cells;
    }

    private static void longPress(ViewGroup parent, View child) {
        // The child's centre in the parent's coordinates, where dispatchTouchEvent expects them.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling for twice the long-press timeout lets the pending long-press check fire before
        // the finger lifts; the UP reuses the DOWN's down time, so it ends the same gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        parent.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

}
