/*
 * Shows the locally stored contacts in an alphabetical list with sticky first-letter headers and
 * lets the user pick several of them to start a message. loadContacts queries the ImojiContact
 * table on a pool thread and posts the list on EventBus; the main-thread handler either builds
 * ContactsAdapter or, on an empty result, asks once for an account sync and shows a toast if the
 * next load is empty too. Tapping a row opens a multi-choice action mode and toggles the contact
 * in selectedContacts, and Done hands ids, user ids and first names to a MessageFragment that
 * replaces this one. The three state flags survive recreation through the saved-state bundle.
 */
package com.jalvizo.imoji.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.activeandroid.util.Log;
import com.google.common.base.Joiner;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.messaging.MessageFragment;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.util.AccountUtils;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactsFragment extends BaseFragment {

    static final String TAG = ContactsFragment.class.getSimpleName();
    public static final String CLASS_NAME = ContactsFragment.class.getSimpleName();

    StickyListHeadersListView contactList;

    SmoothProgressBar progressBar;

    private StickyListHeadersAdapter adapter;
    private boolean syncing;
    private boolean loading;
    /**
     * Set once an empty load has requested an account sync, so a second empty load gives up with a
     * toast instead of syncing again.
     */
    private boolean requestedSync;
    /**
     * Contacts picked in the current action mode; a HashSet, so membership depends on ImojiContact
     * equality. It is emptied when the action mode ends.
     */
    Set<ImojiContact> selectedContacts;
    private User user;

    private Toolbar toolbar;

    /**
     * Plain taps drive selection: the first tap with nothing selected opens the action mode before
     * the contact is added.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (selectedContacts.isEmpty()) {
                contactList.startActionMode(multiChoiceListener);
            }

            ImojiContact contact = (ImojiContact) contactList.getItemAtPosition(position);
            // The set changes before setItemChecked, so any check-state callback that call
            // triggers already sees the new selection.
            if (selectedContacts.contains(contact)){
                Log.d(TAG, "removing " + contact.displayName);
                selectedContacts.remove(contact);
                contactList.setItemChecked(position, false);
            } else {
                Log.d(TAG, "adding " + contact.displayName);
                selectedContacts.add(contact);
                contactList.setItemChecked(position, true);
            }
        }
    };

    AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // An empty set means the last selected contact was just removed, so the mode closes;
            // otherwise the subtitle is rebuilt from the remaining names.
            if (selectedContacts.isEmpty()) {
                mode.finish();
            } else {
                updateSubtitle(mode);
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.selection_menu, menu);
            mode.setTitle("Select Contacts");
            updateSubtitle(mode);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_done) {
                long[] contactIds = new long[selectedContacts.size()];
                ArrayList<String> contactUserIds = new ArrayList<>(selectedContacts.size() + 1);
                ArrayList<String> displayNames = new ArrayList<>();

                // i advances with the iterator, so the n-th entry of contactIds, contactUserIds
                // and displayNames belongs to the same contact; the order is the HashSet's
                // iteration order, not the list order.
                int i=0;
                for (Iterator<ImojiContact> it = selectedContacts.iterator(); it.hasNext();i++){
                    ImojiContact contact = it.next();
                    contactIds[i] = contact.getId();
                    contactUserIds.add(contact.userId);
                    displayNames.add(contact.firstName);
                }

                // Finishing the mode clears selectedContacts through onDestroyActionMode, which is
                // why the values were copied first.
                mode.finish();

                MessageFragment fragment = MessageFragment.newInstanceForContacts(contactIds, contactUserIds, displayNames);
                // Adding to the back stack lets the navigation icon's popBackStack return to this
                // list, where onActivityCreated reattaches the kept adapter.
                getFragmentManager().beginTransaction().addToBackStack((String)null).replace(R.id.container, fragment).commit();
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            selectedContacts.clear();
        }

        private void updateSubtitle(ActionMode mode){
            // count comes from the list's check state while the names come from selectedContacts;
            // two checked contacts Ann and Bob give "Ann,Bob", joined by a comma with no space, in
            // set order.
            int count = contactList.getCheckedItemCount();
            List<String> names = new ArrayList<>(selectedContacts.size());
            String subtitle = "";
            if (count > 0) {
                for (Iterator<ImojiContact> it = selectedContacts.iterator(); it.hasNext(); ){
                    ImojiContact contact = it.next();
                    names.add(contact.displayName);
                }
                subtitle = Joiner.on(",").join(names);
            }
            // Zero clears the subtitle; one and several both show the joined names.
            switch (count) {
                case 0:
                    mode.setSubtitle(null);
                    break;
                case 1:
                    mode.setSubtitle(subtitle);
                    break;
                default:
                    mode.setSubtitle(subtitle);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Flags are restored from the keys written in onSaveInstanceState, before super runs.
        if (savedInstanceState != null) {
            syncing = savedInstanceState.getBoolean("IS_SYNCHING_BUNDLE_ARG_KEY");
            loading = savedInstanceState.getBoolean("IS_LOADING_BUNDLE_ARG_KEY");
            requestedSync = savedInstanceState.getBoolean("HAS_REQUESTED_SYNC_BUNDLE_ARG_KEY");
        }

        // Created only when absent, so an existing set on this instance is kept.
        if (selectedContacts == null) {
            selectedContacts = new HashSet<>();
        }

        super.onCreate(savedInstanceState);

        // enable actions on the ActionBar for this fragment...
        setHasOptionsMenu(true);

        user = Utils.getCurrentUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contacts, container, false);

        // Fills contactList and progressBar through ContactsFragment$$ViewInjector.
        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        toolbar = getToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_action_navigate_back);
        ToolbarUtils.clearTags(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop is skipped when the fragment is no longer attached to its activity.
                if (isAdded()) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        contactList.setMultiChoiceModeListener(this.multiChoiceListener);
        contactList.setOnItemClickListener(this.itemClickListener);

        // adapter outlives the view, so coming back from the back stack reattaches it without a
        // new query; only the first load, or one still waiting after an empty result, queries
        // again.
        if (adapter == null) {
            this.loadContacts();
        } else {
            contactList.setAdapter(adapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        outState.putBoolean("IS_SYNCHING_BUNDLE_ARG_KEY", syncing);
        outState.putBoolean("IS_LOADING_BUNDLE_ARG_KEY", loading);
        outState.putBoolean("HAS_REQUESTED_SYNC_BUNDLE_ARG_KEY", requestedSync);

        super.onSaveInstanceState(outState);
    }

    private void loadContacts() {

        // The bar stays visible until a load handler stops it; after the first empty load it keeps
        // running while the sync is pending.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.progressiveStart();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Sorting by display_name without regard to case keeps names with the same
                // upper-cased first letter next to each other, so each header id forms one run:
                // "ann" and "Bob" fall under A, then B.
                final List<ImojiContact> contacts = new Select().from(ImojiContact.class).orderBy("display_name COLLATE NOCASE ASC").execute();
                // The result returns through EventBus instead of onPostExecute; the anonymous
                // event holds the list, and onEventMainThread receives it on the main thread.
                EventBus.getDefault().post(new Events.Contacts.OnLoadedFromDb() {
                    @Override
                    public List<ImojiContact> getContacts() {
                        return contacts;
                    }
                });

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onEventMainThread(Events.Contacts.OnLoadedFromDb event) {
        List<ImojiContact> contacts = event.getContacts();

        if (contacts.isEmpty()) {
            Events.Contacts.OnSyncStarted onSyncStarted = EventBus.getDefault().getStickyEvent(new Events.Contacts.OnSyncStarted().getClass());
            // The first empty load only requests a sync and leaves the bar running, and a later
            // OnContactsAdded reloads because adapter is still null. A second empty load stops the
            // bar and shows a toast.
            if (!requestedSync) {
                requestedSync = true;

                AccountUtils.requestAccountSync(getActivity());
            } else {
                progressBar.progressiveStop();
                Toast.makeText(getActivity(), "there was a problem loading contacts..", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Once stored, adapter makes later OnContactsAdded events do nothing and lets a
            // rebuilt view reuse the list.
            adapter = new ContactsAdapter(getActivity(), R.layout.contacts_list_item, contacts);
            contactList.setAdapter(adapter);
            progressBar.progressiveStop();
        }
    }

    public void onEventMainThread(Events.Contacts.OnSyncStarted event) {
        syncing = true;
    }

    public void onEventMainThread(Events.Contacts.OnContactsAdded event) {
        // Reloads only while no list has been built, so contacts added by a sync fill an empty
        // screen; after that the event is ignored.
        if (adapter == null) {
            loadContacts();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound views once the view is gone; adapter and selectedContacts stay on the
        // fragment.
        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Array-backed adapter over the sorted contacts that also supplies letter headers to
     * StickyListHeadersListView. getView inflates its own row layout, so the id passed to super is
     * not used for rows here.
     */
    static class ContactsAdapter extends ArrayAdapter<ImojiContact> implements StickyListHeadersAdapter {

        private LayoutInflater inflater;

        public ContactsAdapter(Context context, int textViewResourceId, List<ImojiContact> objects) {
            super(context, textViewResourceId, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A holder is built once for each newly inflated row and kept in its tag, so recycled
            // rows skip the view lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contacts_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImojiContact contact = getItem(position);

            holder.name.setText(contact.displayName);
            String formatedNumber;
            try {
                // The device locale's country is the default region, so a number without a country
                // code is read as local, and NATIONAL formatting shows it without a country
                // prefix; a number that fails to parse is shown as stored.
                Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(contact.number, Locale.getDefault().getCountry());
                formatedNumber = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } catch (NumberParseException e) {
                formatedNumber = contact.number;
            }
            holder.phone.setText(formatedNumber);
            holder.phoneType.setText(contact.phoneType);
            // The marker shows only for contacts with a non-empty userId; INVISIBLE keeps its
            // space, so rows stay aligned.
            if (contact.userId != null && !contact.userId.isEmpty()) {
                holder.onImoji.setVisibility(View.VISIBLE);
            } else {
                holder.onImoji.setVisibility(View.INVISIBLE);
            }

            RequestCreator rc;
            // Contacts without a photo get the default profile drawable, which is outlined the
            // same way.
            if (contact.photoUri != null) {
                rc = Picasso.with(getContext()).load(contact.photoUri);
            } else {
                rc = Picasso.with(getContext())
                        .load(R.drawable.ic_default_profile_pic);
            }
            rc
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap bitmap) {
                            ImojiOutline outliner = new ImojiOutline(getContext(), bitmap, Color.BLACK);
                            Bitmap outlined = outliner.createOutline();
                            // The input bitmap is recycled, so createOutline() must hand back a different bitmap.
                            bitmap.recycle();
                            return outlined;
                        }

                        @Override
                        public String key() {
                            // Picasso caches results by request plus this key, so outlined bitmaps
                            // are stored apart from plain ones; Color.BLACK is -16777216, giving
                            // "outline_-16777216".
                            return "outline_" + Color.BLACK;
                        }
                    })
                    .into(holder.profilePhoto);

            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.header_item, parent, false);
                holder = new HeaderViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            ImojiContact contact = getItem(position);

            // The header text is the upper-cased first character of displayName, or "-" when the
            // name is null, matching the id getHeaderId gives for the same row.
            if (contact.displayName != null) {
                CharSequence letter = contact.displayName.subSequence(0, 1);
                String firstLetter = "" + letter.toString().toUpperCase();
                holder.header.setText(firstLetter);
            } else {
                holder.header.setText("-");
            }

            return convertView;
        }

        /**
         * Rows with equal ids share a header. The id is the character code of the upper-cased first
         * letter: "anna" gives 'A', which is 65. It takes displayName, else 0, matching the header text.
         */
        @Override
        public long getHeaderId(int position) {
            ImojiContact contact = getItem(position);

            if (contact.displayName != null) {
                return contact.displayName.subSequence(0, 1).toString().toUpperCase().charAt(0);
            } else {
                return 0;
            }
        }
    }

    /**
     * The constructor fills header through ContactsFragment$HeaderViewHolder$$ViewInjector.
     */
    static class HeaderViewHolder {
        CustomTextView header;

        public HeaderViewHolder(View itemView) {
            ButterKnife.inject(this, itemView);
        }
    }

    static class ViewHolder {
        /**
         * Fills the five fields below through ContactsFragment$ViewHolder$$ViewInjector; they are
         * set here even though they are declared after the constructor.
         */
        public ViewHolder(View itemView) {
            ButterKnife.inject(this, itemView);
        }

        ImageView profilePhoto;
        CustomTextView name;
        CustomTextView phone;
        CustomTextView phoneType;
        ImageView onImoji;
    }
}
