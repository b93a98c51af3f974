/*
 * Runs the app's sign-in screen, picking Facebook, Google+, email signup or login from a string
 * extra on the launching intent. The Facebook and Google+ paths each collect an external id,
 * provider, email and age into shared fields, then call ImojiApi.anonymousExternalUpdate, whose
 * result comes back as an EventBus event. On success the username form is shown. On a
 * USER_NOT_ANONYMOUS or USER_EXISTS failure, a token is requested with the same fields. The Oauth
 * success event stores the token, starts a session, wipes and reloads local Imoji data, then shows
 * the username form or finishes. The Google client connects in onStart and disconnects in onStop,
 * and every lifecycle callback is passed on to Facebook's UiLifecycleHelper.
 */
package com.jalvizo.imoji;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.welcome.LoginFragment;
import com.jalvizo.imoji.fragments.welcome.SignupFragment;
import com.jalvizo.imoji.fragments.welcome.SignupUsernameFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.GetAuthTokenResponse;
import com.jalvizo.imoji.networking.response.StartSessionResponse;
import com.jalvizo.imoji.receivers.OauthRefresherReceiver;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.util.StartSessionResponseHelper;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;

public class AuthActivity extends BaseActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = AuthActivity.class.getSimpleName();

	/**
	 * Set by ButterKnife.inject through the generated AuthActivity$$ViewInjector, which assigns it
	 * directly, so it stays package-private.
	 */
	RelativeLayout splashScreen;

	Toolbar toolbar;

	/**
	 * Sign-in results shared by the provider callbacks and the failure event handler, which sends
	 * them again to ask for a token. They are saved in onSaveInstanceState and restored in
	 * onCreate, so they survive recreation while a request is pending.
	 */
	String externalId;
	String email;
	String age;
	String provider;

	/**
	 * True only after the user asks for Google sign-in. onConnectionFailed starts a resolution
	 * only while this is set, so the automatic connect in onStart shows no account chooser on its
	 * own.
	 */
	private boolean signInRequested;
	/**
	 * When true, the next onConnected revokes access and rebuilds the client instead of fetching
	 * the profile.
	 */
	private boolean revokingAccess;

	private UiLifecycleHelper uiLifecycleHelper;
	private GoogleApiClient googleApiClient;

	/**
	 * Latest Google connection failure, kept so a later signInWithGoogle can start its resolution.
	 */
	private ConnectionResult connectionResult;
	/**
	 * True while a resolution activity started by resolveConnectionFailure is pending.
	 * onConnectionFailed ignores failures in that time, and onActivityResult clears the flag.
	 */
	private boolean resolvingError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView to apply to the inflated
		// layout.
		setTheme(R.style.WelcomeTheme);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_auth);

		// Must follow setContentView, because the views are looked up in the inflated layout.
		ButterKnife.inject(this);
		// Registered here and unregistered in onDestroy, so the onEvent handlers below get
		// ImojiApi results for the whole life of the activity.
		EventBus.getDefault().register(this);

		String action = getIntent().getStringExtra("ACTION_BUNDLE_ARG_KEY");
		// Email and login open a form fragment at once, so only they hide the splash screen. A
		// missing extra is null, matches no Action, and leaves the splash visible.
		if (Action.EMAIL.equals(action) || Action.LOGIN.equals(action)) {
			splashScreen.setVisibility(View.GONE);
		}

		setupToolbar();
		// statusCallback is a field initializer, so it is already set here. The helper then gets
		// each lifecycle callback below: resume, pause, save, destroy and activity result.
		uiLifecycleHelper = new UiLifecycleHelper(this, statusCallback);
		uiLifecycleHelper.onCreate(savedInstanceState);

		googleApiClient = buildGoogleApiClient();

		// Only a fresh start launches the chosen flow. After recreation the flow is already under
		// way, so only the collected sign-in fields are read back.
		if (savedInstanceState == null) {
			if (Action.FACEBOOK.equals(action)) {
				signInWithFacebook();
			} else if (Action.GOOGLE.equals(action)) {
				signInWithGoogle();
			} else if (Action.EMAIL.equals(action)) {
				showSignupFragment();
			} else if (Action.LOGIN.equals(action)) {
				showLoginFragment();
			}

		} else {
			email = savedInstanceState.getString(EMAIL_BUNDLE_ARG_KEY, null);
			provider = savedInstanceState.getString(PROVIDER_BUNDLE_ARG_KEY);
			age = savedInstanceState.getString(AGE_BUNDLE_ARG_KEY);
			externalId = savedInstanceState.getString(EXTERNAL_ID_BUNDLE_ARG_KEY);
		}
	}

	/**
	 * Show login screen
	 */
	private void showLoginFragment() {
		LoginFragment fragment = LoginFragment.newInstance();
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, LoginFragment.fragmentTag).commit();
	}

	private GoogleApiClient buildGoogleApiClient() {
		// The same builder is used again after revoking access, so the replacement client keeps
		// these callbacks, the Plus API and the login scope.
		return new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API, Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Connects on every start. If the user has not asked to sign in, a failure is only stored.
		// A success goes straight to onConnected.
		googleApiClient.connect();
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiLifecycleHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiLifecycleHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}

	// ***** Facebook SignIn Code
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session,
				SessionState state, Exception exception) {
			onSessionStateChanged(session, state, exception);
		}
	};

	/**
	 * When the session opens, this chains three asynchronous Graph requests: the user, then
	 * token_for_business from /me on API v2.2, then /me/ids_for_business. Only the last callback
	 * fills the sign-in fields and calls anonymousExternalUpdate. Each failure branch shows the
	 * same alert and stops.
	 */
	private void onSessionStateChanged(final Session session,
			SessionState state, Exception exception) {
		if (state.isOpened()) {
			Log.d(TAG, "Logged in...");

			Request.executeBatchAsync(Request.newMeRequest(session,
					new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user, Response response) {
							// Only continue if the session is still the active one
							if (session == Session.getActiveSession()) {
								if (user != null) {
									user.getId();
									user.getName();

									// Names are stored in shared preferences before the
									// business-id lookups, so they are kept even if those later
									// fail.
									email = (String) user.getProperty("email");
									SharedPreferenceManager.putString("FIRST_NAME", user.getFirstName());
									SharedPreferenceManager.putString("LAST_NAME", user.getLastName());
									SharedPreferenceManager.putString("DISPLAY_NAME", user.getFirstName() + " " + user.getLastName());


									Bundle params = new Bundle();
									params.putString("fields", "token_for_business,id,name,first_name,last_name");

									new Request(session, "/me", params, HttpMethod.GET, new Request.Callback() {
										@Override
										public void onCompleted(Response response) {
											if (response == null || response.getGraphObject() == null) {
												Crouton.makeText(AuthActivity.this, getString(R.string.couldnt_login_to_facebook), Style.ALERT).show();
												return;
											}

											// Kept as the fallback external id for when no
											// matching app entry is found in the next response.
											final String token = (String) response.getGraphObject().getProperty("token_for_business");
											new Request(session, "/me/ids_for_business", null, HttpMethod.GET, new Request.Callback() {
												@Override
												public void onCompleted(Response newResponse) {

													// The raw JSON of the second response is parsed with
													// Gson. Only a null parse result counts as a failure
													// here.
													IdsForBusinessResponse appIdForBusinessResponse = Utils.getGson().fromJson(newResponse.getRawResponse(), IdsForBusinessResponse.class);

													if (appIdForBusinessResponse == null) {
														Crouton.makeText(AuthActivity.this, getString(R.string.couldnt_login_to_facebook), Style.ALERT).show();
														return;
													}

													String externalUserId = null;
													// Takes the id of the first entry whose app name
													// equals the literal. For example, with entries for
													// another app and then that one, the second entry's
													// id is used. With no match, externalId falls back
													// to the token.
													for (FacebookAppInfo appInfo : appIdForBusinessResponse.data) {
														if (appInfo.app.name.equals("jalvizo")) {
															externalUserId = appInfo.id;
															break;
														}
													}

													externalId = externalUserId == null ? token : externalUserId;
													provider = AuthProvider.FACEBOOK;
													// This path gets no age from Facebook, so "0" is
													// sent.
													age = "0";

													// The outcome arrives as an AnonymousExternalUpdate
													// OnSuccess or OnFailure event, handled below.
													ImojiApi.anonymousExternalUpdate(externalId, provider, email, age);
												}
											}).executeAsync();
										}
									}, "v2.2").executeAsync();

								} else {
									Crouton.makeText(AuthActivity.this, getString(R.string.couldnt_login_to_facebook), Style.ALERT).show();
								}
							} else {
								Crouton.makeText(AuthActivity.this, getString(R.string.couldnt_login_to_facebook), Style.ALERT).show();
							}
						}
					}));
		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
		}

	}

	/**
	 * Request an auth token for the specified external user information.
	 *
	 * @param externalId The external id of the user.
	 * @param email The email address of the user, if available.
	 * @param age The age of the user, if available.
	 * @param provider The name of the provider, see {@link AuthProvider}.
	 */
	private void requestExternalUserToken(String externalId, String email, String age, String provider) {
		// The four values are serialised by Gson into one JSON object. It is passed to
		// getAuthTokenAsync under the "$externaluser" name, and no callback is given here.
		Map<String, String> requestBody = new HashMap<>();
		requestBody.put("externalId", externalId);
		requestBody.put("providerName", provider);
		requestBody.put("age", age);
		requestBody.put("email", email);

		ImojiApi.getAuthTokenAsync("$externaluser", Utils.getGson().toJson(requestBody), null);
	}

	private void setupToolbar() {
		setSupportActionBar((Toolbar) findViewById(R.id.action_bar));
		getSupportActionBar().setTitle("");
		// Clears the title and colours the toolbar with the saved profile colour.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ProfileUtils.getSavedProfileColor()));
	}

	private void showSignupFragment() {
		SignupFragment signupFragment = SignupFragment.newInstance();
		getSupportFragmentManager().beginTransaction().add(R.id.container, signupFragment, SignupFragment.TAG).commit();
	}

	/**
	 * Bundle keys for the sign-in fields, written in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private final static String EMAIL_BUNDLE_ARG_KEY = "EMAIL_BUNDLE_ARG_KEY";
	private final static String EXTERNAL_ID_BUNDLE_ARG_KEY = "EXTERNAL_ID_BUNDLE_ARG_KEY";
	private final static String PROVIDER_BUNDLE_ARG_KEY = "PROVIDER_BUNDLE_ARG_KEY";
	private final static String AGE_BUNDLE_ARG_KEY = "AGE_BUNDLE_ARG_KEY";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so a recreated activity can still send them again when an AnonymousExternalUpdate
		// failure arrives.
		outState.putString(EMAIL_BUNDLE_ARG_KEY, email);
		outState.putString(EXTERNAL_ID_BUNDLE_ARG_KEY, externalId);
		outState.putString(AGE_BUNDLE_ARG_KEY, age);
		outState.putString(PROVIDER_BUNDLE_ARG_KEY, provider);

		super.onSaveInstanceState(outState);
		uiLifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiLifecycleHelper.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean usesProfileTheme() {
		// Returns false; onCreate applies WelcomeTheme itself.
		return false;
	}

	// ***** Google Plus SignIn Code
	@Override
	public void onConnected(Bundle connectionHint) {
		// When revokingAccess is set, a connection is used only to revoke and rebuild the client.
		// Otherwise every successful connect fetches the profile and starts the update, including
		// the automatic one from onStart.
		if (revokingAccess) {
			Log.d(TAG, "revoking access");
			reconnectGoogleClient();
			revokingAccess = false;
		} else {
			fetchGooglePlusProfile();
		}
	}

	private void fetchGooglePlusProfile() {
		// Clearing the request means later connection failures no longer start a resolution.
		signInRequested = false;

		Crouton.makeText(this, "Google+ SignIn Successfull", Style.INFO).show();
		Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
		Plus.AccountApi.getAccountName(googleApiClient);

		// Age is the lower bound of the person's age range, or 0 when there is none; for example,
		// a range with minimum 21 sends "21".
		int gender = person.getAgeRange() != null ? person.getAgeRange().getMin() : 0;

		SharedPreferenceManager.putString("FIRST_NAME", person.getName().getGivenName());
		SharedPreferenceManager.putString("LAST_NAME", person.getName().getFamilyName());
		SharedPreferenceManager.putString("DISPLAY_NAME", person.getDisplayName());

		externalId = person.getId();
		provider = AuthProvider.GOOGLE_PLUS;
		// The Google+ path sends no email, both here and in the update call.
		email = null;
		age = String.valueOf(gender);

		ImojiApi.anonymousExternalUpdate(externalId, provider, null, age);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Failures are dropped while a resolution is pending. Otherwise the latest result is kept,
		// and it is resolved at once only if the user has already asked to sign in.
		if (!resolvingError) {
			connectionResult = result;

			if (signInRequested) {
				resolveConnectionFailure();
			}
		}
	}

	public void reconnectGoogleClient() {
		// Acts only on a fully connected client. It clears the default account, revokes access,
		// then replaces the field with a fresh client and connects it.
		if (!googleApiClient.isConnecting() && googleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(googleApiClient);
			Plus.AccountApi.revokeAccessAndDisconnect(googleApiClient);

			googleApiClient = buildGoogleApiClient();
			googleApiClient.connect();
		}
	}

	// ***** Public Methods
	public void signInWithGoogle() {
		// An idle client starts resolving the stored failure. A connected client fetches the
		// profile at once. A client still connecting gets a retry message.
		if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
			ImojiAnalytics.getMixpanel().track("signupGoogleEnter", null);

			signInRequested = true;
			// With no resolvable failure stored, this does nothing now. signInRequested stays set,
			// so the next onConnectionFailed resolves it.
			resolveConnectionFailure();
		} else if (googleApiClient.isConnected()) {
			fetchGooglePlusProfile();
		} else {
			Crouton.makeText(this, getString(R.string.connecting_please_try_again),
					new Style.Builder(Style.ALERT).setHeight(Utils.getDimenPixelSize(R.dimen.dim_56dp)).build()).show();
		}
	}

	public void signInWithFacebook() {
		Session openSession = Session.getActiveSession();
		// A session that is neither opened nor closed is opened for read with only public_profile.
		// Otherwise openActiveSession opens a new active session and may show the login UI.
		if (!openSession.isOpened() && !openSession.isClosed()) {
			ImojiAnalytics.getMixpanel().track("signupFacebookEnter", null);

            openSession.openForRead(
                    new Session.OpenRequest(this)
                            .setPermissions(Arrays.asList("public_profile"))
                            .setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	// ***** Internal Methods
	private static final int GOOGLE_SIGNIN_REQUEST_CODE = 376;

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
	                                Intent intent) {
		// This is the result of the Google resolution activity. A result other than OK drops the
		// sign-in request, and the client connects again either way. Every result, Google's
		// included, is also given to the Facebook helper.
		if (requestCode == GOOGLE_SIGNIN_REQUEST_CODE) {
			if (responseCode != RESULT_OK) {
				signInRequested = false;
			}

			resolvingError = false;
			if (!googleApiClient.isConnecting()) {
				googleApiClient.connect();
			}
		} else {
			super.onActivityResult(requestCode, responseCode, intent);
		}

		uiLifecycleHelper.onActivityResult(requestCode, responseCode, intent);
	}

	private void resolveConnectionFailure() {
		// Does nothing without a stored failure that has a resolution. If the send fails, the flag
		// is reset and a plain connect is tried again.
		if (connectionResult != null && connectionResult.hasResolution()) {
			try {
				resolvingError = true;
				startIntentSenderForResult(connectionResult.getResolution().getIntentSender(),
						GOOGLE_SIGNIN_REQUEST_CODE, null, 0, 0, 0);

			} catch (IntentSender.SendIntentException e) {
				resolvingError = false;
				googleApiClient.connect();
			}
		}
	}


	// ***** Event Handlers
	public void onEvent(Events.AnonymousExternalUpdate.OnSuccess event) {
		// This action succeeded, so the user is no longer anonymous.
		SharedPreferenceManager.putBoolean("IS_ANONYMOUS", false);
		Log.d(TAG, "user is now a non-anonymous one");
		// Reached after any successful update, whether from Facebook or from Google+.
		showSignupUsername();
	}

	/**
	 * Show form for entering new username.
	 */
	final void showSignupUsername() {
		// Hides the splash and adds the username form to the container.
		splashScreen.setVisibility(View.GONE);
		SignupUsernameFragment fragment = SignupUsernameFragment.newInstance();
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, SignupUsernameFragment.TAG).commit();
	}

	/**
	 * OnFailure callback for AnonymousExternalUpdate Event.
	 * Attempts to log in to existing (Facebook or Google Plus) account.
	 *
	 * @param event the failure event.
	 */
	public void onEvent(Events.AnonymousExternalUpdate.OnFailure event) {
		// Both statuses mean the external account already exists, so the same fields are used to
		// log in instead. Any other failure, including a null response, cancels and closes the
		// activity.
		if (event.response != null &&
				("USER_NOT_ANONYMOUS".equals(event.response.status) ||
				 "USER_EXISTS".equals(event.response.status))) {
			// This external user already exists.
			// Authenticate the user by requesting a new token with the provider name's id.
			requestExternalUserToken(externalId, email, age, provider);

		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	public void onEvent(Events.Oauth.OnSuccess event) {
		// The token is stored and the user marked non-anonymous before the session is started.
		saveAuthToken(event.response);
		SharedPreferenceManager.putBoolean("IS_ANONYMOUS", false);
		ImojiApi.startSession(new Callback<StartSessionResponse>() {
			@Override
			public void success(StartSessionResponse startSessionResponse, retrofit.client.Response response) {
				handleSessionResponse(startSessionResponse, response);
			}

			public void handleSessionResponse(final StartSessionResponse startSessionResponse, retrofit.client.Response response) {
				// Replaces local data. The user is stored, all Imoji and ImojiGroup rows are
				// deleted in one transaction, then saved images and cached groups are cleared and
				// the session's groups saved.
				StartSessionResponseHelper.storeUser(startSessionResponse);

				ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
					@Override
					public void run() {
						// Rows are committed only if setTransactionSuccessful is reached.
						// endTransaction and clearCache run in finally, even when a delete throws.
						ActiveAndroid.beginTransaction();
						try {
							new Delete().from(Imoji.class).execute();
							new Delete().from(ImojiGroup.class).execute();
							ActiveAndroid.setTransactionSuccessful();
						} finally {
							ActiveAndroid.endTransaction();
							ActiveAndroid.clearCache();
						}
					}
				});

				ImojiImageService.deleteAll();

				ImojiGroup.clearGroups();
				StartSessionResponseHelper.saveGroups(startSessionResponse);

				// A null username means signup stopped before a name was chosen, so the username
				// form is shown again.
				if (Utils.getCurrentUser().username == null) {
					// user didn't finish signing up
					showSignupUsername();
				} else {
					// The result and finish are posted through handler, and the caller receives a
					// "restart" extra set to true.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.putExtra("restart", true);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A failed session start cancels the whole sign-in.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	public static void saveAuthToken(GetAuthTokenResponse response) {
		// expires_in is in seconds
		long expiration = System.currentTimeMillis() + response.expires_in * 1000L;
		// Keys "a", "r" and "e" hold the access token, the refresh token and the absolute expiry
		// in epoch milliseconds.
		SharedPreferenceManager.putString("a", response.access_token);
		SharedPreferenceManager.putString("r", response.refresh_token);
		SharedPreferenceManager.putLong("e", expiration);

		// With expires_in 3600, expiration is now + 3,600,000 ms. Subtracting 7,200,000 / 3 =
		// 2,400,000 sets alarmTime to now + 1,200,000 ms.
		long alarmTime = expiration - ((response.expires_in * 1000L * 2) / 3); // refresh once a third of the lifetime has passed
		OauthRefresherReceiver.scheduleRefresh(Utils.getContext(), alarmTime);
	}

	// Values of the action extra.
	public interface Action {
		/**
		 * Compared with the ACTION_BUNDLE_ARG_KEY extra in onCreate to choose the flow.
		 */
		String FACEBOOK = "facebook";
		String GOOGLE = "google";
		String EMAIL = "email";
		String LOGIN = "login";
	}

	public interface AuthProvider {
		/**
		 * Sent as the provider value in update and token requests.
		 */
		String FACEBOOK = "facebook";
		String GOOGLE_PLUS = "google_plus";
		String ANONYMOUS = "anonymous";
	}

	/**
	 * Gson targets for the /me/ids_for_business JSON. Each entry in data pairs an app, matched by
	 * name, with the user's id for that app.
	 */
	public static class FacebookApp {
		public String name;
		public String id;
		public String namespace;
	}

	public static class FacebookAppInfo {
		public FacebookApp app;
		public String id;
	}

	public static class IdsForBusinessResponse {
		public ArrayList<FacebookAppInfo> data;
	}
}
