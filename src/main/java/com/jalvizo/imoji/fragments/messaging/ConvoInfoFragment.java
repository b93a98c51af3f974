/*
 * Shows a conversation's details in the navigation drawer: its title, its picture, and a list of
 * participants with their profile imojis. The user can also edit the title and the picture.
 * onCreateView binds the views, and onViewCreated wires the listeners, installs a one-time layout
 * listener that sizes the imoji tab container, and calls loadConversation. loadConversation runs
 * again when the Layer client is bound or authenticated; it reads the conversation metadata on a
 * background thread into shared fields and maps, then applies them to the views on the main
 * thread. Edit mode is a toggle: while it is on, InsertImoji events swap the picture, Done writes
 * the changes through saveMetadata, and cancel restores the last committed state.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.activeandroid.util.Log;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.FetchImojisResponse;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.CustomTextView;
import com.calroto.sdk.messaging.Conversation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConvoInfoFragment extends BaseFragment
{
	/**
	 * Passed to ImojiTabManagerFragment as its owner tag and compared with e.tag in the keyboard
	 * events, so only keyboard events meant for this screen act here.
	 */
	public static final String TAG = ConvoInfoFragment.class.getSimpleName();
	static final String LOG_TAG = ConvoInfoFragment.class.getSimpleName();
	CustomEditText groupNameField;
	ImageView profileImage;
	CustomTextView editButton;
	ImageButton cancelButton;
	CustomEditText searchBox;
	ListView participantList;
	FrameLayout profileBackground;
	FrameLayout imojiTabContainer;
	ImageButton clearGroupNameButton;
	View searchImojiLayout;
	CustomEditText imojiSearchField;

	/**
	 * True from the first Edit click until Done or cancel; the edit handler flips it only after
	 * its other steps.
	 */
	boolean editing;

	/**
	 * participantNames, contactNames and profileImojiIds are keyed by participant user id, while
	 * imojisById is keyed by imoji id; applyConversation chains profileImojiIds and imojisById to
	 * find a row's imoji.
	 */
	Map<String, String> participantNames;
	Map<String, String> contactNames;
	Map<String, String> profileImojiIds;
	Map<String, Imoji> imojisById;

	String convoImojiId;
	String title; 
	/**
	 * Picture chosen while editing. It stays non-null until Done or cancel, and saveMetadata
	 * writes its id only when it is set.
	 */
	Imoji convoImoji;
	Imoji selectedImoji;
	/**
	 * Last committed, outlined conversation picture; cancel puts it back into profileImage.
	 */
	Bitmap photoBitmap;

	Uri conversationUri;
	Conversation conversation;

	/**
	 * Set by the NavigationDrawer Opened and Closed events; InsertImoji acts only while it is
	 * true.
	 */
	private boolean drawerOpen;
	/**
	 * A value of -1 means not measured yet. After the first layout it holds the container height,
	 * which is also the downward shift that hides the container.
	 */
	float translationOffset = -1;
	int layoutMarker = -1;
	private int accentColor;

	/**
	 * Runs once the root view and the profile header have real heights. The offset is computed in
	 * int before it is stored as a float, so a root of 1000 px and a header of 400 px give (600 *
	 * 3) / 5 = 360, and a root of 1001 px gives 1803 / 5 = 360 after truncation.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{
		@Override
		public void onGlobalLayout()
		{
			if(layoutMarker == -1) {

			}

			if( translationOffset == -1 )
			{
				translationOffset = ( (getView().getHeight() - profileBackground.getHeight()) * 3 )/5;
				ViewGroup.LayoutParams params =	imojiTabContainer.getLayoutParams();
				params.height = (int)translationOffset;
				imojiTabContainer.setLayoutParams( params );
				// Shifts the container down by its own height, out of view; enterEditMode slides
				// it up and exitEditMode back down.
				imojiTabContainer.setTranslationY( translationOffset );
			}

			// The listener removes itself so it stops running on later layouts;
			// removeGlobalOnLayoutListener is the name of the same call before API 16.
			if( Build.VERSION.SDK_INT >= 16)
				getView().getViewTreeObserver().removeOnGlobalLayoutListener( layoutListener );
			else
				getView().getViewTreeObserver().removeGlobalOnLayoutListener( layoutListener );
		}
	};

	/**
	 * onCreate reads the URI back under the same key, so the fragment must be created here rather
	 * than through a bare constructor.
	 */
	public static ConvoInfoFragment newInstance(Uri conversationUri ) {
		ConvoInfoFragment frag = new ConvoInfoFragment();
		Bundle argBundle = new Bundle();
		argBundle.putParcelable("CONVO_ID_BUNDLE_ARG_KEY", conversationUri);
		frag.setArguments(argBundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		conversationUri = getArguments().getParcelable("CONVO_ID_BUNDLE_ARG_KEY");
		// Filled again by each load, so a recreated fragment starts them empty too.
		participantNames = new HashMap<String, String>();
		imojisById = new HashMap<String, Imoji>();
		contactNames = new HashMap<String, String>();
		profileImojiIds = new HashMap<String, String>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.d(LOG_TAG, "activity created");

		// A recreated fragment gets its child fragments back from the child manager, so the tab
		// manager is added only when the container is still empty, which avoids a second copy.
		if(getChildFragmentManager().findFragmentById(R.id.imoji_tab_container) == null) {
			ImojiTabManagerFragment frag = ImojiTabManagerFragment.newInstance(true, TAG);
			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.imoji_tab_container, frag, ImojiTabManagerFragment.TAG)
					.commit();
		}
	}

	/**
	 * Does nothing unless a Layer client exists and is authenticated; the Layer bound and auth
	 * events call it again later. It runs on the thread-pool executor instead of AsyncTask's
	 * default serial one.
	 */
	private void loadConversation()
	{
		if(Utils.hasLayerClient() && Utils.getLayerClient().isAuthenticated()) {
			new AsyncTask<Void, Void, Conversation>() {
				@Override
				protected Conversation doInBackground(Void... params) {
					return fetchConversationData(params);
				}

				@Override
				protected void onPostExecute(Conversation convo) {
					applyConversation(convo);
				}

				// Runs off the main thread. It fills title, convoImoji and the four maps, and
				// these are read by applyConversation afterwards.
				protected Conversation fetchConversationData(Void... params) {
					Conversation convo = Utils.getLayerClient().getConversation(conversationUri);
					Map<String, Object> meta = convo.getMetadata();
					title = (String) meta.get("title");
					convoImojiId = (String) meta.get("imojiId");

					// The conversation imoji is looked up in the local table by imoji_id or
					// parent_id. On a miss it is downloaded and saved, then queried again, and it
					// may still be null when the download fails.
					if (convoImojiId != null) {
						convoImoji = new Select().from(Imoji.class)
								.where("imoji_id=? OR parent_id=?", convoImojiId, convoImojiId).executeSingle();
						if (convoImoji == null) {
							Set<String> convoImojiIds = new HashSet<>();
							convoImojiIds.add(convoImojiId);
							ImojiImageService.fetchAndSaveImojisWithIds(convoImojiIds);
							convoImoji= new Select().from(Imoji.class)
									.where("imoji_id=? OR parent_id=?", convoImojiId, convoImojiId).executeSingle();
							if (convoImoji != null) {
								Log.d(LOG_TAG, "super sweet, convo imoji downloaded");
							} else {
								Log.d(LOG_TAG, "super shit, convo imoji download failed");
							}

						}
					}
					// Metadata keys are built from each user id; for example, user u1 uses
					// imoji_users_u1_userName and imoji_users_u1_profileImojiId. Every participant
					// gets a participantNames entry, even when the name is null.
					List<String> convoImojiIds = new ArrayList<>();
					for (String userId : convo.getParticipants()) {
						participantNames.put(userId, (String) meta.get(String.format("imoji_users_%s_userName", userId)));
						String profileImojiId = (String) meta.get(String.format("imoji_users_%s_profileImojiId", userId));
						if (profileImojiId == null) {
							Log.w(LOG_TAG, "user profile id is null");
						} else {
							profileImojiIds.put(userId, profileImojiId);
							convoImojiIds.add(profileImojiId);
						}
						ImojiContact c = new Select().from(ImojiContact.class)
								.where("user_id=?", userId).executeSingle();
						if (c != null) {
							contactNames.put(userId, c.displayName);
							Log.d(LOG_TAG, " named: " + c.displayName);
						}

					}
					// All profile imojis are fetched in one API call; a null response leaves
					// imojisById with whatever it held before.
					if (!convoImojiIds.isEmpty()) {
						FetchImojisResponse response = ImojiApi.fetchImojis(convoImojiIds);
						if (response != null) {
							imojisById = response.results;
						}
					}
					return convo;
				}

				// conversation is stored even when the fragment is not resumed, which lets Edit
				// work later; the views are touched only while resumed.
				protected void applyConversation(Conversation convo) {
					conversation = convo;
					if (isResumed()) {
						if (title != null) {
							groupNameField.setText(title);
						}

						// The thumbnail is outlined in black, and the result is kept in
						// photoBitmap so cancel can restore it. The input bitmap is recycled once
						// the outline exists, and key() names the transformation for Picasso's
						// cache.
						if (convoImoji != null && convoImoji.localThumbFilename != null) {
							Log.d(LOG_TAG, "nice, we have a convo imoji" + convoImoji.thumbImageUrl);
							Picasso.with(getActivity())
									.load(new File(convoImoji.localThumbFilename))
									.transform(new Transformation() {
										@Override
										public Bitmap transform(Bitmap bitmap) {
											ImojiOutline io = new ImojiOutline(getActivity(), bitmap, Color.BLACK);
											Bitmap b = io.createOutline();
											bitmap.recycle();
											photoBitmap = b;
											return b;
										}

										@Override
										public String key() {
											return "outline_" + Color.BLACK;
										}
									}).into(profileImage);
						} else {
							Log.d(LOG_TAG, "no convo imoji id");
						}

						List<ParticipantInfo> pInfos = new ArrayList<ParticipantInfo>();
						// Row names come first from the local contact, then from the metadata
						// name, then "a friend". The imoji is null if either lookup misses, which
						// makes the adapter show the default picture.
						for (String key : participantNames.keySet()) {
							ParticipantInfo pInfo = new ParticipantInfo(ConvoInfoFragment.this);
							pInfo.displayName = (contactNames.get(key) == null) ? participantNames.get(key) : contactNames.get(key);
							if (pInfo.displayName == null) {
								pInfo.displayName = "a friend";
							}
							pInfo.imoji = imojisById.get(profileImojiIds.get(key));
							pInfos.add(pInfo);
						}
						participantList.setAdapter(new ParticipantAdapter(ConvoInfoFragment.this, getActivity(), R.layout.participant_info_item, pInfos));
					} //is resumed
				}//apply
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} //authenticated?
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_convo_info, container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{

		// Added before the first layout pass, so the tab container is sized and hidden before it
		// can be seen.
		view.getViewTreeObserver().addOnGlobalLayoutListener( layoutListener );

		// Reads the theme's colorPrimary, falling back to profile_color_1; the TypedArray is
		// recycled right after the read, as the framework requires.
		final TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[] {
				R.attr.colorPrimary});

		accentColor = ta.getColor(0, getResources().getColor(R.color.profile_color_1));

		ta.recycle();

		initPlaceholder();

		// A click while editing acts as Done. It hides the clear button, makes the currently shown
		// picture the committed one when a new imoji was picked, leaves edit mode and saves. A
		// click while not editing enables the title field and slides the imoji tabs in.
		editButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Edit waits for the conversation, which saveMetadata writes to; it stays null
				// until the client is authenticated and the load has finished.
				if(conversation == null) {
					return;
				}

				if(editing) {
					clearGroupNameButton.setVisibility(View.GONE);

					if(selectedImoji != null) {
						photoBitmap = ((BitmapDrawable)profileImage.getDrawable()).getBitmap();
					}

					exitEditMode();
					saveMetadata();
					groupNameField.setEnabled(false);
				} else {
					groupNameField.setEnabled(true);
					groupNameField.setCursorVisible(true);
					imojiTabContainer.setVisibility(View.VISIBLE);
					groupNameField.setSelection(groupNameField.length());
					clearGroupNameButton.setVisibility(View.VISIBLE);
					groupNameField.setHint(getString(R.string.edit_display_name));

					enterEditMode();
				}

				editing = !editing;
			}
		});


		// Discards edits by resetting the title to the loaded one. If a new imoji was picked, the
		// picture fades out, is swapped back to photoBitmap, and fades in again.
		cancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				editing = false;
				groupNameField.setEnabled(false);
				groupNameField.setText((title != null) ? title : title);
				clearGroupNameButton.setVisibility(View.GONE);
				if(selectedImoji != null) {
					profileImage.animate()
							.alpha(0.0f)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									profileImage.setImageBitmap(photoBitmap);

									profileImage.animate().alpha(1.0f).setListener(null);
								}
							});

					selectedImoji = null;
				}
				exitEditMode();
			}
		});

		clearGroupNameButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				groupNameField.getText().clear();
			}
		});

		// Leaving the imoji search field returns to the tab view.
		imojiSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
				 	imojiTabContainer.setVisibility(View.VISIBLE);
					searchImojiLayout.setVisibility(View.GONE);
				}
			}
		});

		imojiSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Empty or whitespace-only input returns false, leaving the action to default handling.
				if(v.getText().toString().trim().length() > 0) {
					// The trimmed query is posted as an ImojiSearchRequest; the field is then
					// cleared and the tab view shown again.
					String query = v.getText().toString().trim();

					Events.Search.ImojiSearchRequest e = new Events.Search.ImojiSearchRequest();
					e.query = query;
					EventBus.getDefault().post(e);

					v.setText("");
					hideKeyboard();
					imojiTabContainer.setVisibility(View.VISIBLE);
					searchImojiLayout.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});

		// While the title is being typed, the tabs are hidden and the window pans instead of
		// resizing, which keeps the field above the keyboard; losing focus restores both.
		groupNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(LOG_TAG, "focus: " + hasFocus);
				if(hasFocus) {
					imojiTabContainer.setVisibility(View.GONE);
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					showKeyboard();
				} else {
					imojiTabContainer.setVisibility(View.VISIBLE);
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				}
			}
		});

		// The title stays read-only until Edit enables it.
		groupNameField.setEnabled(false);

		// First load attempt; it does nothing when the client is not yet authenticated.
		loadConversation();
	}

	/**
	 * Layer binding and authentication can finish after onViewCreated, so both events retry the
	 * load.
	 */
	public void onEventMainThread(Events.Layer.OnLayerBound e)
	{
		loadConversation();
	}
	public void onEventMainThread(Events.Layer.OnAuthSuccess e)
	{
		loadConversation();
	}

	/**
	 * Plain onEvent runs on the posting thread and only records the drawer state; a separate
	 * main-thread handler for Closed also cancels editing.
	 */
	public void onEvent(Events.NavigationDrawer.Opened e)
	{
		drawerOpen = true;
	}

	public void onEvent(Events.NavigationDrawer.Closed e)
	{
		drawerOpen = false;
	}

	private void initPlaceholder()
	{
	}

	/**
	 * translationY 0 slides the tab container fully into view from its hidden offset.
	 */
	final void enterEditMode()
	{
		cancelButton.setVisibility(View.VISIBLE);
		imojiTabContainer.animate().translationY(0);
		editButton.setText(getActivity().getString(R.string.done_camel));

	}

	/**
	 * Slides the tab container back down by the measured offset and hides the search box and the
	 * keyboard.
	 */
	final void exitEditMode() {
		cancelButton.setVisibility(View.GONE);
		editButton.setText(getActivity().getString(R.string.edit));
		hideKeyboard();
		searchBox.setVisibility(View.GONE);
		imojiTabContainer.animate().translationY(translationOffset);
	}

	/**
	 * The title is always written, even when empty. imojiId is written only when a new imoji was
	 * picked. conversation is non-null here because the edit click returns early otherwise.
	 */
	final void saveMetadata()
	{
		Utils.getLayerClient().putMetadataAtKeyPath(this.conversation, "title", groupNameField.getText().toString());
		if( selectedImoji != null ) {
			Utils.getLayerClient().putMetadataAtKeyPath(this.conversation, "imojiId", selectedImoji.getAnImojiId());
		}
	}

@Override
	protected String getLogTag()
	{
		return LOG_TAG;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Reaches ConvoInfoFragment$$ViewInjector.reset, which nulls every bound view field.
		ButterKnife.reset(this);
	}

	/**
	 * Closing the drawer mid-edit discards the edits by running the cancel handler.
	 */
	public void onEventMainThread(Events.NavigationDrawer.Closed e)
	{
		if(editing) {
			cancelButton.performClick();
		}
	}

	/**
	 * Acts only on events tagged for this screen while the drawer is open. The picture shrinks and
	 * fades to half, the new thumbnail loads from the local file when there is one and from the
	 * URL otherwise, and then the picture springs back to full size. selectedImoji is set at once,
	 * before the image finishes loading.
	 */
	public void onEventMainThread(Events.MessagingKeyboardEvent.InsertImoji e)
	{
		if(TAG.equals(e.tag) && drawerOpen) {
			final Uri uri = (e.imoji.localThumbFilename != null) ? Uri.fromFile(new File(e.imoji.localThumbFilename)) : Uri.parse(e.imoji.thumbImageUrl);
			profileImage.animate()
					.alpha(0.5f)
					.scaleX(0.5f)
					.scaleY(0.5f)
					.setInterpolator(null)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							Picasso.with(getActivity())
									.load(uri)
									.noFade()
									.transform(new Transformation() {
										@Override
										public Bitmap transform(Bitmap bitmap) {
											ImojiOutline io = new ImojiOutline(getActivity(), bitmap, Color.BLACK);
											Bitmap b = io.createOutline();
											bitmap.recycle();
											return b;
										}

										@Override
										public String key() {
											return "outline-" + Color.BLACK;
										}
									}).into(profileImage, new Callback() {
								@Override
								public void onSuccess() {
									profileImage.animate()
											.alpha(1.0f)
											.scaleX(1.0f)
											.scaleY(1.0f)
											.setInterpolator(new AnticipateOvershootInterpolator())
											.start();
									profileImage.animate().setListener(null);
								}

								@Override
								public void onError() {

								}
							});
						}
					}).start();
			selectedImoji = e.imoji;
		}

	}

	/**
	 * Casts the host to MainActivity and checks the end-side drawer directly, so search mode opens
	 * only while this drawer is showing.
	 */
	public void onEventMainThread(Events.MessagingKeyboardEvent.EnterSearchMode e) {
		if(TAG.equals(e.tag) && ((MainActivity)getActivity()).getDrawerLayout().isDrawerOpen(Gravity.END)) {
			searchImojiLayout.setVisibility(View.VISIBLE);
			imojiTabContainer.setVisibility(View.GONE);
			searchImojiLayout.requestFocus();
			showKeyboard();
		}
	}

	public void onEventMainThread(Events.MessagingKeyboardEvent.ExitSearhcMode e) {
		if(TAG.equals(e.tag) && ((MainActivity)getActivity()).getDrawerLayout().isDrawerOpen(Gravity.END)) {
			searchImojiLayout.setVisibility(View.GONE);
			searchImojiLayout.clearFocus();
			imojiTabContainer.setVisibility(View.VISIBLE);
			hideKeyboard();
		}
	}

	/**
	 * Builds the participant rows, reusing convertView and the ViewHolder kept in its tag.
	 */
	static class ParticipantAdapter extends ArrayAdapter<ParticipantInfo>
	{

	    private LayoutInflater inflater;
	    final ConvoInfoFragment fragment;

	    public ParticipantAdapter(ConvoInfoFragment fragment, Context context, int resourceId, List<ParticipantInfo> objects)
	    {
	        super(context, resourceId, objects);
	        this.fragment = fragment;
	        inflater = LayoutInflater.from(context);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        ViewHolder vh = null;
	        if(convertView == null) {
	            convertView = inflater.inflate(R.layout.participant_info_item, parent, false);
	            vh = new ViewHolder(convertView);
	            convertView.setTag(vh);
	        } else {
	            vh = (ViewHolder)convertView.getTag();
	        }

	        ParticipantInfo pInfo = getItem(position);
	        vh.participantName.setText(pInfo.displayName);
	        // Both sides are 56dp in pixels, and centerInside fits the thumbnail within that
	        // square without cropping.
	        int dim = Utils.getDimenPixelSize(R.dimen.dim_56dp);

	        // With no imoji or no thumbnail URL, any pending load is cancelled and the default picture shown.
	        if(pInfo.imoji != null && pInfo.imoji.thumbImageUrl != null) {
	            Picasso.with(fragment.getActivity())
	                    .load(pInfo.imoji.thumbImageUrl)
	                    .resize(dim, dim)
	                    .centerInside()
	                    .transform(new Transformation() {

	                        @Override
	                        public Bitmap transform(Bitmap arg0)
	                        {
	                            ImojiOutline io = new ImojiOutline(fragment.getActivity(), arg0, Color.BLACK);
	                            Bitmap b = io.createOutline();
	                            arg0.recycle();
	                            return b;
	                        }

	                        @Override
	                        public String key()
	                        {
	                            return "outline_" + Color.BLACK;
	                        }
	                    }).into(vh.profilePhoto);
	        } else {
	            Picasso.with(fragment.getActivity()).cancelRequest(vh.profilePhoto);
	            vh.profilePhoto.setImageResource(R.drawable.ic_default_profile_pic);
	        }
	        return convertView;
	    }

	}

	/**
	 * Data for one row: the resolved name and the profile imoji, which may be null.
	 */
	static class ParticipantInfo
	{
		public String displayName;
		public Imoji imoji;
		final ConvoInfoFragment fragment;
	
		ParticipantInfo(ConvoInfoFragment fragment)
		{
		    this.fragment = fragment;
		}
	}

	/**
	 * Holds one row's views; the constructor binds them through
	 * ConvoInfoFragment$ViewHolder$$ViewInjector.
	 */
	static class ViewHolder
	{
		CustomTextView participantName;
		ImageView profilePhoto;

		public ViewHolder(View view)
		{
			ButterKnife.inject(this, view);
		}
	}
}
