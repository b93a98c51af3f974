/*
 * Runs the message-composing panel: a text box plus a three-page pager (a blank keyboard page, an
 * imoji picker and a photo gallery) whose height switches between zero and a keyboard height. Most
 * input arrives as EventBus events. Inserted imojis and gallery media become image spans in the
 * box, key events edit its text, and contact and conversation events choose the send target held
 * in conversation, backed by a stack of earlier conversations. A send from the IME action or the
 * send button is posted as an event and handled on a background thread by sendComposedMessage,
 * which creates a conversation if needed, registers unknown recipients, sends, and stores used
 * imojis as recents. Handlers that run off the main thread post their view changes to handler and
 * check isAdded first.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.activeandroid.ActiveAndroid;
import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.contacts.BasicContact;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.messaging.MessageUtil;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.RegisterProspectiveUserResponse;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.text.CustomLineHeightSpan;
import com.jalvizo.imoji.text.GalleryMediaSpan;
import com.jalvizo.imoji.text.ImojiImageSpan;
import com.jalvizo.imoji.util.BitmapUtils;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.view.PagerSlidingTabStrip;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.CustomTextView;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.ConversationOptions;
import com.calroto.sdk.messaging.Message;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

public class KeyboardFragment extends BaseFragment {

    static final String LOG_TAG = KeyboardFragment.class.getSimpleName();
    /**
     * Compared with the tag carried by InsertImoji and EnterSearchMode events, and passed to the
     * imoji page, so that events meant for another keyboard are ignored.
     */
    public static final String TAG=KeyboardFragment.class.getSimpleName();

    /**
     * onSaveInstanceState stores the conversation id Uri under this key, and onCreate reads it
     * back.
     */
    private static final String CONVO_ID_BUNDLE_ARG_KEY = "CONVO_ID_BUNDLE_ARG_KEY";
    /**
     * onViewCreated reads this key to restore collapsed from saved state.
     */
    private static final String IS_COLLAPSED_BUNDLE_ARG_KEY = "IS_COLLAPSED_BUNDLE_ARG_KEY";

    TabPagerAdapter tabAdapter;

    private LinkedHashSet<Imoji> selectedImojis;

    private Stack<Integer> pageStack;

    /**
     * Recipients picked on the compose screen. Insertion order is kept, so the participant order
     * of a new conversation follows the order in which contacts were picked; equal contacts
     * collapse into one.
     */
    private Set<ImojiContact> selectedContacts;

    /**
     * The two lists move in step: both are pushed on ConversationSelected and both are popped on
     * ConversationRemoved, so matching positions describe the same conversation. push, peek and
     * pop work on the head, while sendComposedMessage reads peekLast, the earliest entry pushed.
     */
    private LinkedList<Conversation> conversationStack;
    private LinkedList<Map<String,String>> participantNameStack;

    /**
     * -1 means not yet measured. beforeTextChanged sets it once, from the first positive baseline
     * of the box.
     */
    int baseline=-1;

    /**
     * Position of the last selected page. onPageSelected reads it before overwriting it, so it can
     * tell which page the user came from.
     */
    int currentPage;
    ViewPager pager;
    PagerSlidingTabStrip tabStrip;
    CustomEditText messageBox;
    CustomTextView sendButton;
    View searchBarLayout;
    CustomEditText searchBox;
    ImageButton clearSearchButton;
    RelativeLayout tabTitleHolder;
    View messageBoxContainer;

    /**
     * Pager height in pixels when expanded. The default is 2/5 of the screen height (1920 gives
     * 768). With no hardware keyboard, a saved height plus 8dp is used instead.
     */
    private int keyboardHeight;
    // text to show in the message box
    private SpannableStringBuilder composedText;

    /**
     * Phone numbers of recipients with no verified account. Created lazily and cleared when a
     * different conversation becomes the send target.
     */
    private ArrayList<String> prospectiveNumbers;

    /**
     * Current send target. Null means the next send builds a new conversation from
     * selectedContacts. Events write it on the main thread, and the background send handler reads
     * it.
     */
    Conversation conversation;

    /**
     * Holds a restored conversation id while the messaging client is not ready yet;
     * onEvent(OnLayerBound) turns it into a Conversation.
     */
    private Uri pendingConversationUri;

    private boolean noHardwareKeyboard;

    /**
     * Written by the navigation drawer events and read by the InsertImoji handler on a background
     * thread; volatile makes the write visible to that thread.
     */
    private volatile boolean drawerClosed=true;

    /**
     * Posts SendMessageEvent instead of sending directly, so the send runs in the background
     * handler. Returning true for every action marks it consumed, so the editor does not also run
     * its default action.
     */
    private TextView.OnEditorActionListener messageEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                Log.d(LOG_TAG,"send message");
                sendRequested=true;
                EventBus.getDefault().post(new Events.MessagingKeyboardEvent.SendMessageEvent());
            }else if (actionId == KeyEvent.KEYCODE_UNKNOWN && keyEvent!=null && keyEvent.getAction()==KeyEvent.ACTION_DOWN){
                Log.d(LOG_TAG,"send message");
                sendRequested=true;
                EventBus.getDefault().post(new Events.MessagingKeyboardEvent.SendMessageEvent());
            }

            return true;
        }
    };

    /**
     * True while the pager height is 0. collapseInput and expandInput are the only methods that
     * set it during use.
     */
    boolean collapsed;
    boolean sendRequested;

    /**
     * Keeps a single CustomLineHeightSpan over the whole message, and turns the send button's
     * activated state on only while there is text.
     */
    private TextWatcher messageTextWatcher = new TextWatcher() {
        boolean ignoreChange=false;
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // getBaseline is positive only after the box has been laid out, so the first
            // line-height span is applied on the first edit after layout. Because baseline then
            // stays set, this branch runs only once.
            if(baseline==-1 && messageBox.getBaseline()>0){
                baseline=messageBox.getBaseline();

                messageBox.getText().setSpan(new CustomLineHeightSpan(Constants.LINE_HEIGHT), 0, messageBox.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            if(!ignoreChange){
                // An EXCLUSIVE_EXCLUSIVE span does not grow when text is typed at its end, so the
                // old span covers only the old range. It is replaced by one span over the new
                // length; for example, text grown from 5 to 6 characters gets a span over 0..6.
                for(CustomLineHeightSpan oldSpan:messageBox.getText().getSpans(0,messageBox.length(),CustomLineHeightSpan.class)){
                    messageBox.getText().removeSpan(oldSpan);
                }
                messageBox.getText().setSpan(new CustomLineHeightSpan(Constants.LINE_HEIGHT), 0,messageBox.length(),SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(editable.length()>0){
                sendButton.setActivated(true);
            }else{
                sendButton.setActivated(false);
            }
            ignoreChange=ignoreChange?false:true;
        }
    };
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if(isAdded()){

                View rootView=getActivity().getWindow().getDecorView();
                Rect r = new Rect();
                // r is filled with the part of the window that is still visible
                rootView.getWindowVisibleDisplayFrame(r);

                // Height of the decor view minus the visible frame, which is the pixels covered by
                // the soft keyboard and system bars. For example, 1920 - 1100 gives 820.
                int heightDiff = rootView.getHeight() - (r.bottom - r.top);
            }
        }
    };


    /**
     * On focus, the window is set to resize above the soft keyboard, the tab strip and send button
     * are shown, and page 0 is selected.
     */
    private View.OnFocusChangeListener messageFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean gainFocus) {
            if(gainFocus){
                Log.d(LOG_TAG,"message box gained focus");
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                tabStrip.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                if(collapsed){
                    pager.setCurrentItem(0);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    },200);
                }else{
                    pager.setCurrentItem(0);
                }

            }
        }
    };
    /**
     * A click on the already focused box collapses the pager, so the soft keyboard alone sits
     * below the text. Either way, page 0 becomes the current page.
     */
    private View.OnClickListener messageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(LOG_TAG,"click with focus: " +view.isFocused());
            if(view.isFocused()){
                pager.setCurrentItem(0,true);
                collapseInput();
            }else{
                pager.setCurrentItem(0,true);

            }
        }
    };



    /**
     * Page 0 focuses the box and shows the soft keyboard. Any other page hides the soft keyboard,
     * and after 200 ms grows the pager back to keyboardHeight if the user came from page 0 or the
     * pager was collapsed.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener(){
        @Override
        public void onPageSelected(int position) {

            switch (position) {
                case 0:
                    Log.d(LOG_TAG,"show keyboard");
                    // show the keyboard
                    messageBox.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    messageBox.requestFocus();
                    showTabStrip();
                    showKeyboard();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    hideKeyboard();
                    // Captured now because currentPage is overwritten at the end of this method,
                    // before the delayed runnable runs.
                    final int previousPage=currentPage;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(previousPage==0 ||collapsed){
                                expandInput();
                            }
                        }
                    },200);
                    break;
                default:
                    break;
            }
            // The search bar belongs to the imoji page at position 1, so selecting any other page
            // hides it.
            if(position!=1){
                searchBarLayout.setVisibility(View.GONE);
            }

            // Null if the page has not been instantiated yet; instanceof is then false, so no
            // callback is made.
            Fragment f=tabAdapter.getCachedFragment(position);
            if(f instanceof OnPageSelected){
                ((OnPageSelected)f).onPageSelected();
            }
            currentPage=position;
        }
    };
    /**
     * An empty query returns false, which leaves the action to the editor's default handling. A
     * non-empty query hides the keyboard, re-expands the pager after 350 ms, and posts an
     * ImojiSearchRequest carrying the query text.
     */
    private TextView.OnEditorActionListener searchEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == KeyEvent.ACTION_DOWN) &&
                    v.getText().length()>0) {
                hideKeyboard();
                searchBox.clearFocus();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandInput();
                    }
                },350);
                Events.Search.ImojiSearchRequest searchRequest=new Events.Search.ImojiSearchRequest();
                searchRequest.query=v.getText().toString();
                EventBus.getDefault().post(searchRequest);
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Attaches an empty arguments bundle, so getArguments is non-null.
     */
    public static KeyboardFragment newInstance(){
        KeyboardFragment fragment=new KeyboardFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public KeyboardFragment(){

    }

    /**
     * A sticky TempMessageConversation, if one was posted, seeds conversation. A conversation id
     * from saved state then takes its place. The null checks keep existing collections if onCreate
     * runs again on the same instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Events.Layer.TempMessageConversation e = EventBus.getDefault().getStickyEvent(Events.Layer.TempMessageConversation.class);
        if (e!=null) {
            conversation = e.conversation;
            Log.d(LOG_TAG,"convo id: " +conversation.getId());
        }
        composedText=new SpannableStringBuilder();
        if(selectedImojis==null){
            selectedImojis=new LinkedHashSet<Imoji>();
        }
        if(pageStack==null){
            pageStack=new Stack<Integer>();
        }

        if(selectedContacts==null){
            selectedContacts=new LinkedHashSet<ImojiContact>();
        }

        if(conversationStack==null){
            conversationStack =new LinkedList<Conversation>();
        }
        if(participantNameStack==null){
            participantNameStack=new LinkedList<Map<String, String>>();
        }


        // If the messaging client is not ready, only the Uri is kept, and onEvent(OnLayerBound)
        // resolves it later.
        if(savedInstanceState!=null && savedInstanceState.containsKey(CONVO_ID_BUNDLE_ARG_KEY)){
            Log.d(LOG_TAG, "saved instance state - keyboard");
            if(!Utils.isLayerClientReady()){
                pendingConversationUri=(Uri) savedInstanceState.getParcelable(CONVO_ID_BUNDLE_ARG_KEY);
            }else{
                conversation=Utils.getLayerClient().getConversation((Uri) savedInstanceState.getParcelable(CONVO_ID_BUNDLE_ARG_KEY));
            }

        }
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_keyboard, container, false);
        ButterKnife.inject(this,view);
        return view;
    }

    /**
     * Sizes the send button and the pager, wires listeners to the box, pager and search box,
     * selects page 0 with the pager collapsed, and then shows the soft keyboard.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // KEYBOARD_NOKEYS means the device has no hardware keyboard; only then is the saved
        // keyboard height used.
        if(getResources().getConfiguration().keyboard==android.content.res.Configuration.KEYBOARD_NOKEYS){
            noHardwareKeyboard=true;
        }
        if(savedInstanceState!=null){
            collapsed=savedInstanceState.getBoolean(IS_COLLAPSED_BUNDLE_ARG_KEY);
        }else{
            collapsed=false;
        }

        // The send button is a quarter of the screen width; a 1080-pixel screen gives 270.
        ViewGroup.LayoutParams params=sendButton.getLayoutParams();
        params.width=Constants.SCREEN_WIDTH/4;
        sendButton.setLayoutParams(params);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        keyboardHeight =2*Constants.SCREEN_HEIGHT/5;

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    searchBox.getText().clear();
            }
        });


        messageBox.getText().setSpan(new CustomLineHeightSpan(Constants.LINE_HEIGHT), 0, messageBox.length(), SPAN_EXCLUSIVE_EXCLUSIVE);


        if(noHardwareKeyboard){

            // A missing or non-positive saved height falls back to 2/5 of the screen height. The
            // 8dp is added in both cases.
            keyboardHeight= SharedPreferenceManager.getInt("KEY_KEYBOARD_HEIGHT", 0);
            if (keyboardHeight <= 0) {
                // no saved height, use the default
                keyboardHeight =2*Constants.SCREEN_HEIGHT/5;
            }
            keyboardHeight+=getResources().getDimensionPixelSize(R.dimen.dim_8dp);

        }
        ViewGroup.LayoutParams p=pager.getLayoutParams();
        p.height = keyboardHeight;
        Log.d(LOG_TAG,"keyboard height: " + p.height);
        pager.setLayoutParams(p);
        getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        messageBox.setOnEditorActionListener(messageEditorActionListener);
        messageBox.setOnFocusChangeListener(messageFocusListener);
        messageBox.addTextChangedListener(messageTextWatcher);
        messageBox.setOnClickListener(messageClickListener);
        // BufferType.SPANNABLE makes getText return a Spannable, which the image-span inserts
        // need.
        messageBox.setText("", TextView.BufferType.SPANNABLE);

        // The adapter is kept across view recreations of the same instance, and it uses the child
        // fragment manager, so the pages are child fragments of this one.
        if(tabAdapter==null){
            tabAdapter=new TabPagerAdapter(KeyboardFragment.this,getChildFragmentManager());
        }
        tabStrip.setOnPageChangeListener(pageChangeListener);
        pager.setAdapter(tabAdapter);
        tabStrip.setViewPager(pager);

        // Page 0 is selected first, and showTabStrip then collapses the pager, so the panel opens
        // as the text box plus the soft keyboard.
        pager.setCurrentItem(0);
        showTabStrip();
        // With no conversation yet, the keyboard is shown after 1 s. isAdded is checked because
        // the fragment may be gone by then.
        if(conversation==null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isAdded()){
                        showKeyboard();
                    }
                }
            },1000);
        }else{
            showKeyboard();
        }


        searchBox.setOnEditorActionListener(searchEditorActionListener);
        // Focusing the search box collapses the pager, so the soft keyboard takes the space below
        // it.
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gainFocus) {
                if(gainFocus){
                    tabStrip.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                    collapseInput();
                }
            }
        });
    }

    /**
     * Only the conversation's id Uri is saved; onCreate turns it back into a Conversation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(conversation!=null){
            outState.putParcelable(CONVO_ID_BUNDLE_ARG_KEY,conversation.getId());
        }
        super.onSaveInstanceState(outState);
    }



    public void focusMessageBox(){
        messageBox.requestFocus();
    }

    /**
     * Linkify.ALL adds URL spans for web addresses, emails, phone numbers and map addresses before
     * the send. The send itself then runs from the posted event.
     */
    public void onSendButtonClicked(){

        Linkify.addLinks(messageBox, Linkify.ALL);
        EventBus.getDefault().post(new Events.MessagingKeyboardEvent.SendMessageEvent());
    }

    /**
     * Resolves a conversation id restored while the client was not yet bound.
     */
    public void onEvent(Events.Layer.OnLayerBound layerBoundEvent){
        if(pendingConversationUri !=null){
            this.conversation= Utils.getLayerClient().getConversation(pendingConversationUri);
        }
    }

    /**
     * Runs off the main thread because sending can call ImojiApi and query the contacts profile.
     * OnMessageSent is posted only when sendComposedMessage returns true.
     */
    public void onEventBackgroundThread(Events.MessagingKeyboardEvent.SendMessageEvent newMessageEvent) {
        if(sendComposedMessage()){
            EventBus.getDefault().post(new Events.MessagingKeyboardEvent.OnMessageSent());
        }

    }

    /**
     * Picking a contact drops the current conversation, so the next send builds a new conversation
     * from selectedContacts.
     */
    public void onEventMainThread(Events.ComposeMessage.ContactSelected selectedEvent) {
        selectedContacts.add(selectedEvent.contact);
        conversation = null;
    }

    /**
     * Once the last picked contact is removed, the most recently selected conversation becomes the
     * target again.
     */
    public void onEventMainThread(Events.ComposeMessage.ContactRemoved removedEvent){
        selectedContacts.remove(removedEvent.contact);
        if (selectedContacts.isEmpty() && !conversationStack.isEmpty() ){
            conversation = conversationStack.peek();
        }
    }

    /**
     * Numbers collected for the earlier target do not apply to this conversation, so they are
     * cleared.
     */
    public void onEventMainThread(Events.ComposeMessage.ConversationSelected conversationSelectedEvent) {
        conversation = conversationSelectedEvent.conversation;
        conversationStack.push(conversation);
        participantNameStack.push(conversationSelectedEvent.participantNames);
        if (prospectiveNumbers != null) prospectiveNumbers.clear();
    }

    public void onEventMainThread(Events.ComposeMessage.ConversationRemoved removedEvent) {
        // A removal with no earlier ConversationSelected, as after recreation, finds the stacks
        // empty and leaves them so.
        if (!conversationStack.isEmpty()) {
            conversationStack.pop();
            participantNameStack.pop();
        }
        // After the pop, the target is the next most recent conversation, or null when none is
        // left.
        conversation = conversationStack.isEmpty() ? null : conversationStack.peek();
    }

    /**
     * Unverified contacts that have a phone number are collected in prospectiveNumbers, and after
     * a text send they are sent a text message.
     */
    public void onEventMainThread(Events.OnInboxConversationSelected selectedEvent){
        conversation = Utils.getLayerClient().getConversation(selectedEvent.conversationId);
        if (prospectiveNumbers != null) prospectiveNumbers.clear();
        if (selectedEvent.contacts != null) {
            for (BasicContact contact : selectedEvent.contacts) {
                if (contact instanceof ImojiContact) {
                    if (!contact.isVerified() && ((ImojiContact) contact).number != null) {
                        if (prospectiveNumbers == null) {
                            prospectiveNumbers = new ArrayList<String>();
                        }
                        Log.d(LOG_TAG, "prospective: " + ((ImojiContact) contact).number);

                        prospectiveNumbers.add(((ImojiContact) contact).number);

                    }
                }
            }

        }

    }

    /**
     * Sends the box contents to conversation, first creating the conversation from
     * selectedContacts when it is null. Returns false when there is no text, no recipient, or
     * registration fails, and true once the message is handed off. It is called on a background
     * thread, so toasts and clearing the box are posted to handler.
     */
    private boolean sendComposedMessage(){
        int textLength = messageBox.getText().length();

        if (textLength == 0) {
            return false;
        }
        // Guarantees a non-null list for the add and send calls below.
        prospectiveNumbers=prospectiveNumbers==null?new ArrayList<String>():prospectiveNumbers;
        boolean firstMessage=false;
        ArrayList<String> participantNames=null;
        // this is the first message - participants are unknown
        if (conversation == null) {

            // If there isn't a recipient yet, don't do anything
            if (selectedContacts.isEmpty()) {
                // no recipients.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isAdded()){
                            Toast.makeText(getActivity(), getString(R.string.nobody_selected), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                return false;
            }else{


                // Contacts without a user id are registered by phone number. The ids returned are
                // written into the matching contacts and saved, before the participant ids are
                // collected below.
                List<String> participants = new ArrayList<String>();
                participantNames=new ArrayList<String>();
                // The list is rebuilt from the current selection, which discards numbers gathered
                // from an inbox selection.
                prospectiveNumbers.clear();

                for (ImojiContact contact : selectedContacts) {

                    if(contact.getUserId()==null || contact.getUserId().isEmpty()){
                        prospectiveNumbers.add(contact.number);
                    }
                }
                if(!prospectiveNumbers.isEmpty()){

                    RegisterProspectiveUserResponse registerResponse=ImojiApi.registerProspectiveUser(prospectiveNumbers);
                    if(registerResponse!=null){
                        for(RegisterProspectiveUserResponse.ProspectiveUser prospectiveUser:registerResponse.users){
                            Log.d(LOG_TAG,"registered prospective user: " + prospectiveUser.userId + " Phone: " + prospectiveUser.phoneNumber);
                            for (ImojiContact contact:selectedContacts){
                                // Matching uses exact string equality, so a number formatted
                                // differently from the response is not updated.
                                if(contact.number.equals(prospectiveUser.phoneNumber)){
                                    contact.phoneId=prospectiveUser.phoneId;
                                    contact.userId=prospectiveUser.userId;
                                    contact.save();
                                }
                            }
                        }
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(isAdded()){
                                    Toast.makeText(getActivity(),"couldn't create conversation",Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        return false;
                    }

                }
                for (ImojiContact contact : selectedContacts) {

                    participants.add(contact.getUserId());
                    participantNames.add(contact.displayName);

                }

                // Participants and names of the earliest stacked conversation (peekLast) are
                // added. If A was pushed and then B, A's participants join the new conversation.
                if (!conversationStack.isEmpty()) {
                    participants.addAll(conversationStack.peekLast().getParticipants());
                    participantNames.addAll(participantNameStack.peekLast().values());
                }
                Log.d(LOG_TAG,"created new conversation");
                firstMessage=true;
                // Five or more participants, for example four contacts plus one from a stacked
                // conversation, create the conversation with delivery receipts turned off.
                if (participants.size() >=5) {
                    conversation = Conversation.newInstance(new ConversationOptions().deliveryReceipts(false), participants);
                }
                else {
                    conversation = Conversation.newInstance(participants);
                }

                // Metadata keys follow the pattern imoji_users_<userId>_<field>; a user id of 42
                // gives imoji_users_42_userName.
                Utils.getLayerClient().putMetadataAtKeyPath(
                        conversation,
                        String.format("imoji_users_%s_userName", Utils.getCurrentUser().userId),
                        Utils.getCurrentUser().username
                );

                Utils.getLayerClient().putMetadataAtKeyPath(
                        conversation,
                        String.format("imoji_users_%s_profileImojiId", Utils.getCurrentUser().userId),
                        Utils.getCurrentUser().profileImojiId
                );


                for (ImojiContact user : selectedContacts) {
                    Utils.getLayerClient().putMetadataAtKeyPath(
                            conversation,
                            String.format("imoji_users_%s_userName", user.userId),
                            user.userName
                    );
                }
            }

        }

        // Any GalleryMediaSpan in the text sends the message down the media path below.
        GalleryMediaSpan[] mediaSpans = messageBox.getText().getSpans(0, textLength, GalleryMediaSpan.class);
        boolean containsMedia = (mediaSpans != null && mediaSpans.length!=0) ? true : false;
        // Read before the box is cleared, so the imojis can be saved as recents after sending.
        ImojiImageSpan[] imojiSpans=messageBox.getText().getSpans(0,textLength, ImojiImageSpan.class);

        Message um;
        if(!containsMedia){
            um  = MessageUtil.composeMessage(getActivity(),messageBox.getText(),conversation);
        }else{
            um  = MessageUtil.composeMessage(getActivity(),messageBox.getText(),conversation,true);
        }
        // Text path. The push text uses the saved DISPLAY_NAME preference, or else the device
        // profile name, or else the username when both are missing or empty.
        if (!containsMedia) {
            // send a push message
            Map<String, String> pushExtension=new HashMap<String, String>();
            StringBuilder notificationText=new StringBuilder(Utils.getCurrentUser().username+": ");
            // use the saved display name, else the one from the device profile
            String displayName= SharedPreferenceManager.getString("DISPLAY_NAME", null);
            if(displayName==null){
                // The profile query may return null or an empty cursor, and then displayName stays
                // null. A cursor that is returned is closed either way.
                Cursor c=getActivity().getContentResolver().query(ContactsContract.Profile.CONTENT_URI,new String[]{ContactsContract.Profile.DISPLAY_NAME},null,null,null);
                if(c!=null){
                    if(c.moveToFirst()){
                        displayName=c.getString(c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME));
                    }
                    c.close();
                }
            }
            displayName=displayName==null||displayName.isEmpty()?Utils.getCurrentUser().username:displayName;
            // This replaces the username-prefixed text built above, so only the display-name form
            // is used in the push and in the SMS.
            notificationText=new StringBuilder(displayName+" sent you a message." );
            pushExtension.put("layer-push-message",notificationText.toString());
            // keep the sender's profileImojiId in the conversation metadata
            Utils.getLayerClient().putMetadataAtKeyPath(
                    conversation,
                    String.format("imoji_users_%s_profileImojiId", Utils.getCurrentUser().userId),
                    Utils.getCurrentUser().profileImojiId
            );
            // The push text is attached as message metadata under layer-push-message before the
            // message is sent.
            Utils.getLayerClient().setMetadata(um,pushExtension);
            Utils.getLayerClient().sendMessage(um);

            // Posted only when this call created the conversation, and it carries the participant
            // names and the new conversation id.
            if(firstMessage){
                Events.MessagingKeyboardEvent.FirstMessageSent firstMessageSent=new Events.MessagingKeyboardEvent.FirstMessageSent();
                firstMessageSent.participantNames=participantNames;
                firstMessageSent.convoId=conversation.getId();
                Log.d(LOG_TAG,"convo id: " + conversation.getId().toString());
                EventBus.getDefault().post(firstMessageSent);
            }
            // Recipients without accounts are reached by a text message carrying the notification
            // text and the conversation id.
            if(prospectiveNumbers!=null && !prospectiveNumbers.isEmpty()){
                Log.d(LOG_TAG,"sending text message");
                ImojiApi.sendTextMessage(prospectiveNumbers, notificationText.toString(), conversation.getId().toString());
            }

        } else {

            // Media path. The message is split into several messages, and each is posted as an
            // OnMessageReceived event; sendMessage is not called for them here.
            List<Message> messages=MessageUtil.splitForSending(um, containsMedia);
            Log.d(LOG_TAG, "sending " + messages.size() + " media messages");
            for(Message sendMessage:messages){
                Events.Layer.OnMessageReceived e = new Events.Layer.OnMessageReceived(sendMessage);
                EventBus.getDefault().post(e);
            }

        }


        // Clearing is posted to the main thread because view edits belong there; clearSpans first
        // removes the image spans.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(isAdded()){
                    messageBox.getText().clearSpans();
                    messageBox.setText("");
                }
            }
        });
        // save recent imoji spans
        saveRecentImojis(imojiSpans);
        return true;


    }

    /**
     * Copies each used imoji into the recents group, marked not syncable and stamped with the
     * current time. All saves run in one ActiveAndroid transaction inside
     * ProcessSafeDbTransaction. If a save throws, finally ends the transaction without marking it
     * successful, and the recents event is not posted.
     */
    private void saveRecentImojis(final ImojiImageSpan[] imojiSpans) {
        if(imojiSpans!=null && imojiSpans.length>0){
            ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
                @Override
                public void run() {

                    ActiveAndroid.beginTransaction();
                    try{
                        ImojiGroup recentImojiGroup=ImojiGroup.getRecentsGroup();

                        for (int j = 0; j < imojiSpans.length; j++) {
                            Imoji selectedImoji = imojiSpans[j].getImoji();
                            // A new Imoji is built from the selected one and then given the
                            // recents fields before it is saved.
                            Imoji recentImoji = new Imoji.Builder(selectedImoji).build();
                            recentImoji.isSyncable=false;
                            recentImoji.updatedAt=System.currentTimeMillis();
                            recentImoji.imojiGroup=recentImojiGroup;
                            recentImoji.save();
                        }
                        ActiveAndroid.setTransactionSuccessful();
                    }finally {
                        ActiveAndroid.endTransaction();
                    }
                    Events.ImojiTab.ImojiAddedToRecents imojiAddedToRecentsEvent=new Events.ImojiTab.ImojiAddedToRecents();
                    EventBus.getDefault().post(imojiAddedToRecentsEvent);


                }
            });
        }

    }

    public void onEvent(Events.NavigationDrawer.Opened navigationDrawerEvent) {
        drawerClosed=false;
    }

    public void onEvent(Events.NavigationDrawer.Closed navigationDrawerEvent) {
        drawerClosed=true;

    }
    /**
     * Acts only on events tagged for this fragment while the drawer is closed. The image is saved
     * through ImojiImageService before the span is inserted; this runs on a background thread.
     */
    public void onEventBackgroundThread(Events.MessagingKeyboardEvent.InsertImoji insertImojiEvent) {

        if(TAG.equals(insertImojiEvent.tag) && drawerClosed){
            Imoji imoji=insertImojiEvent.imoji;
            Bitmap bitmap=insertImojiEvent.bitmap;

            ImojiImageService.saveImojiImage(imoji);

            insertImojiSpan(imoji, bitmap);
        }

    }

    /**
     * Scales the bitmap to the dimensions BitmapUtils computes against LINE_HEIGHT for both
     * bounds, wraps it in an ImojiImageSpan tied to the imoji, and posts the insert to the main
     * thread.
     */
    private void insertImojiSpan(Imoji imoji, Bitmap bitmap) {
        int[] scaledDimensions= BitmapUtils.getScaledDimensions(bitmap.getWidth(),bitmap.getHeight(),Constants.LINE_HEIGHT,Constants.LINE_HEIGHT,false);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,scaledDimensions[0],scaledDimensions[1],false);
        scaledBitmap.getHeight();

        // create imoji span
        final ImojiImageSpan span=new ImojiImageSpan(scaledBitmap);
        span.setImoji(imoji);

        // insert it into the message box on the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Skips the insert if the fragment left its activity or was detached before the
                // runnable ran.
                if(isAdded()&&!isDetached()){
                    int start=messageBox.getSelectionStart();
                    int end=messageBox.getSelectionEnd();


                    float top=messageBox.getPaint().getFontMetrics().top;
                    float bottom=messageBox.getPaint().getFontMetrics().bottom;
                    float ascent=messageBox.getPaint().getFontMetrics().ascent;
                    float descent=messageBox.getPaint().getFontMetrics().descent;

                    // With no selection, a ':' is inserted at the cursor to carry the span, which is
                    // set from start to start+1. With a selection, the span covers the selected characters.
                    if(end==start){
                        messageBox.getText().insert(start, ":").setSpan(span, start, end + 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else{
                        // For example, a selection of 2..5 is covered by the image, and the three
                        // selected characters stay in the text under it.
                        messageBox.getText().setSpan(span,start,end,SPAN_EXCLUSIVE_EXCLUSIVE);

                    }

                }
            }
        });

    }

    /**
     * Makes sure the link is set off by spaces. If the text ends in something other than a space,
     * one is appended, and one more is always appended. For example, "hi" becomes "hi  " followed
     * by the url and a trailing space.
     */
    public void onEventMainThread(Events.MessagingKeyboardEvent.InsertLink insertLinkEvent) {
        if (messageBox.getText().length() > 0 && messageBox.getText().charAt(messageBox.length() - 1) != ' ')
            messageBox.append(" ");
        messageBox.append(" ");
        messageBox.append(insertLinkEvent.shareLink.url);
        messageBox.append(" ");
    }

    /**
     * Picasso's get loads a 96x96 center-cropped thumbnail synchronously, which Picasso does not
     * allow on the main thread, so this handler runs in the background. The span is inserted under
     * the same selection rule as imojis.
     */
    public void onEventBackgroundThread(Events.MessagingKeyboardEvent.InsertMedia insertMediaEvent) {

        final long mediaId=insertMediaEvent.mediaId;
        // mediaType is passed on as the position for both the media Uri and the span.
        final int position=insertMediaEvent.mediaType;

        try {
            Bitmap bitmap = Picasso.with(getActivity()).load(Utils.getMediaUri(mediaId, position)).resize(96, 96).centerCrop().get();
            final GalleryMediaSpan span=new GalleryMediaSpan(getActivity(),bitmap, 1);
            span.setMediaId(mediaId);
            span.setPosition(position);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(isAdded()){
                        int start=messageBox.getSelectionStart();
                        int end=messageBox.getSelectionEnd();

                        if(end==start){
                            messageBox.getText().insert(start, ":").setSpan(span, start, end + 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                        }else{
                            messageBox.getText().setSpan(span,start,end,SPAN_EXCLUSIVE_EXCLUSIVE);

                        }

                    }
                }
            });




        } catch (IOException e) {
            // A failed load inserts nothing and only posts a toast.
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(isAdded()){
                        Toast.makeText(getActivity(), "Couldn't load image", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /**
     * On page 0, back clears focus, collapses the pager and hides the keyboard. If the search box
     * has focus, the search bar is hidden, and after 350 ms the pager expands and the message box
     * takes focus back.
     */
    public void onEventMainThread(Events.ImeKeyEvent.OnBackPressed event) {
        Log.d(LOG_TAG,"got backpressed event");
        if(pager.getCurrentItem()==0){
            hideMessageKeyboard();
            Log.d(LOG_TAG,"hiding");
        }
        if(searchBox.isFocused()){
            searchBarLayout.setVisibility(View.GONE);
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    expandInput();
                    messageBox.requestFocus();
                }
            },350);

        }
    }

    /**
     * Search mode shows the bar, focuses the search box, collapses the pager and shows the soft
     * keyboard, but only for events tagged for this fragment.
     */
    public void onEventMainThread(Events.MessagingKeyboardEvent.EnterSearchMode enterSearchMode) {
        if(TAG.equals(enterSearchMode.tag)){
            searchBarLayout.setVisibility(View.VISIBLE);
            searchBox.requestFocus();
            showTabStrip();
            showKeyboard();
        }
    }

    public void onEventMainThread(Events.MessagingKeyboardEvent.ExitSearhcMode exitSearchMode) {

    }

    /**
     * Selecting page 0 shows the keyboard through onPageSelected whenever this changes the page.
     */
    public void onEventMainThread(Events.MessagingKeyboardEvent.ShowKeyboard showKeyboard) {
        Log.d(LOG_TAG,"show strip only");
        pager.setCurrentItem(0);
    }

    /**
     * These keys always act at the end of the text, not at the cursor. A backspace that removes a
     * ':' carrying an image span removes that imoji too.
     */
    public void onEventMainThread(Events.MessagingKeyboardEvent.ImojiKeyEvent imojiKeyEvent){
        switch (imojiKeyEvent.keyEvent){
            case ENTER:
                messageBox.getText().append('\n');
                break;
            case BACKSPACE:
                if(messageBox.length()>0) messageBox.getText().delete(messageBox.length() - 1, messageBox.length());
                break;
            case SPACE:
                messageBox.getText().append(' ');
                break;
            default:
                break;
        }

    }

    /**
     * Scrolling the message list closes the composer only while the box has focus.
     */
    public void onEventMainThread(Events.OnMessageListScroll messageListScrollEvent){
        if(messageBox.isFocused()){
            hideMessageKeyboard();
        }
    }

    /**
     * Runs on its own thread: it loads the imoji row by id, loads its local thumbnail resized to a
     * 36dp square, adds a black outline, and inserts it like a picked imoji.
     */
    public void onEventAsync(Events.ImojiEvent.OnUserImojiCreated onUserImojiCreated){
        Imoji imoji=Imoji.load(Imoji.class, onUserImojiCreated.userImojiId);
        Log.d(LOG_TAG,"imoji created: " +imoji.toString());

        try {
            Bitmap bitmap=Picasso.with(getActivity()).load(new File(imoji.localThumbFilename)).resize(Utils.getDimenPixelSize(R.dimen.dim_36dp),Utils.getDimenPixelSize(R.dimen.dim_36dp)).transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    Bitmap outlined=new ImojiOutline(getActivity(), source, Color.BLACK).createOutline();
                    // Picasso requires the source to be recycled when a transformation returns a
                    // different bitmap.
                    source.recycle();
                    return outlined;
                }

                @Override
                public String key() {
                    return "outline_-16777216";
                }
            }).centerInside().get();
            insertImojiSpan(imoji,bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(LOG_TAG,"couldn't load bitmap");
        }
    }


    /**
     * Views are made visible as the fade-in starts, so it can be seen, and HideAllBars sets GONE
     * only when its fade-out ends.
     */
    public void onEventMainThread(Events.MessagingKeyboardEvent.ShowAllBars showAllBarsEvent) {
        messageBoxContainer.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                messageBoxContainer.setVisibility(View.VISIBLE);
            }
        }).alpha(1.0f);
        tabTitleHolder.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                tabTitleHolder.setVisibility(View.VISIBLE);
            }
        }).alpha(1.0f);
    }

    public void onEventMainThread(Events.MessagingKeyboardEvent.HideAllBars hideAllBarsEvent){
        messageBoxContainer.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                messageBoxContainer.setVisibility(View.GONE);
            }
        }).alpha(0.0f);
        tabTitleHolder.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tabTitleHolder.setVisibility(View.GONE);
            }
        }).alpha(0.0f);
    }


    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }


    /**
     * Sets the pager height to 0; the guard makes repeated calls do nothing.
     */
    final void collapseInput() {
        if(!collapsed){
            collapsed=true;
            ViewGroup.LayoutParams p=pager.getLayoutParams();
            p.height =0;
            pager.setLayoutParams(p);
        }
    }

    /**
     * Collapses the pager, then shows the tab strip and send button, so the text box row stays
     * usable without the pager.
     */
    public void showTabStrip(){
        collapseInput();
        tabStrip.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Always resets the height to keyboardHeight, and fades the pager from alpha 0 to 1 over 1000
     * ms.
     */
    final void expandInput() {
        collapsed=false;
        ViewGroup.LayoutParams p=pager.getLayoutParams();
        p.height = keyboardHeight;
        pager.setAlpha(0.0f);
        pager.setLayoutParams(p);
        pager.animate().alpha(1.0f).setDuration(1000).start();
    }
    /**
     * The current focus may be null, for example after back on an unfocused screen, so it is
     * checked before clearFocus.
     */
    private void hideMessageKeyboard(){
        View focused=getActivity().getCurrentFocus();
        if(focused!=null){
            focused.clearFocus();
        }
        collapseInput();
        hideKeyboard();
        Log.d(LOG_TAG, "hideMessageKeyboard");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Serves the three pages and caches each instantiated fragment by position, so that
     * pageChangeListener can reach it. FragmentPagerAdapter calls getItem only when no fragment
     * exists for a position, so the cache fill happens in instantiateItem, which also sees
     * restored fragments.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider{

        final KeyboardFragment fragment;
        private SparseArray<Fragment> cachedFragments=new SparseArray<Fragment>();
        public TabPagerAdapter(KeyboardFragment fragment,FragmentManager fm) {
            super(fm);
            this.fragment=fragment;
        }

        /**
         * The title is a single ':' carrying an ImageSpan of the tab icon; position 2 and higher
         * get the photo icon.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            int resId;
            switch (position){
                case 0:
                    resId=R.drawable.tabs_keyboard_selector;
                    break;
                case 1:
                    resId=R.drawable.tabs_imoji_selector;
                    break;
                default:
                    resId=R.drawable.tabs_photo_selector;
            }
            Drawable d=fragment.getResources().getDrawable(resId);
            SpannableStringBuilder ssb=new SpannableStringBuilder();

            // ImageSpan draws the drawable within its bounds, so without setBounds the icon would
            // have zero size.
            d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
            ImageSpan span=new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            ssb.append(":").setSpan(span,ssb.length()-1,ssb.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            return ssb;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment f;
            switch (i){
                case 0:
                    // A blank page; the soft keyboard fills this space instead.
                    f = new Fragment();
                    break;
                case 1:
                    f= ImojiTabManagerFragment.newInstance(true,KeyboardFragment.TAG);
                    break;
                case 2:
                    f=ImageGalleryFragment.newInstance();
                    break;
                default:
                    f = new Fragment();
                    break;

            }
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment actualFragment=(Fragment)super.instantiateItem(container, position);
            cachedFragments.put(position,actualFragment);

            return actualFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // FragmentPagerAdapter detaches the page rather than destroying it, and removing the
            // entry makes getCachedFragment return null for pages that are not attached.
            cachedFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getCachedFragment(int position){
            return cachedFragments.get(position);
        }

        @Override
        public int getPageIconResId(int i) {
            // Same position-to-icon mapping as getPageTitle.
            switch (i){
                case 0:
                    return R.drawable.tabs_keyboard_selector;
                case 1:
                    return R.drawable.tabs_imoji_selector;
                default:
                    return R.drawable.tabs_photo_selector;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }


    /**
     * Implemented by pages that need to react when they become the selected page;
     * pageChangeListener calls it after updating the panel.
     */
    public static interface OnPageSelected{
        void onPageSelected();
    }



}
