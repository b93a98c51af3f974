/*
 * Shows the imojis of one stored group in a grid and sends a tapped imoji's displayed bitmap out
 * as an insert event. With loadOnStart set, the group and its imojis are read on a background
 * thread, and an OnImojiGroupLoadedEvent hands the list to the main thread, where the adapter is
 * built; an empty list fades in a splash instead. Long-press selection detaches the chosen imojis
 * from the group in one transaction, asks the API to delete them and drops them from the adapter.
 * Creation, acknowledgement, save and recents events reload the list and rebuild the adapter.
 */
package com.jalvizo.imoji.fragments.imoji;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.fragments.messaging.ImojiTabManagerFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomTextView;

import de.greenrobot.event.EventBus;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImojiGroupFragment extends BaseFragment {
    static final String TAG = ImojiGroupFragment.class.getSimpleName();

    /**
     * Written on a background thread in initAdapter and read on the main thread and in event
     * callbacks; volatile makes the new value visible across them.
     */
    volatile ImojiGroup imojiGroup;
    long imojiGroupId;
    /**
     * Copied into each InsertImoji event as its tag.
     */
    String eventTarget;
    /**
     * Newest-updated first; replaced only when a group is loaded, so a null group keeps the old
     * list.
     */
    List<Imoji> imojis;
    ImojiAdapter adapter;

    GridView imojiGrid;
    LinearLayout splashLayout;
    ImageButton splashButton;
    CustomTextView splashTitle;
    CustomTextView splashSubtitle;
    private AbsListView.MultiChoiceModeListener multiChoiceListener;

    private boolean loadOnStart;

    /**
     * The values travel in the arguments bundle so they survive recreation; the group id is read
     * back in onViewCreated and the other two in onCreate.
     */
    public static ImojiGroupFragment newInstance(long imojiGroupId, boolean loadOnStart,
                                                                 String eventTarget) {
        ImojiGroupFragment f = new ImojiGroupFragment();

        Bundle args = new Bundle();
        args.putLong("IMOJI_GROUP_DB_ID_BUNDLE_ARG_KEY", imojiGroupId);
        args.putBoolean("LOAD_ON_START_BUNDLE_ARG_KEY", loadOnStart);
        args.putString("EVENT_TARGET_BUNDLE_ARG_KEY", eventTarget);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadOnStart = getArguments().getBoolean("LOAD_ON_START_BUNDLE_ARG_KEY");
        eventTarget = getArguments().getString("EVENT_TARGET_BUNDLE_ARG_KEY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_imojigroup, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Log.d(TAG, "get imoji group");
        }
        imojiGroupId = getArguments().getLong("IMOJI_GROUP_DB_ID_BUNDLE_ARG_KEY");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initGridListeners();
        
        initAdapter();
    }

    private void initAdapter() {
        // && binds tighter than ||. A non-empty adapter kept from an earlier view is reused, and
        // with loadOnStart false the grid gets whatever adapter exists, possibly null, and nothing
        // loads until a reload event.
        if (adapter != null && !adapter.isEmpty() || !loadOnStart) {
            imojiGrid.setAdapter(adapter);
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Looks the group up by its database row id; no match leaves imojiGroup null,
                    // and loadImojis then does nothing.
                    imojiGroup = new Select()
                                    .from(ImojiGroup.class)
                                    .where("Id=?", imojiGroupId)
                                    .executeSingle();

                    Log.d(TAG, "group is " + imojiGroup);

                    loadImojis();

                    // The adapter is built in onEventMainThread from this event, since views may
                    // only be touched on the main thread.
                    EventBus.getDefault().post(new Events.OnImojiGroupLoadedEvent() {});

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // The fragment may have been detached while the query ran, and the splash
                    // views would then be gone.
                    if (isAdded()) {
                        showSplashIfEmpty();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Does nothing when there are imojis to show. For the recents group, the button switches the
     * parent ImojiTabManagerFragment to its trending tab; for any other group, it closes the host
     * MainActivity's panel and moves to the camera page by way of explore.
     */
    final void showSplashIfEmpty() {
        if (imojis != null && !imojis.isEmpty()) { return; }

        if (imojiGroup != null && "Recent Imojis".equals(imojiGroup.title)) {
            splashTitle.setText(getString(R.string.no_recents_yet));
            splashSubtitle.setText(getString(R.string.view_trending));
            splashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImojiTabManagerFragment)getParentFragment()).clickTab(R.id.tab_trending);
                }
            });
        } else {
            splashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).getPanel().close();
                    ((MainActivity)getActivity()).selectPage(MainActivity.PAGE.EXPLORE);
                    ((MainActivity)getActivity()).selectPage(MainActivity.PAGE.CAMERA);
                }
            });
        }

        splashLayout.setVisibility(View.VISIBLE);
        // The animator keeps its listener between animations; clearing it stops hideSplash's end
        // callback from setting the splash GONE when this fade-in ends.
        splashLayout.animate().setListener(null);
        splashLayout.setAlpha(0);
        splashLayout.animate().alpha(1).start();
    }

    final void hideSplash() {
        // Fades to transparent, then removes the splash from layout at the end so it no longer
        // covers the grid.
        splashLayout.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                splashLayout.setVisibility(View.GONE);
            }
        });
    }

    final void loadImojis() {
        if (imojiGroup != null) {
            imojis = imojiGroup.getImojis("updated_at DESC");
        }
    }

    protected void initGridListeners() {
        // Used under CHOICE_MODE_MULTIPLE_MODAL: a long press opens an action mode, and its
        // subtitle tracks how many cells are checked.
        multiChoiceListener = new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                Log.d(TAG, "checked: " + checked);
                updateSubtitle(mode);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Log.d(TAG, "create action mode");
                mode.getMenuInflater().inflate(R.menu.selection_menu, menu);
                mode.setTitle(getString(R.string.remove_imojis));
                updateSubtitle(mode);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Nothing in the menu changes after creation, so false reports no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.action_done) {
                    // The array can keep entries for positions that were checked and then
                    // unchecked, so only true values count, and the set drops repeats.
                    SparseBooleanArray positions = imojiGrid.getCheckedItemPositions();
                    final Set<Imoji> selectedImojis = new HashSet<>();
                    for (int i = 0; i < positions.size(); i++) {
                        int pos = positions.keyAt(i);
                        if (positions.valueAt(i)) {
                            Imoji imoji = (Imoji)imojiGrid.getItemAtPosition(pos);
                            selectedImojis.add(imoji);
                        }
                    }

                    if (selectedImojis.size() == 0) {
                        Log.d(TAG, "nothing selected finishing");
                        mode.finish();
                    } else {
                        new AsyncTask<Set<Imoji>, Void, Set<Imoji>>() {
                            @Override
                            protected Set<Imoji> doInBackground(Set<Imoji>... params) {
                                final Set<Imoji> selectedImojis = params[0];

                                // Each selected imoji is detached from its group and saved inside
                                // one transaction. The success flag is set only after the loop, so
                                // an exception rolls every change back in endTransaction.
                                ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
                                    @Override
                                    public void run() {
                                        ActiveAndroid.beginTransaction();

                                        try {
                                            for (Imoji imoji : selectedImojis) {
                                                imoji.imojiGroup = null;
                                                imoji.save();
                                            }

                                            ActiveAndroid.setTransactionSuccessful();
                                        } finally {
                                            ActiveAndroid.endTransaction();
                                        }
                                    }
                                });

                                // API deletion runs after the local commit, one call per imoji id,
                                // still on the background thread.
                                for (Imoji imoji : selectedImojis) {
                                    Log.d(TAG, "removing: " + imoji.getImojiId());
                                    ImojiApi.deleteImoji(imoji.getImojiId());
                                }
                                return selectedImojis;
                            }

                            @Override
                            protected void onPostExecute(Set<Imoji> imojis) {
                                removeImojisFromAdapter(imojis);
                            }

                            protected void removeImojisFromAdapter(Set<Imoji> toBeRemoved) {
                                // The fragment may be gone by the time the task ends; in that case
                                // the adapter is left alone.
                                if (isAdded()) {
                                    for (Imoji imoji : toBeRemoved) {
                                        adapter.remove(imoji);
                                    }
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedImojis);

                        // The mode closes right away while the removal is still running; the cells
                        // vanish only when onPostExecute runs.
                        mode.finish();
                    }
                }
                // Every action item counts as handled, including ids other than action_done.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            private void updateSubtitle(ActionMode mode) {
                // With 3 cells checked, count is both the plural selector and the format argument,
                // giving the plural form for 3.
                int count = imojiGrid.getCheckedItemCount();
                mode.setSubtitle(
                        getResources().getQuantityString(
                                R.plurals.imojis_selected, count,  count));
            }
        };

        imojiGrid.setOnItemClickListener(itemClickListener);

        imojiGrid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        imojiGrid.setMultiChoiceModeListener(multiChoiceListener);

        // onTouch returns false, so the grid still scrolls and clicks while the toolbar gestures
        // are detected.
        imojiGrid.setOnTouchListener(new GestureListener(this, getActivity()));
    }

    /**
     * Delivered on the main thread after the background load; imojiGrid is null once onDestroyView
     * has reset the views, hence the check.
     */
    public void onEventMainThread(Events.OnImojiGroupLoadedEvent event) {
        if (isAdded() && imojiGrid != null && imojis != null) {
            adapter = new ImojiAdapter(ImojiGroupFragment.this,
                                        getActivity(),
                                        R.layout.imoji_item_layout,
                                        -1, imojis);
            imojiGrid.setAdapter(adapter);
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Imoji imoji = Model.load(Imoji.class, ((Imoji)parent.getItemAtPosition(position)).getId());

            Events.MessagingKeyboardEvent.InsertImoji insertEvent = new Events.MessagingKeyboardEvent.InsertImoji();
            insertEvent.tag = eventTarget;
            insertEvent.imoji = imoji;

            // The bitmap sent is whatever the cell currently draws, which is the outlined
            // thumbnail Picasso put there.
            ViewHolder holder = (ViewHolder)view.getTag();

            // A cell whose image has not loaded has no drawable; it gets a toast instead, and the
            // imoji is neither added to recents nor sent.
            if (holder.imageView.getDrawable() != null) {
                Utils.addImojiToRecents(imoji);
                Bitmap bmp = ((BitmapDrawable) holder.imageView.getDrawable()).getBitmap();
                insertEvent.bitmap = bmp;
                EventBus.getDefault().post(insertEvent);
            } else {
                Toast.makeText(getActivity(), "no imoji", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * These three events all rebuild the grid through reloadImojis.
     */
    public void onEvent(Events.ImojiEvent.ImojiAckSuccessEvent event) {
        reloadImojis();
    }

    public void onEvent(Events.ImojiEvent.OnImojiCreatedEvent event) {
        Log.d(TAG, "reloading imojis");
        reloadImojis();
    }

    public void onEvent(Events.ImojiEvent.SavedFromMessage event) {
        reloadImojis();
    }

    private void reloadImojis() {
        // The group's imojis are queried on the thread that delivered the event; only the view
        // work goes through handler.
        loadImojis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && imojis != null) {
                    adapter = new ImojiAdapter(ImojiGroupFragment.this,
                                                getActivity(),
                                                R.layout.imoji_item_layout,
                                                -1, imojis);
                    Log.d(TAG, "imoji size: " + adapter.getCount());

                    imojiGrid.setAdapter(adapter);
                    // The new adapter is sorted newest first by updatedAt before the change is
                    // announced.
                    sortImojis();
                    adapter.notifyDataSetChanged();
                }

                // A non-empty reload fades out any splash shown for an earlier empty group.
                if (imojis != null && imojis.size() > 0) {
                    hideSplash();
                }
            }
        });
    }

    public void onEventAsync(Events.ImojiTab.ImojiAddedToRecents event) {
        // Runs on a background thread, and only the recents group reacts; unlike reloadImojis, it
        // neither sorts nor hides the splash.
        if (imojiGroup != null && "Recent Imojis".equals(imojiGroup.title)) {
            Log.d(TAG, "refreshing recents");
            loadImojis();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && imojis != null) {
                        adapter = new ImojiAdapter(ImojiGroupFragment.this,
                                getActivity(),
                                R.layout.imoji_item_layout,
                                -1, imojis);
                        Log.d(TAG, "imoji size: " + adapter.getCount());

                        imojiGrid.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the five bound view fields so they do not outlive the destroyed view hierarchy.
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getLogTag() { return TAG; }

    public void onEventMainThread(Events.MessagingKeyboardEvent.OnMessageSent ev) {
        if (isAdded()) {
        }
    }

    void sortImojis() {
        // Sorts descending by updatedAt: with 200 and 100, the 200 imoji gets -1 and comes first.
        // Equal times give 0 and, since the sort is stable, keep their order.
        adapter.sort(new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByUpdatedAt((Imoji) lhs, (Imoji) rhs);
            }

            public int compareByUpdatedAt(Imoji lhs, Imoji rhs) {
                if (lhs.updatedAt > rhs.updatedAt) return -1;
                if (lhs.updatedAt < rhs.updatedAt) return 1;
                return 0;
            }
        });
    }
}
