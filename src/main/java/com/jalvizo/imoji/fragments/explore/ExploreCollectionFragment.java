/*
 * Shows one imoji group as a three-column grid, with a non-selectable title header and a camera
 * shortcut image; the group is chosen by a database id passed in the arguments. Loading starts in
 * onActivityCreated. A background task reads the group, puts its imojis into the shared imojis
 * list with the newest-updated first, then posts a group-loaded event whose main-thread handler
 * builds the adapter or shows the splash. Events for created, registered, synced or recent imojis
 * re-read the list and rebuild the adapter through the handler. A modal multi-choice mode lets the
 * user save the selected imojis, or detach them from the group and delete them through the API,
 * after which the grid is rebuilt.
 */
package com.jalvizo.imoji.fragments.explore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

public class ExploreCollectionFragment extends BaseExploreItemFragment {
    public static final String SIMPLE_CLASS_NAME = ExploreCollectionFragment.class.getSimpleName();
    static final String logTag = ExploreCollectionFragment.class.getSimpleName();

    ImageView startCollectionImage;
    View collectionSplash;
    View recentsSplash;
    private AbsListView.MultiChoiceModeListener multiChoiceListener;
    /**
     * Written by the background load task and read by updateImojiList from event threads; volatile
     * makes the latest group visible across threads.
     */
    volatile ImojiGroup imojiGroup;
    /**
     * Read from the arguments in onViewCreated. It is compared with the download and recents
     * groups' ids to pick the header and splash, and with event group ids to filter refreshes.
     */
    long groupDbId;
    /**
     * Stays null until the first load completes, and is replaced by a new adapter on every refresh
     * instead of being updated in place. onViewCreated and loadImojis use its state to decide
     * whether to show the loading bar.
     */
    ImojiAdapter imojiAdapter;

    /**
     * Puts the group id and click action into the arguments bundle, so they survive fragment
     * re-creation. onCreate and onViewCreated read them back with these same keys.
     */
    public static ExploreCollectionFragment newInstance(long groupDbId, ClickAction clickAction) {
        ExploreCollectionFragment fragment = new ExploreCollectionFragment();
        Bundle args = new Bundle();
        args.putLong("IMOJI_GROUP_DB_ID_BUNDLE_ARG_KEY", groupDbId);
        args.putSerializable("CLICK_ACTION_BUNDLE_ARG_KEY", clickAction);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was built through newInstance.
        clickAction = (ClickAction) getArguments().getSerializable("CLICK_ACTION_BUNDLE_ARG_KEY");
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore_collection, container, false);
        // Binds the start image, both splash views and the base fragment's views; onViewCreated
        // uses them right after.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loading bar is shown only when no adapter is held yet; an adapter kept from an
        // earlier view means the data is already there.
        if(imojiAdapter == null) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        groupDbId = getArguments().getLong("IMOJI_GROUP_DB_ID_BUNDLE_ARG_KEY");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = inflater.inflate(R.layout.grid_header_layout, imojiGrid, false);
        // The download group gets the collection title; every other id, including recents, gets
        // the recents title.
        if(groupDbId == ImojiGroup.getDownloadGroup().getId()) {
            CustomTextView headerTv = ButterKnife.findById(headerView, R.id.tv_title);
            headerTv.setText(getString(R.string.collection_caps));
            // Added with isSelectable false, so the header cannot be clicked or checked like an
            // imoji cell.
            imojiGrid.addHeaderView(headerView, null, false);
        } else {
            CustomTextView headerTv = ButterKnife.findById(headerView, R.id.tv_title);
            headerTv.setText(getString(R.string.recents_caps));
            imojiGrid.addHeaderView(headerView, null, false);
        }

        // The cast assumes the host activity is MainActivity.
        startCollectionImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.showCameraFragment();
            }
        });

        // When a search is cancelled, the grid goes back to this fragment's adapter, which is
        // still null if no load has finished.
        searchCancelledListener = new OnSearchCancelled() {
            @Override public void onSearchCancelled() {
                imojiGrid.setAdapter(imojiAdapter);
                Log.d(getLogTag(), "setting adapter");
            }
        };
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views are bound, so loadImojis can use loadingBar. On a re-created view
        // whose adapter is non-empty, it refreshes instead of doing a full reload.
        loadImojis();
    }

    /**
     * After the base class shows the splash, hides the variant that does not match this group:
     * recents hides the collection splash and the download group hides the recents splash. Any
     * other id leaves both visible.
     */
    @Override protected void showSplash() {
        super.showSplash();
        if(groupDbId == ImojiGroup.getRecentsGroup().getId()) {
            collectionSplash.setVisibility(View.GONE);
        } else if(groupDbId == ImojiGroup.getDownloadGroup().getId()) {
            recentsSplash.setVisibility(View.GONE);
        }
    }

    @Override protected void hideSplash() {
        super.hideSplash();
    }

    /**
     * A missing or empty adapter triggers the full background load; a non-empty one only needs
     * refreshGroup to re-read the list and rebuild.
     */
    private void loadImojis() {
        if(imojiAdapter == null || imojiAdapter.isEmpty()) {
            loadingBar.setVisibility(View.VISIBLE);
            // Run on the thread pool executor, so the task does not queue behind other AsyncTasks
            // on the default serial executor.
            new AsyncTask<Void, Void, Void>() { // load asynchronously
                @Override protected Void doInBackground(Void... voids) {
                    // executeSingle yields null when no row has this id. updateImojiList then
                    // leaves imojis unchanged, and the loaded-event handler shows the splash if
                    // imojis is null or empty.
                    imojiGroup = new Select()
                            .from(ImojiGroup.class)
                            .where("Id=?", groupDbId)
                            .executeSingle();

                    Log.d(logTag, "group is " + imojiGroup);

                    updateImojiList();

                    return null;
                }

                @Override protected void onPostExecute(Void aVoid) {
                    // event posted on the main thread
                    EventBus.getDefault().post(new Events.OnImojiGroupLoadedEvent() {});
                    // The fragment may have detached during the background work, so the loading
                    // bar is touched only while attached.
                    if(isAdded()) {
                        loadingBar.setVisibility(View.GONE);
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            refreshGroup();
        }
    }

    /**
     * Replaces imojis with the group's imojis ordered by updated_at descending, so the most
     * recently updated come first. With no group loaded, the previous list stays. It is called
     * from the load task and from refreshGroup, on whatever thread those run.
     */
    final void updateImojiList() {
        if(imojiGroup!=null) {
            imojis = imojiGroup.getImojis("updated_at DESC");
        }
    }

    @Override protected void onFragmentReady() {
        // With CHOICE_MODE_MULTIPLE_MODAL, a long press starts this action mode. Its subtitle
        // counts the checked cells, and its menu saves or removes the selection.
        multiChoiceListener = new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, final int position, final long id, final boolean checked) {
                // Only the subtitle count changes per check; the selected items are gathered when
                // an action is clicked.
                updateSubtitle(mode);
            }

            @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.selection_menu, menu);
                mode.setTitle(getString(R.string.select_imojis));
                updateSubtitle(mode);
                return true;
            }

            @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // false tells the framework the menu needs no update.
                return false;
            }

            @Override public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
                SparseBooleanArray checked = imojiGrid.getCheckedItemPositions();
                final Set<Imoji> selectedImojis = new HashSet<>();
                // getCheckedItemPositions can hold entries that were unchecked again, so each
                // value is tested. A checked padding cell (null item) is unchecked and left out,
                // so only real imojis reach save or remove.
                for(int i=0; i<checked.size(); i++) {
                    int position = checked.keyAt(i);
                    if(checked.valueAt(i)) {
                        if(imojiGrid.getItemAtPosition(position) == null) {
                            imojiGrid.setItemChecked(position, false);
                        } else {
                            selectedImojis.add((Imoji) imojiGrid.getItemAtPosition(position));
                        }
                    }
                }

                // The mode is passed on to the gallery helper and is not finished here.
                if(item.getItemId() == R.id.action_save) {
                    saveImojisToGallery(mode, selectedImojis);
                } else if(item.getItemId() == R.id.action_done) {
                    // With nothing real selected, for example when only padding cells were
                    // checked, Done just closes the mode.
                    if(selectedImojis.size()==0) {
                        Log.d(logTag, "nothing selected finishing");
                        mode.finish();
                    } else {
                        Log.d(logTag, "removing: " + selectedImojis.size());
                        // Removal runs on the thread pool. First, in one database transaction,
                        // each selected imoji is detached from its group by nulling imojiGroup and
                        // saving it. Then each is deleted through the API, and on the main thread
                        // the grid is rebuilt without them.
                        new AsyncTask<Set<Imoji>, Void, Set<Imoji>>(){
                            @Override protected Set<Imoji> doInBackground(Set<Imoji>... imojiSet) {
                                final Set<Imoji> imojis = imojiSet[0];
                                ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction(){
                                    @Override public void run() {
                                        // All saves share one transaction. If a save throws,
                                        // setTransactionSuccessful is skipped and endTransaction
                                        // rolls back, so every imoji stays in the group.
                                        ActiveAndroid.beginTransaction();
                                        try {
                                            for (Imoji imoji : imojis) {
                                                imoji.imojiGroup = null;
                                                imoji.save();
                                            }

                                            ActiveAndroid.setTransactionSuccessful();
                                        } finally {
                                            ActiveAndroid.endTransaction();
                                        }
                                    }
                                });

                                // The API deletes run only after the local change is committed,
                                // one call per imoji.
                                for(Imoji imoji : imojis) {
                                    if(imoji!=null) {
                                        Log.d(logTag, "removing: " + imoji.getImojiId());
                                        ImojiApi.deleteImoji(imoji.getImojiId());
                                    }
                                }

                                return imojis;
                            }

                            @Override protected void onPostExecute(Set<Imoji> imojis) {
                                onImojisDeleted(imojis);
                            }

                            // Runs only while attached. It removes each deleted imoji, then copies
                            // the remaining non-null items, dropping the padding so the new
                            // adapter can pad again. Example: 5 imojis plus 1 padding, delete 2,
                            // leaves 3 real items, and the new adapter adds no padding.
                            protected void onImojisDeleted(Set<Imoji> imojis) {
                                if(isAdded()) {
                                    for(Imoji imoji : imojis) {
                                        imojiAdapter.remove(imoji);
                                    }

                                    List<Imoji> newList = new ArrayList<>();
                                    for(int i=0; i<imojiAdapter.getCount(); i++) {
                                        if (imojiAdapter.getItem(i) != null) {
                                            newList.add(imojiAdapter.getItem(i));
                                        }
                                    }

                                    // An empty result shows the splash and clears the adapter. If
                                    // splashLayout is null, the else branch installs an empty
                                    // adapter instead.
                                    if(newList.isEmpty() && splashLayout!=null) {
                                        showSplash();
                                        imojiAdapter.clear();
                                    } else {
                                        imojiAdapter = new ImojiAdapter(ExploreCollectionFragment.this, getActivity(), R.layout.imoji_item_layout, -1, newList);
                                        imojiGrid.setAdapter(imojiAdapter);
                                        imojiAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedImojis);

                        // The mode closes at once, before removal finishes; the grid updates when
                        // the task's onPostExecute runs.
                        mode.finish();
                    }
                }

                // Returns true for every click, including ids matching neither menu item.
                return true;
            }

            @Override public void onDestroyActionMode(ActionMode mode) {}

            private void updateSubtitle(ActionMode mode) {
                // The count includes checked padding cells, because they are only unchecked when
                // an action is clicked.
                final int checkedCount = imojiGrid.getCheckedItemCount();
                mode.setSubtitle(getResources().getQuantityString(R.plurals.imojis_selected,
                        checkedCount, checkedCount));
            }
        };

        configureItemClick();
        imojiGrid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        imojiGrid.setMultiChoiceModeListener(multiChoiceListener);
    }

    /**
     * Handles the event posted by the load task. It builds the adapter from imojis when there is
     * at least one; otherwise it shows the splash. Both branches need the fragment attached,
     * because the event is posted even after detach.
     */
    public void onEventMainThread(Events.OnImojiGroupLoadedEvent event) {
        // check for fragment that is still attached.
        if(isAdded() && imojiGrid!=null && imojis!=null && imojis.size() > 0) {
            imojiAdapter = new ImojiAdapter(this, getActivity(), R.layout.imoji_item_layout,
                    -1, imojis);
            imojiGrid.setAdapter(imojiAdapter);
        } else if(isAdded()) {
            showSplash();
        }
    }

    /**
     * Each of these events means the group's contents may have changed, so the list is re-read and
     * the grid rebuilt.
     */
    public void onEvent(Events.ImojiEvent.ImojiRegistered event) {
        refreshGroup();
    }

    public void onEvent(Events.ImojiEvent.OnImojiCreatedEvent event) {
        Log.d(logTag, "reloading imojis");
        refreshGroup();
    }

    public void onEvent(Events.ImojiTab.ImojiAddedToRecents event) {
        refreshGroup();
    }

    public void onEvent(Events.ImojiEvent.SavedFromMessage event) {
        refreshGroup();
    }

    public void onEvent(Events.ImojiEvent.ImojiSynced event) {
        Log.d(logTag, "imoji group id: " + event.imoji.imojiGroup.getId() + " collection group id: " + groupDbId);
        // Requires the synced imoji to have a group. getId returns a boxed Long, so equals
        // compares it with the autoboxed groupDbId by value, and only this fragment's group
        // triggers a refresh.
        if(event.imoji.imojiGroup.getId().equals(groupDbId)) {
            refreshGroup();
        }
    }

    public void onEvent(Events.OnImojiGroupSynchedEvent event) {
        if(event.groupId == groupDbId) {
            refreshGroup();
        }
    }

    /**
     * Re-reads imojis on the calling thread, which may be an event thread, then posts the view
     * work through handler. A null or empty list changes nothing, so the splash or old grid stays
     * as it is.
     */
    private void refreshGroup() {
        Log.d(logTag, "refresh group");
        updateImojiList();
        handler.post(new Runnable() {
            @Override public void run() {
                // Checked inside the runnable, because the fragment may detach between posting and
                // running.
                if(isAdded() && imojis!=null && imojis.size() > 0) {
                    imojiAdapter = new ImojiAdapter(ExploreCollectionFragment.this, getActivity(),
                            R.layout.imoji_item_layout, -1, imojis);
                    Log.d(logTag, "imoji size: " + imojiAdapter.getCount());
                    imojiGrid.setAdapter(imojiAdapter);
                    imojiAdapter.notifyDataSetChanged();
                    hideSplash();
                }
            }
        });
    }

    @Override protected String getLogTag() {
        return logTag;
    }

    /**
     * Array adapter for the three-column grid. It sizes each cell to a square of the fragment's
     * item size, colours checked, selected and activated cells with the saved profile colour, and
     * hides the outer dividers. Each thumbnail is loaded with a white outline, using the local
     * file first and the URL otherwise.
     */
    static class ImojiAdapter extends ArrayAdapter<Imoji> {
        private final int gridSize;
        private LayoutInflater inflater;
        final ExploreCollectionFragment fragment;

        public ImojiAdapter(ExploreCollectionFragment collectionFragment, Context context, int resource,
                            int textViewResourceId, List<Imoji> objects) {
            super(context, resource, textViewResourceId, objects);
            this.fragment = collectionFragment;
            gridSize = fragment.getItemSize();
            Log.d(logTag, "grid size: " + gridSize);
            inflater = LayoutInflater.from(context);
            // pad the list with empty cells so the last row is full
            int numToAdd = objects.size() % 3 != 0 ? 3 - (objects.size()%3) : 0;
            Log.d(logTag, "num items: " + objects.size() + " need to add: " + numToAdd);
            for(int i=0; i<numToAdd ; i++) {
                objects.add(null);
            }
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New cells are inflated, made gridSize square and tagged with their holder. Recycled
            // cells reuse the tagged holder and keep the size they were given.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.explore_trending_item_layout, parent, false);
                holder = new ViewHolder(convertView);
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                params.width = gridSize;
                params.height = gridSize;
                convertView.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The background is rebuilt on every bind, so a changed profile colour also reaches
            // recycled cells. The same colour serves the checked, selected and activated states.
            int profileColor = ProfileUtils.getSavedProfileColor();

            // setBackground exists only from Jelly Bean, so older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                convertView.setBackground(Utils.createStateListDrawable(new int[]{
                                android.R.attr.state_checked,
                                android.R.attr.state_selected,
                                android.R.attr.state_activated},
                        new int[]{profileColor, profileColor, profileColor}));
            } else {
                //noinspection deprecation
                convertView.setBackgroundDrawable(Utils.createStateListDrawable(new int[]{
                                android.R.attr.state_checked,
                                android.R.attr.state_selected,
                                android.R.attr.state_activated},
                        new int[]{profileColor, profileColor, profileColor}));
            }

            updateDividers(holder, position);

            final Imoji item = getItem(position);
            // Padding cells have no item and start no image load.
            if(item!=null) {
                if(item.localThumbFilename!=null) {
                    final String localThumbFilename = item.localThumbFilename;
                    Picasso.with(getContext())
                            .load(new File(localThumbFilename))
                            .transform(new Transformation() {
                                @Override public Bitmap transform(Bitmap bitmap) {
                                    Bitmap overlayedBitmap = new ImojiOutline(getContext(), bitmap, Color.WHITE).createOutline();
                                    bitmap.recycle();
                                    return overlayedBitmap;
                                }

                                @Override public String key() {
                                    return "outline_" + Color.WHITE;
                                }
                            })
                            .into(holder.imojiImage, new Callback() {
                                @Override public void onSuccess() {
                                }

                                // On failure it only logs whether the stored thumb file, and the
                                // thumb files named after the imoji id and the parent id, exist on
                                // disk.
                                @Override public void onError() {
                                    Log.d(logTag, "failed to load " + item.localThumbFilename);
                                    if(new File(item.localThumbFilename).exists()) {
                                        Log.d(logTag, "file exists");
                                    } else {
                                        Log.d(logTag, "file doesn't exist");
                                    }
                                    if(new File(ImojiImageService.getThumbFilename(item.getAnImojiId())).exists()) {
                                        Log.d(logTag, "file with imoji id exists");
                                    } else {
                                        Log.d(logTag, "file with imoji id doesn't exist");
                                    }
                                    if(new File(ImojiImageService.getThumbFilename(item.getParentImojiId())).exists()) {
                                        Log.d(logTag, "file with parent imoji id exists");
                                    } else {
                                        Log.d(logTag, "file with parent id doesn't exist");
                                    }
                                }
                            });
                } else if(item.thumbImageUrl!=null){
                    Log.d(logTag, "imoji loaded from url: " + item.thumbImageUrl);
                    Picasso.with(getContext())
                            .load(item.thumbImageUrl)
                            .transform(new Transformation() {
                                @Override public Bitmap transform(Bitmap bitmap) {
                                    Bitmap overlayedBitmap = new ImojiOutline(getContext(), bitmap, Color.WHITE).createOutline();
                                    bitmap.recycle();
                                    return overlayedBitmap;
                                }

                                @Override public String key() {
                                    return "outline_" + Color.WHITE;
                                }
                            })
                            .into(holder.imojiImage);
                } else {
                    // With neither a local file nor a URL, any pending load into this recycled
                    // view is cancelled so a late result cannot fill it, and the image is cleared.
                    Log.w(logTag, "hmmm..image not downloaded?");
                    Picasso.with(getContext()).cancelRequest(holder.imojiImage);
                    holder.imojiImage.setImageDrawable(null);
                }
            }

            return convertView;
        }

        /**
         * Starts with all four dividers visible, then hides the outer edges: left in the first
         * column, right in the third, top in the first row and bottom in the last three positions.
         * Example: position 5 gives (5+1) % 3 = 0, the third column, so its right divider is
         * hidden; with 9 cells it is also in the middle row and keeps its top and bottom.
         */
        private void updateDividers(ViewHolder holder, int position) {
            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.rightDivider.setVisibility(View.VISIBLE);
            holder.leftDivider.setVisibility(View.VISIBLE);

            switch((position + 1) % 3) {
                case 0:
                    holder.rightDivider.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    holder.leftDivider.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                default:
                    break;
            }

            switch(position) {
                case 0:
                case 1:
                case 2:
                    holder.topDivider.setVisibility(View.INVISIBLE);
                    break;
                default:
            }

            int count = getCount();
            // Constructor padding makes the count a multiple of three, so the last three positions
            // form exactly the last row.
            if(position == count - 1 || position == count - 2 || position == count -  3) {
                holder.bottomDivider.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Holds one cell's image and divider views. They are bound once when the cell is inflated,
     * then reused through the view's tag.
     */
    static class ViewHolder {
        ImageView imojiImage;
        View topDivider;
        View bottomDivider;
        View leftDivider;
        View rightDivider;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
