package com.jalvizo.imoji.fragments.messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.activeandroid.util.Log;
import com.google.common.base.Joiner;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.util.Utils;
import com.calroto.sdk.messaging.Conversation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.tokenautocomplete.FilteredArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * keepObject rejects every object. The list content is replaced wholesale by search() results.
 */
class ComposeMessageFragment$TokenContactsAdapter extends FilteredArrayAdapter<ComposeMessageFragment$ContactContainer> {
    final ComposeMessageFragment fragment;
    private LayoutInflater inflater;
    /**
     * imageTasks is keyed by row holder, so a recycled row can cancel the load it started earlier.
     * conversationRequests caches the built request per conversation, so later binds skip the
     * background work.
     */
    private Map<ComposeMessageFragment$ViewHolder, AsyncTask<Void, Void, RequestCreator>> imageTasks;
    private AsyncTask<String, Void, List<ComposeMessageFragment$ContactContainer>> contactSearchTask;
    Map<Conversation, RequestCreator> conversationRequests;

    public ComposeMessageFragment$TokenContactsAdapter(ComposeMessageFragment fragment, Context context, int resourceId, List objects) {
        super(context, resourceId, objects);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        imageTasks = new HashMap<>();
        conversationRequests = new HashMap<>();
    }

    @Override
    protected boolean keepObject(ComposeMessageFragment$ContactContainer o, String query) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ComposeMessageFragment$ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contacts_list_item, parent, false);
            viewHolder = new ComposeMessageFragment$ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ComposeMessageFragment$ViewHolder) convertView.getTag();
        }

        final ComposeMessageFragment$ContactContainer o = getItem(position);
        final ImojiContact contact = o.contact;

        // cancel previous image background thread if needed
        if (imageTasks.containsKey(viewHolder)) {
            imageTasks.get(viewHolder).cancel(false);
        }

        if (o.conversation != null) {
            final Conversation conversation = o.conversation.conversation;

            // A cached request is applied directly on the main thread, with no new task.
            if (conversationRequests.containsKey(conversation)) {
                conversationRequests.get(conversation).into(viewHolder.profileImage);
            } else {

                // working in the background to do the image generation
                AsyncTask<Void, Void, RequestCreator> task = new AsyncTask<Void, Void, RequestCreator>() {

                    @Override
                    protected RequestCreator doInBackground(Void... voids) {
                        conversation.getParticipants();
                        return ProfileUtils.loadConversationImage(
                                fragment.getActivity(),
                                conversation).transform(new Transformation() {
                            @Override
                            public Bitmap transform(Bitmap bitmap) {
                                // The outline replaces the input bitmap, which is recycled. The
                                // key must change with the outline colour so Picasso does not
                                // reuse a cached bitmap drawn in another colour.
                                Bitmap outlined = new ImojiOutline(fragment.getActivity(), bitmap, Color.BLACK).createOutline();
                                bitmap.recycle();
                                return outlined;
                            }

                            @Override
                            public String key() {
                                return "outline_" + Color.BLACK;
                            }
                        });
                    }

                    @Override
                    protected void onPostExecute(RequestCreator creator) {
                        // assign image to imageview on main thread
                        conversationRequests.put(conversation, creator);
                        if (!isCancelled()) {
                            creator.into(viewHolder.profileImage);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // save a reference to the async task so we can cancel it later if needed
                imageTasks.put(viewHolder, task);
            }

            // The title is the participant names joined by ", ", e.g. {u1: Ann, u2: Bo} gives
            // "Ann, Bo" in HashMap order. The phone fields are cleared because a recycled row may
            // still show a contact's number.
            viewHolder.name.setText(Joiner.on(", ").join(o.conversation.participantNames.values()));
            viewHolder.onImoji.setVisibility(View.VISIBLE);
            viewHolder.phone.setText("");
            viewHolder.phoneType.setText("");
        } else if (contact != null) {
            viewHolder.name.setText(contact.displayName);
            String formattedPhone = contact.number;
            try {
                Phonenumber.PhoneNumber pn = PhoneNumberUtil.getInstance().parse(contact.number,
                        Locale.getDefault().getCountry());
                formattedPhone = PhoneNumberUtil.getInstance().format(pn,
                        PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } catch (NumberParseException e) {
                // keep the number as stored
            }
            viewHolder.phone.setText(formattedPhone);
            viewHolder.profileImage.setVisibility(View.VISIBLE);
            viewHolder.phoneType.setText(contact.phoneType);

            // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
            // the contact has a user id.
            if (contact.userId != null && !contact.userId.isEmpty()) {
                viewHolder.onImoji.setVisibility(View.VISIBLE);
            } else {
                viewHolder.onImoji.setVisibility(View.INVISIBLE);
            }

            // With no photoUri the default profile drawable is loaded and outlined the same way.
            RequestCreator request = (contact.photoUri != null ?
                    Picasso.with(getContext()).load(contact.photoUri) :
                    Picasso.with(getContext())
                            .load(R.drawable.ic_default_profile_pic));

            request.transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap bitmap) {
                    Bitmap outlined = new ImojiOutline(getContext(), bitmap, Color.BLACK).createOutline();
                    bitmap.recycle();
                    return outlined;
                }

                @Override
                public String key() {
                    return "outline_" + Color.BLACK;
                }
            }).resize(Constants.PROFILE_IMAGE_SIZE, Constants.PROFILE_IMAGE_SIZE).centerInside().into(viewHolder.profileImage);
        } else {
            // Every row needs a contact or a conversation. Rows built by search() always have a
            // contact.
            throw new IllegalStateException("hmm..either the contact must be set, or the conversation");
        }

        return convertView;
    }

    public void search(String query) {
        // Interrupt the previous search so only the latest query replaces the list.
        if (contactSearchTask != null) {
            contactSearchTask.cancel(true);
        }
        // Only a null query starts no search. Any other query, including "", starts one.
        if (query != null && query.length() >= 0) {
            contactSearchTask = new AsyncTask<String, Void, List<ComposeMessageFragment$ContactContainer>>() {
                @Override
                protected List<ComposeMessageFragment$ContactContainer> doInBackground(String... params) {
                    String query = params[0];
                    List<ComposeMessageFragment$ContactContainer> results = new ArrayList<>();

                    Log.d(ComposeMessageFragment.LOG_TAG, "query: " + query);
                    List<ImojiContact> contacts;
                    // A non-empty query is a case-insensitive prefix match, e.g. "an" becomes LIKE
                    // "an%" and matches "Ann" and "Andy". An empty query lists only contacts with
                    // a user id, sorted by name.
                    if (!query.isEmpty()) {
                        contacts = new Select().from(ImojiContact.class)
                                .where("display_name LIKE ? " +
                                        " COLLATE NOCASE ORDER BY display_name", query + "%")
                                .execute();
                    } else {
                        contacts = new Select().from(ImojiContact.class)
                                .where("user_id IS NOT NULL")
                                .orderBy("display_name")
                                .execute();
                    }

                    for (ImojiContact contact : contacts) {
                        // The participants are every selected user-id contact plus this row's
                        // contact, keyed by user id, so a contact already selected is not listed
                        // twice. E.g. Ann (u1) selected and row Bo (u2) looks up [u1, u2].
                        Map<String, String> participantNames = new HashMap<String, String>();
                        ComposeMessageFragment$ContactContainer container = new ComposeMessageFragment$ContactContainer();
                        // get conversation participants
                        for (ComposeMessageFragment$ContactContainer c : fragment.selectedContacts) {
                            participantNames.put(c.contact.getUserId(), c.contact.displayName);
                        }

                        // Contacts without a user id skip the conversation lookup and show as
                        // plain contact rows.
                        if (contact.getUserId() != null && !contact.getUserId().isEmpty()) {
                            participantNames.put(contact.getUserId(), contact.displayName);

                            List<Conversation> conversations = Utils.getLayerClient()
                                    .getConversationsWithParticipants(new ArrayList<String>(participantNames.keySet()));

                            if (conversations != null && !conversations.isEmpty()) {
                                container.conversation = new ComposeMessageFragment$ConversationContainer();
                                // Only the first returned conversation is used.
                                container.conversation.conversation = conversations.get(0);
                                container.conversation.participantNames = participantNames;
                                Log.d(ComposeMessageFragment.LOG_TAG, "found a conversation with participants: " + participantNames.values().toString());
                            }
                        }
                        container.contact = contact;
                        results.add(container);
                    }
                    return results;
                }

                @Override
                protected void onPostExecute(List<ComposeMessageFragment$ContactContainer> contacts) {
                    updateResults(contacts);
                }

                protected void updateResults(List<ComposeMessageFragment$ContactContainer> contacts) {
                    // A cancelled search leaves the current list as it is.
                    if (!isCancelled()) {
                        clear();
                        addAll(contacts);
                    }
                }
            }.execute(query);
        }
    }
}
