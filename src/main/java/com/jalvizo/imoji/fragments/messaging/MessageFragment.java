/*
 * Shows one conversation's messages in a RecyclerView. The arguments give either participant ids,
 * for which loadConversation reuses the first matching conversation or creates one, or a
 * conversation Uri to look up. onActivityCreated runs loadConversation and loadMessages when the
 * layer client exists, and each OnLayerBound event runs them again. The adapter is only created
 * when LoadMessagesTask's result reaches the handler, so handlers that touch the list check it
 * first. Incoming messages whose first part is an imoji-uid start MediaUploadService, and either
 * upload result removes the message with that uid.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.google.common.base.Joiner;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.messaging.MessageUtil;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.models.MediaItem;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.services.MediaUploadService;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.view.touch.SwipeActionRecyclerViewTouchListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.ConversationOptions;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFragment
{
  /**
   * Back-stack name used by OpenShareRunnable when it opens the share screen.
   */
  public static final String TAG = MessageFragment.class.getSimpleName();

  
  
  static final String LOG_TAG = MessageFragment.class.getSimpleName();
  
  User currentUser;
  /**
   * Read in onCreate for both kinds of arguments, since both factory methods put this key.
   */
  ArrayList<String> participantNames;
  /**
   * participantIds and contactIds are set only on the participant-ids path of loadConversation and
   * stay null for a conversation opened by Uri.
   */
  ArrayList<String> participantIds;
  long[] contactIds;
  
  /**
   * Keyed by participant id and filled by loadConversation with one local ImojiContact lookup per
   * participant.
   */
  Map<String, ImojiContact> contacts;
  RecyclerView messageList;
  RelativeLayout parentLayout;
  LinearLayoutManager layoutManager;

  private Uri conversationId;
  
  /**
   * Null until loadConversation runs; the received-message handler returns early while it is null.
   */
  Conversation conversation;
  
  /**
   * Vertical delta of the most recent scroll step, written by ScrollListener.onScrolled.
   */
  int lastScrollDy;
  private Toolbar toolbar;
  /**
   * Null until MessagesLoadedRunnable builds it on the handler; loadMessages treats a non-null
   * adapter as a finished load and starts no other.
   */
  MessageAdapter adapter;

  private RecyclerView.OnScrollListener scrollListener = new ScrollListener(MessageFragment.this);

  /**
   * Handed to SwipeActionRecyclerViewTouchListener by RecyclerViewGestureListener once the
   * messages have loaded.
   */
  SwipeActionRecyclerViewTouchListener.ActionCallbacks swipeCallbacks = new SwipeCallbacks(MessageFragment.this);

  GestureDetector.SimpleOnGestureListener gestureListener = new DownGestureListener(MessageFragment.this);

  /**
   * Added to the list by MessagesLoadedRunnable after the adapter exists.
   */
  RecyclerView.OnItemTouchListener itemTouchListener = new ItemTouchListener(MessageFragment.this);

  /**
   * Arguments for a conversation found or created from participant ids. loadConversation checks
   * the contact-ids key before the Uri key, so this path wins.
   */
  public static MessageFragment newInstanceForContacts(long[] contructContactIds, ArrayList<String> participantIds, ArrayList<String> participantNames) {
    MessageFragment frag = new MessageFragment();
    Bundle args = new Bundle();
    args.putLongArray("CONTACT_IDS_BUNDLE_ARG_KEY", contructContactIds);
    args.putStringArrayList("PARTICIPANT_IDS_BUNDLE_ARG_KEY", participantIds);
    args.putStringArrayList("PARTICIPANT_NAMES_BUNDLE_ARG_KEY", participantNames);
    frag.setArguments(args);
    return frag;
  }

  /**
   * Arguments for an existing conversation, which loadConversation fetches by this Uri.
   */
  public static MessageFragment newInstanceForConversation(Uri conversationID, ArrayList<String> participantNames) {
    MessageFragment frag = new MessageFragment();
    Bundle args = new Bundle();
    args.putParcelable("CONVO_ID_BUNDLE_ARG_KEY", conversationID);
    args.putStringArrayList("PARTICIPANT_NAMES_BUNDLE_ARG_KEY", participantNames);
    frag.setArguments(args);
    return frag;
  }

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    currentUser = Utils.getCurrentUser();
    participantNames = getArguments().getStringArrayList("PARTICIPANT_NAMES_BUNDLE_ARG_KEY");
    
    // Without this call, onCreateOptionsMenu is never called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_message, container, false);
    // Fills messageList and parentLayout, which onViewCreated uses right after this.
    ButterKnife.inject(this, view);

    return view;
  }

  protected int getPageType()
  {
    return 2;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    // Stacking from the end keeps the newest messages at the bottom and holds a short list against
    // the bottom edge.
    layoutManager.setStackFromEnd(true);
    messageList.setLayoutManager(layoutManager);
    setupRecyclerView();
  }

  @Override public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // The parent fragment must be a BaseFragment; its toolbar is kept here for onPause to reset.
    toolbar = ((BaseFragment)getParentFragment()).getToolbar();
    // With no layer client yet, nothing loads here, and only the OnLayerBound handler loads the
    // conversation later.
    if(Utils.getLayerClient() != null)
    {
      loadConversation();
      loadMessages();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Removes items other fragments left in the shared menu, so only this fragment's items show.
    menu.clear();
    super.onCreateOptionsMenu(menu, inflater);
    // Here populate the menu
    inflater.inflate(R.menu.message_fragment_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {

      case R.id.action_get_info:
        ((MainActivity)getActivity()).getDrawerLayout().openDrawer(GravityCompat.END);
        result = true;
        break;

      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override public void onResume()
  {
    ((MainActivity)getActivity()).getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
    super.onResume();
  }
  
  @Override public void onPause()
  {
    //make sure title is translated back on view
    if(toolbar.getTranslationY() != 0)
    {
      toolbar.setTranslationY(0);
    }

    ((MainActivity)getActivity()).getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
    // Removes the sticky conversation event posted by loadConversation.
    cleanUp();
    super.onPause();
  }

  private void loadConversation()
  {
    Bundle bundle = getArguments();
    // The participant-ids path is checked first, so it wins when both keys are present.
    if(bundle.containsKey("CONTACT_IDS_BUNDLE_ARG_KEY"))
    {
      participantIds = bundle.getStringArrayList("PARTICIPANT_IDS_BUNDLE_ARG_KEY");
      contactIds = bundle.getLongArray("CONTACT_IDS_BUNDLE_ARG_KEY");
      // Reuses the first conversation with these participants when one exists; otherwise a new one
      // is created below.
      List<Conversation> conversations = Utils.getLayerClient().getConversationsWithParticipants(participantIds);
      if(conversations == null || conversations.isEmpty())
      {
        Log.d(LOG_TAG, "participants: " + Joiner.on(",").join(participantIds));
        // larger groups are created without delivery receipts
        if(participantIds.size() >= 5)
        {
          // For example, five or more ids give a conversation without delivery receipts, while
          // four use the default options.
          conversation = Conversation.newInstance(new ConversationOptions().deliveryReceipts(false), participantIds);
        }
        else
        {
          conversation = Conversation.newInstance(participantIds);
        }
      }
      else
      {
        conversation = conversations.get(0);
      }
      // After either branch, both conversation and conversationId are set; here the id comes from
      // the chosen conversation.
      conversationId = conversation.getId();
    }
    else if(bundle.containsKey("CONVO_ID_BUNDLE_ARG_KEY"))
    {
      conversationId = bundle.getParcelable("CONVO_ID_BUNDLE_ARG_KEY");
      conversation = Utils.getLayerClient().getConversation(conversationId);
    }
    // Rebuilt on every call, with one database query per participant through ActiveAndroid's
    // Select.
    contacts = new HashMap<>(conversation.getParticipants().size());
    for(int i=0;i<conversation.getParticipants().size();i++)
    {
      ImojiContact contact = new Select().from(ImojiContact.class).where("user_id=?", conversation.getParticipants().get(i)).executeSingle();
      contacts.put(conversation.getParticipants().get(i), contact);
    }
    Events.Layer.TempMessageConversation tempConversation = new Events.Layer.TempMessageConversation();
    tempConversation.conversation = conversation;
    // Posted sticky so that subscribers registering after this call still receive the
    // conversation; cleanUp removes it in onPause.
    EventBus.getDefault().postSticky(tempConversation);
  }

  /**
   * Redoes the whole load after binding. loadConversation runs and reposts the sticky event even
   * when the adapter exists, but loadMessages then does nothing.
   */
  public void onEventMainThread(Events.Layer.OnLayerBound e)
  {
    loadConversation();
    loadMessages();
  }

  private void loadMessages()
  {
    if(adapter == null)
    {
      System.currentTimeMillis();
      // Runs on the thread pool rather than AsyncTask's default serial executor, so tasks queued
      // there do not hold it back.
      new LoadMessagesTask(MessageFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  protected void setupRecyclerView()
  {
    messageList.setOnScrollListener(scrollListener);
    // Tells the list that adapter changes do not change its own size.
    messageList.setHasFixedSize(true);
  }

  void scrollToLastItem(boolean animation)
  {
    // Does nothing once the fragment is detached; adapter must not be null when this runs.
    if(isAdded())
    {
      if(animation)
      {
        // Math.max keeps the target at 0 for an empty list: a count of 0 gives -1, which is raised
        // to 0.
        messageList.smoothScrollToPosition(Math.max(0, adapter.getItemCount() - 1));
      }
      else
      {
        messageList.scrollToPosition(Math.max(0, adapter.getItemCount() - 1));
      }
    }
  }

  /**
   * Runs on the thread that posted the event, so list changes are posted to the handler below.
   */
  public void onEvent(Events.Layer.OnMessageReceived event)
  {
    Log.d(LOG_TAG, "onMessageReceived");
    if(conversation == null)
    {
      Log.d(LOG_TAG, "message recieved - convo is null - return");
      return;
    }
    Uri receivedConversationId = event.message.getConversation().getId();
    // The reference test also matches when both ids are null; equals covers distinct Uri objects
    // for the same conversation.
    if(receivedConversationId == conversation.getId()
            || (receivedConversationId != null && receivedConversationId.equals(conversation.getId())))
    {
      event.handled = true;
      Message message = event.message;
      if(!message.getMessageParts().isEmpty())
      {
        for(MessagePart part : message.getMessageParts())
        {
          Log.d(LOG_TAG, "mime: " + part.getMimeType());
        }
        // Only the first part's type decides whether this is an upload placeholder, and the upload
        // starts even before the adapter exists.
        if(message.getMessageParts().get(0).getMimeType().equals("internal/imoji-uid"))
        {
          Log.d(LOG_TAG, "launch media uploader");
          launchMediaUpload(message);
        }
      }
      if(adapter != null)
      {
        Log.d(LOG_TAG, "on message received");
        // The spannable is built here and cached under the message id string. A message without an
        // id is still added to the list but not cached.
        Spannable spannable = MessageUtil.toSpannable(getActivity(), event.message);
        if(event.message.getId() != null)
        {
          SpannableCache.getInstance().put(event.message.getId().toString(), spannable);
        }
        else
        {
          Log.w(LOG_TAG, "skipping cache of message with no id");
        }
        // The adapter change and the scroll run on the handler through MessageReceivedRunnable.
        handler.post(new MessageReceivedRunnable(MessageFragment.this, event));
      }
    }
  }

  /**
   * onEventAsync runs on an EventBus background thread, so both the adapter check and the update
   * happen in the posted MessageUpdatedRunnable.
   */
  public void onEventAsync(Events.Layer.OnMessageUpdated event)
  {
    handler.post(new MessageUpdatedRunnable(MessageFragment.this, event));
  }

  /**
   * Runs on the main thread, so the adapter is changed directly.
   */
  public void onEventMainThread(Events.Layer.OnMessageDeleted event)
  {
    if(adapter != null)
    {
      adapter.removeMessage(event.message);
    }
  }

  private void launchMediaUpload(Message message)
  {
    // The first part's bytes, decoded with the platform default charset, form the uid that
    // findMessageByUid later matches in the same way.
    String messageUid = new String(message.getMessageParts().get(0).getData());
    List<Long> mediaIds = new ArrayList<>();
    List<Integer> mediaTypes = new ArrayList<>();
    for(MessagePart part : message.getMessageParts())
    {
      // Each image or video part holds MediaItem JSON. The path of its original URL picks the
      // type, and the path's last segment must parse as a long, or Long.valueOf throws.
      if(part.getMimeType().equals("internal/imoji-image") || part.getMimeType().equals("internal/imoji-video"))
      {
        Uri uri = Uri.parse(Utils.getGson().fromJson(new String(part.getData()), MediaItem.class).original.url);
        // For example, a path ending in /image/42 adds type 1 and id 42. Image is tested first,
        // and a path with neither word throws, so no upload starts.
        if(uri.getPath().contains("image"))
        {
          mediaTypes.add(1);
        }
        else if(uri.getPath().contains("video"))
        {
          mediaTypes.add(3);
        }
        else
        {
          throw new IllegalArgumentException("need to be one of images or videos for: " + uri.toString());
        }
        // mediaIds and mediaTypes grow together, so equal indexes describe the same part.
        mediaIds.add(Long.valueOf(uri.getLastPathSegment()));
      }
    }
    // Stored under the same uid that is sent in the intent, before the service starts.
    MediaUploadService.MediaMessageHolder.getInstance().storeMessage(messageUid, message);

    Intent intent = new Intent();
    intent.setClass(getActivity(), MediaUploadService.class);
    intent.putExtra("MEDIA_IDS_BUNDLE_ARG_KEY", Longs.toArray(mediaIds));
    intent.putExtra("MIMETYPES_BUNDLE_ARG_KEY", Ints.toArray(mediaTypes));
    intent.putExtra("UID_BUNDLE_ARG_KEY", messageUid);
    // A message without an id sends a null extra.
    intent.putExtra("MESSAGE_ID_BUNDLE_ARG_KEY", message.getId() == null ? null : message.getId().toString());
    intent.putExtra("CONVO_ID_BUNDLE_ARG_KEY", ((MessageFragment)this).conversation.getId().toString());
    getActivity().startService(intent);
  }

  public void onEventMainThread(Events.MediaUpload.OnUploadSuccess event)
  {
    // Success and failure both remove the placeholder with this uid from the list; the returned
    // message is not used.
    findMessageByUid(event.uid);
  }

  public void onEventMainThread(Events.MediaUpload.OnUploadFailed event)
  {
    findMessageByUid(event.uid);
  }

  /**
   * Searches from the end and removes the first match. It returns that message, or null when there
   * is none, or while the adapter does not exist yet.
   */
  private Message findMessageByUid(String uid)
  {
    if(adapter == null)
    {
      return null;
    }
    for(int i = (adapter.getItemCount() - 1);i >= 0;i--)
    {
      Message message = adapter.getMessage(i);
      if(message.getMessageParts().size() > 0)
      {
        MessagePart part = message.getMessageParts().get(0);
        // Matches the same first-part type and byte decoding that launchMediaUpload reads.
        if(part.getMimeType().equals("internal/imoji-uid") && uid.equals(new String(part.getData())))
        {
          adapter.removeMessage(message);
          return message;
        }
      }
    }
    return null;
  }

  /**
   * Drops the sticky conversation posted by loadConversation, so a screen opened after this one
   * does not take this conversation for its own.
   */
  private void cleanUp()
  {
    EventBus.getDefault().removeStickyEvent(Events.Layer.TempMessageConversation.class);
  }

  @Override public void onDestroyView()
  {
    super.onDestroyView();
    // Nulls messageList and parentLayout once the view is gone.
    ButterKnife.reset(this);
  }

  @Override
  protected String getLogTag() {
    return LOG_TAG;
  }

  /**
   * Lazily created cache of message spannables, shared by every instance. The first call sizes it
   * in bytes from the available memory, and every later call returns that same instance.
   */
  public static class SpannableCache
  {

    private static LruCache<String, Spannable> cache;

    public static LruCache<String, Spannable> getInstance()
    {
      if(cache == null)
      {
        cache = new SpannableLruCache(Utils.computeCacheSize(Utils.getMaxMemory()));
      }
      return cache;
    }
  }

  /**
   * Each type carries an int from 0 to 8 in declaration order, read through getValue.
   */
  public enum MessageItemType {

    TEXT(0),
    TEXT_LINK(1),
    TEXT_MEDIA(2),
    TEXT_LINK_MEDIA(3),
    LINK(4),
    LINK_MEDIA(5),
    MEDIA(6),
    HIDDEN(7),
    PLACEHOLDER(8);

    private final int value;

    private MessageItemType(int value)
    {
      this.value = value;
    }

    public int getValue()
    {
      return value;
    }
  }
}
