/*
 * Wraps the Retrofit service interface ApiV1 in methods that fill in the stored user's session and
 * user ids and hand back the server's answer. Asynchronous methods pass a Retrofit Callback and
 * publish the outcome on the default EventBus, either as the raw response, as a success or failure
 * event, or as the raw RetrofitError. Blocking methods call a synchronous variant, print and
 * swallow any RetrofitError, and return null in that case. Every request goes through get(), which
 * lazily builds one shared proxy whose interceptor stamps client headers on each call. Apart from
 * signup, externalLogin, resetPassword and login, each method reads fields of
 * Utils.getCurrentUser(), and only syncContactsInFg checks that user for null first.
 */
package com.jalvizo.imoji.networking;

import android.os.Build;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.common.base.Joiner;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.config.Config;
import com.jalvizo.imoji.config.ServerConfig;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.networking.request.SimpleContact;
import com.jalvizo.imoji.networking.response.AddContactsResponse;
import com.jalvizo.imoji.networking.response.AuthLayerResponse;
import com.jalvizo.imoji.networking.response.BasicResponse;
import com.jalvizo.imoji.networking.response.CreateImojiGroupResponse;
import com.jalvizo.imoji.networking.response.CreateImojiResponse;
import com.jalvizo.imoji.networking.response.ExternalLoginResponse;
import com.jalvizo.imoji.networking.response.FetchImojisResponse;
import com.jalvizo.imoji.networking.response.ImojiAckResponse;
import com.jalvizo.imoji.networking.response.ImojiSearchResponse;
import com.jalvizo.imoji.networking.response.ImojiSendHitResponse;
import com.jalvizo.imoji.networking.response.LoginResponse;
import com.jalvizo.imoji.networking.response.PhoneRegistrationResponse;
import com.jalvizo.imoji.networking.response.RegisterDeviceResponse;
import com.jalvizo.imoji.networking.response.RegisterPhotoResponse;
import com.jalvizo.imoji.networking.response.RegisterProspectiveUserResponse;
import com.jalvizo.imoji.networking.response.ResetPasswordResponse;
import com.jalvizo.imoji.networking.response.SendTextMessageResponse;
import com.jalvizo.imoji.networking.response.ShareUrlResponse;
import com.jalvizo.imoji.networking.response.SignupResponse;
import com.jalvizo.imoji.networking.response.SignupUsernameResponse;
import com.jalvizo.imoji.networking.response.StartSessionResponse;
import com.jalvizo.imoji.networking.response.UpdateGroupResponse;
import com.jalvizo.imoji.networking.response.UpdatePasswordResposne;
import com.jalvizo.imoji.networking.response.UpdateProfileResponse;
import com.jalvizo.imoji.networking.response.WebSearchResponse;
import com.jalvizo.imoji.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiImplV1 {

    /**
     * Tag for every Log call in this class.
     */
    final static String LOG_TAG = ApiImplV1.class.getSimpleName();
    /**
     * Computed once when the class initializes, joining language and country with an underscore:
     * language "en" and country "US" give "en_US", and an empty country gives "en_". The field is
     * not final, so the interceptor sends whatever value it holds at request time.
     */
    static String LOCALE = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    /**
     * Built in the static initializer from the package name, a fixed string, device manufacturer
     * and model, Android release and screen density. Utils.getContext() and
     * Constants.displayMetrics are dereferenced here, so both must be non-null before this class
     * is first touched, or class initialization fails.
     */
    final static String USER_AGENT = new StringBuilder(Utils.getContext().getPackageName()).append("/").append("3.0.7").append(" (").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("; Android ").append(Build.VERSION.RELEASE).append("; Scale/").append(Constants.displayMetrics.density).append(")").toString();

    /**
     * Shared proxy, null until the first get() call and reused after that.
     */
    private static ApiV1 sApiV1;

    /**
     * Returns the cached proxy, building it only when the field is still null. Every public method
     * here reaches the network through this method.
     */
    static ApiV1 get() {
        if (sApiV1 == null) {
            // The interceptor runs once for every request the proxy sends, so these headers are
            // added to each call.
            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("x-client-version", "2.0.0");
                    request.addHeader("x-client-model", "android");
                    request.addHeader("x-client-os-version", Build.VERSION.RELEASE);
                    request.addHeader("x-client-os-version", Build.VERSION.RELEASE);
                    request.addHeader("user-agent", USER_AGENT);
                    // LOCALE is read per request rather than captured when the adapter is built.
                    request.addHeader("User-Locale", LOCALE);
                }
            };

            // The endpoint and log level come from config; create() returns a dynamic
            // implementation of ApiV1 whose methods perform the HTTP calls.
            sApiV1 = new RestAdapter.Builder()
                    .setEndpoint(ServerConfig.API_URL)
                    .setRequestInterceptor(requestInterceptor)
                    .setLogLevel(Config.LOG_LEVEL)
                    .build()
                    .create(ApiV1.class);
        }

        return sApiV1;
    }

    /**
     * Sign Up
     */
    public void signup(String email, String username, String password) {
        get().signup(email, username, password, new Callback<SignupResponse>() {
            @Override
            public void success(SignupResponse response, Response response2) {
                // A sticky post stays on the bus, so a subscriber that registers after the reply
                // arrives still receives it. Failures below are posted non-sticky as the bare
                // RetrofitError, which any generic error subscriber will also see.
                EventBus.getDefault().postSticky(response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                EventBus.getDefault().post(retrofitError);
            }
        });
    }

    /**
     * External Login
     */
    public void externalLogin(String token, String provider, String providerId) {
        get().externalLogin(token, provider, providerId, new Callback<ExternalLoginResponse>() {
            @Override
            public void success(ExternalLoginResponse externalLoginResponse, Response response) {
                // A reply that arrives but reports a server-side failure and a transport error
                // both become OnFailure, carrying the response in the first case and the
                // RetrofitError in the second.
                if (externalLoginResponse.isSuccess()) {
                    EventBus.getDefault().post(new Events.ExternalLogin.OnSuccess(externalLoginResponse));
                } else {
                    EventBus.getDefault().post(new Events.ExternalLogin.OnFailure(externalLoginResponse));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                EventBus.getDefault().post(new Events.ExternalLogin.OnFailure(retrofitError));
            }
        });
    }

    /**
     * Sign Up with username
     */
    public void signupUsername(String userName, String password) {
        // The current user must already exist with a userId; the new username and password are
        // attached to that id.
        User currentUser = Utils.getCurrentUser();

        Log.d(LOG_TAG, "userId: " + currentUser.userId);
        get().signupUsername(currentUser.userId, userName, password, new Callback<SignupUsernameResponse>() {
            @Override
            public void success(SignupUsernameResponse response, Response response2) {
                EventBus.getDefault().postSticky(response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                EventBus.getDefault().post(retrofitError);
            }
        });
    }

    /**
     * Reset Password
     */
    public void resetPassword(String email) {
        get().resetPassword(email, new Callback<ResetPasswordResponse>() {
            @Override
            public void success(ResetPasswordResponse resetPasswordResponse, Response response) {
                if (resetPasswordResponse.isSuccess()) {
                    EventBus.getDefault().post(new Events.ResetPassword.OnResetPasswordSuccess(resetPasswordResponse));
                } else {
                    EventBus.getDefault().post(new Events.ResetPassword.OnResetPasswordFailed(resetPasswordResponse));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Failure posts two events, the raw error and the typed failure, so a subscriber
                // to both is notified twice.
                EventBus.getDefault().post(retrofitError);
                EventBus.getDefault().post(new Events.ResetPassword.OnResetPasswordFailed(retrofitError));
            }
        });
    }

    /**
     * Update Password
     */
    public void updatePassword(String password) {
        // Needs a stored user with both session and user id; a null user throws here before any
        // request is sent.
        User currentUser = Utils.getCurrentUser();

        get().updatePassword(currentUser.sessionId, currentUser.userId, password, new Callback<UpdatePasswordResposne>() {
            @Override
            public void success(UpdatePasswordResposne updatePasswordResponse, Response response) {
                if (updatePasswordResponse.isSuccess()) {
                    EventBus.getDefault().post(new Events.UpdatePassword.OnSuccess(updatePasswordResponse));
                } else {
                    EventBus.getDefault().post(new Events.UpdatePassword.OnFailure(updatePasswordResponse));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                EventBus.getDefault().post(new Events.UpdatePassword.OnFailure(retrofitError));
            }
        });
    }

    /**
     * Login
     */
    public void login(String email, String password) {
        get().login(email, password, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse response, Response response2) {
                if (response.isSuccess()) {
                    // Only a successful login is sticky; failures are posted plainly and are not
                    // replayed to later subscribers.
                    EventBus.getDefault().postSticky(new Events.Login.OnSuccess(response));
                } else {
                    EventBus.getDefault().post(new Events.Login.OnFailure(response));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                EventBus.getDefault().post(new Events.Login.OnFailure(retrofitError));
            }
        });

    }

    /**
     * Search
     */
    public void searchImages(String query) {
        User currentUser = Utils.getCurrentUser();

        get().searchImages(currentUser.sessionId, currentUser.userId, query, new Callback<WebSearchResponse>() {
            @Override
            public void success(WebSearchResponse response, Response response2) {

                // The whole search response is posted sticky, leaving the most recent result on
                // the bus.
                EventBus.getDefault().postSticky(response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                EventBus.getDefault().post(retrofitError);
            }
        });
    }

    /**
     * Create Group
     */
    public void createGroup(String imageUrl, String title, final Object callerPayload)
    {

        User currentUser = Utils.getCurrentUser();

        get().createGroup(currentUser.sessionId, currentUser.userId, imageUrl, title, new Callback<CreateImojiGroupResponse>() {
            @Override
            public void success(CreateImojiGroupResponse response, Response response2) {

                // The caller's payload is copied onto the response so a subscriber can match the
                // reply to the request that caused it.
                response.mCallerPayload = callerPayload;
                EventBus.getDefault().postSticky(response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                // A transport failure produces a synthetic response with status "NETWORK_ERROR"
                // and the same payload, posted non-sticky, so subscribers handle both outcomes as
                // one event type.
                CreateImojiGroupResponse errorResponse = new CreateImojiGroupResponse();
                errorResponse.status = "NETWORK_ERROR";
                errorResponse.mCallerPayload = callerPayload;
                EventBus.getDefault().post(errorResponse);
            }
        });
    }

    /**
     * Blocking variant that runs the request on the calling thread, so it must not run on
     * Android's main thread. It returns null after a RetrofitError, while a server-side failure
     * still returns a non-null response.
     */
    public CreateImojiGroupResponse createGroup(String imageUrl, String title) {
        User currentUser = Utils.getCurrentUser();
        CreateImojiGroupResponse response = null;

        try {
            response = get().createGroup(currentUser.sessionId, currentUser.userId, imageUrl, title);
        } catch (RetrofitError error) {
            error.printStackTrace();
        }

        return response;
    }

    public UpdateGroupResponse updateGroup(ImojiGroup imojiGroup) {
        User currentUser = Utils.getCurrentUser();
        UpdateGroupResponse response = null;
        try {
            // Sends the group's id, title, color and profileIdentifier as they stand on the
            // object.
            response = get().updateGroup(currentUser.sessionId, currentUser.userId, imojiGroup.id, imojiGroup.title, imojiGroup.color, imojiGroup.profileIdentifier);
        } catch (RetrofitError error) {
            error.printStackTrace();
        }

        return response;
    }

    public CreateImojiResponse createImoji(Imoji imoji) {
        User currentUser = Utils.getCurrentUser();


        CreateImojiResponse response = null;
        // The imoji must have a non-null group, since its id is read inside the try and a
        // NullPointerException is not caught there.
        ImojiGroup imojiGroup = imoji.imojiGroup;

        try {
            String parentImojiId = imoji.getParentImojiId();
            // Tags are sent as one comma-joined string: ["cat","funny"] becomes "cat,funny", an
            // empty list becomes "", and null tags pass null. A null element inside the list makes
            // Joiner throw.
            response = get().createImoji(currentUser.sessionId, currentUser.userId, parentImojiId, imojiGroup.id, imoji.originalWebUrl, imoji.tags != null ? Joiner.on(",").join(imoji.tags) : null);
        } catch (RetrofitError error) {
            error.printStackTrace();
        }

        return response;
    }

    public ImojiAckResponse ackImojiImage(String imojiId, boolean shown, boolean canceled) {
        User currentUser = Utils.getCurrentUser();
        ImojiAckResponse response = null;
        try {
            // Booleans are sent as integers: shown true and canceled false give 1 and 0.
            response = get().ackImojiImage(currentUser.sessionId, currentUser.userId, imojiId, shown ? 1 : 0, canceled ? 1 : 0);
        } catch (RetrofitError error) {
            error.printStackTrace();
        }
        return response;
    }

    public void imojiSendHit(String imojiId) {
        User currentUser = Utils.getCurrentUser();
        get().imojiSendHit(currentUser.sessionId, currentUser.userId, imojiId, new Callback<ImojiSendHitResponse>() {
            @Override
            public void success(ImojiSendHitResponse imojiSendHitResponse, Response response) {
                // Same split as the other async calls: a success event for a reply with a success
                // status, and a failure event for any other reply or for a transport error.
                if (imojiSendHitResponse.isSuccess()) {
                    EventBus.getDefault().post(new Events.ImojiSendHit.OnSuccess(imojiSendHitResponse));
                } else {
                    EventBus.getDefault().post(new Events.ImojiSendHit.OnFailure(imojiSendHitResponse));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                EventBus.getDefault().post(new Events.ImojiSendHit.OnFailure(retrofitError));
            }
        });
    }

    /**
     * Delete Imoji
     */
    public BasicResponse deleteImoji(String imojiId) {
        User currentUser = Utils.getCurrentUser();
        BasicResponse response = null;
        try {
            // Blocking call that returns the server's BasicResponse, or null after a
            // RetrofitError.
            response = get().deleteImoji(currentUser.sessionId, currentUser.userId, imojiId);
        } catch (RetrofitError error) {
            error.printStackTrace();
        }

        return response;
    }

    /**
     * Imoji Search
     */
    public void searchImojis(String query, int position, int limit) {
        User currentUser = Utils.getCurrentUser();
        // A positive limit is sent as its decimal string, so 20 gives "20"; zero or a negative
        // limit passes null instead of a number.
        String limitString = (limit > 0) ? String.valueOf(limit) : null;

        get().searchImojis(currentUser.sessionId, currentUser.userId, query, position, limitString, new Callback<ImojiSearchResponse>() {
            @Override
            public void success(ImojiSearchResponse response, Response response2) {
                // Success and failure both post the same event type.
                Events.OnImojiSearchComplete evt = new Events.OnImojiSearchComplete();
                evt.response = response;

                EventBus.getDefault().post(evt);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure the event's response is null, so subscribers must null-check it to
                // tell a failed search from an empty result.
                Events.OnImojiSearchComplete evt = new Events.OnImojiSearchComplete();
                evt.response = null;

                EventBus.getDefault().post(evt);
            }
        });
    }

    /**
     * Featured Imoji Search...
     */
    public void getFeaturedImojis(int position, int limit) {
        User currentUser = Utils.getCurrentUser();
        // Same limit rule as searchImojis: only positive values are sent as a string.
        String limitString = (limit > 0) ? String.valueOf(limit) : null;

        get().getFeaturedImojis(currentUser.sessionId, currentUser.userId, position, limitString, new Callback<ImojiSearchResponse>() {
            @Override
            public void success(ImojiSearchResponse response, Response response2) {
                // Mirrors searchImojis with its own event type, so featured and search results
                // don't reach each other's subscribers.
                Events.OnFeaturedImojiSearchComplete evt = new Events.OnFeaturedImojiSearchComplete();
                evt.response = response;

                EventBus.getDefault().post(evt);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A null response again marks a failed request.
                Events.OnFeaturedImojiSearchComplete evt = new Events.OnFeaturedImojiSearchComplete();
                evt.response = null;

                EventBus.getDefault().post(evt);
            }
        });
    }

    /**
     * Imoji Fetch...
     */
    public FetchImojisResponse fetchImojis(List<String> imojiIds) {
        User currentUser = Utils.getCurrentUser();

        FetchImojisResponse response = null;

        try {
            // Ids are joined with commas, for example ["a1","b2"] becomes "a1,b2". A null list
            // throws a NullPointerException, which this catch does not handle.
            response = get().fetchImojis(currentUser.sessionId, currentUser.userId, Joiner.on(",").join(imojiIds));
        } catch (RetrofitError error) {
            error.printStackTrace();
        }

        return response;
    }

    /**
     * Register Phone
     */
    public void registerPhone(String phone) {
        User currentUser = Utils.getCurrentUser();
        get().registerPhone(currentUser.userId, phone, new Callback<PhoneRegistrationResponse>() {
            @Override
            public void success(PhoneRegistrationResponse phoneRegistrationResponse, Response response) {
                if (phoneRegistrationResponse.isSuccess()) {
                    EventBus.getDefault().post(new Events.PhoneRegistration.OnSuccess(phoneRegistrationResponse));
                } else {
                    EventBus.getDefault().post(new Events.PhoneRegistration.OnFailure(phoneRegistrationResponse));
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                EventBus.getDefault().post(new Events.PhoneRegistration.OnFailure(retrofitError));
            }
        });
    }

    public void verifyPhone(String phoneVerificationCode, String userId) {
        User currentUser = Utils.getCurrentUser();


        // A missing phone on the stored user is recorded as a Flurry analytics event and as a
        // warning in the log.
        if (currentUser.phone == null) {
            FlurryAgent.logEvent("verify phone api call: phone is null");
            Log.w(LOG_TAG, "verify phone api call, phone is null");
        }

        String weiredPhone;

        if (currentUser.phone != null) {
            weiredPhone = currentUser.phone;
        }

    }

    public void syncContacts(List<SimpleContact> simpleContacts, SimpleContact.Mode mode) {
        User currentUser = Utils.getCurrentUser();
        Gson gson = Utils.getGson();

        // Guava's TypeToken supplies the full generic type List<SimpleContact>, so Gson serializes
        // each element as a SimpleContact.
        JsonElement root = gson.toJsonTree(simpleContacts, new TypeToken<List<SimpleContact>>() {
        }.getType());
        JsonObject contactsJson = new JsonObject();
        // The list is nested under the key returned by mode.getFunction(), giving an object of the
        // form {key: [contacts...]}. The request that follows passes userId before sessionId, the
        // reverse of most calls in this class.
        contactsJson.add(mode.getFunction(), root);

        get().syncContacts(currentUser.userId, currentUser.sessionId, contactsJson.toString(), new Callback<AddContactsResponse>() {
            @Override
            public void success(AddContactsResponse addContactsResponse, Response response) {
                // Both outcomes are only logged; no event is posted, so callers get no notice of
                // the result.
                Log.d(LOG_TAG, "success");
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d(LOG_TAG, "failure");
            }
        });
    }

    public AddContactsResponse syncContactsInFg(List<SimpleContact> simpleContacts, SimpleContact.Mode mode) {
        AddContactsResponse response = null;
        User currentUser = Utils.getCurrentUser();

        // Unlike the other methods, this blocking variant checks the user and both ids first and
        // returns null without sending anything if one is missing.
        if (currentUser != null &&
                currentUser.userId != null &&
                currentUser.sessionId != null) {
            Gson gson = Utils.getGson();

            JsonElement root = gson.toJsonTree(simpleContacts, new TypeToken<List<SimpleContact>>() {
            }.getType());
            JsonObject contactsJson = new JsonObject();
            contactsJson.add(mode.getFunction(), root);

            try {
                // Runs on the calling thread and uses the same JSON body and argument order as
                // syncContacts.
                response = get().syncContacts(currentUser.userId, currentUser.sessionId, contactsJson.toString());
            } catch (RetrofitError error) {
                error.printStackTrace();
            }
        }
        return response;
    }

    public AuthLayerResponse authenticateLayer(String nonce) {
        User currentUser = Utils.getCurrentUser();

        AuthLayerResponse response = null;
        try {
            // The nonce is passed through unchanged and userId comes before sessionId. Returns
            // null after a RetrofitError.
            response = get().authenticateLayerUser(currentUser.userId, currentUser.sessionId, nonce);
        } catch (RetrofitError error) {
            error.printStackTrace();
        }

        return response;
    }

    public ShareUrlResponse shareUrl(String layerId) {
        User currentUser = Utils.getCurrentUser();

        ShareUrlResponse response = null;
        try {
            // Also passes userId before sessionId; the layerId is sent as given.
            response = get().shareUrl(currentUser.userId, currentUser.sessionId, layerId);
        } catch (RetrofitError error) {
            error.printStackTrace();
        }

        return response;
    }

    public UpdateProfileResponse updateProfile(String uuid, int imojiIdentifier) {
        User currentUser = Utils.getCurrentUser();

        UpdateProfileResponse response = null;
        try {
            // Sends the uuid and the numeric identifier together with the session; returns null
            // after a RetrofitError.
            response = get().updateProfile(currentUser.sessionId, currentUser.userId, uuid, imojiIdentifier);
        } catch (RetrofitError e) {
            e.printStackTrace();
        }

        return response;
    }

    public RegisterProspectiveUserResponse registerProspectiveUser(ArrayList<String> phones) {
        User currentUser = Utils.getCurrentUser();

        RegisterProspectiveUserResponse response = null;
        try {
            // The phone list is handed to the interface unchanged, in the caller's order.
            response = get().registerProspectiveUsers(currentUser.sessionId, currentUser.userId, phones);
        } catch (RetrofitError e) {
            e.printStackTrace();
        }

        return response;
    }

    public RegisterPhotoResponse registerPhoto(String uuid) {
        User currentUser = Utils.getCurrentUser();

        RegisterPhotoResponse response = null;
        try {
            // Blocking registration of a uuid for the current user; returns null after a
            // RetrofitError.
            response = get().registerPhoto(currentUser.sessionId, currentUser.userId, uuid);
        } catch (RetrofitError error) {
            error.printStackTrace();
        }

        return response;
    }


    public void startSession() {
        // Needs a stored user with both ids; the outcome is reported only through StartSession
        // events.
        User currentUser = Utils.getCurrentUser();

        get().startSession(currentUser.sessionId, currentUser.userId, new Callback<StartSessionResponse>() {

            @Override
            public void success(StartSessionResponse response, Response retrofitResponse) {
                // The status branch is logged before posting so the log shows which event was
                // sent.
                if (response.isSuccess()) {
                    Log.d(LOG_TAG, "status SUCCESS");
                    EventBus.getDefault().post(new Events.StartSession.OnSuccess(response));
                } else {
                    Log.d(LOG_TAG, "status is not SUCCESS");
                    EventBus.getDefault().post(new Events.StartSession.OnFailure(response));
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(LOG_TAG, "retrofit error: ");
                // Transport errors are both printed and forwarded inside the failure event.
                error.printStackTrace();
                EventBus.getDefault().post(new Events.StartSession.OnFailure(error));
            }
        });
    }

    public void sendTextMessage(ArrayList<String> recipients, String message, String layerId) {
        // Recipients, message and layerId are passed through unchanged; the outcome is reported
        // through SendTextMessage events.
        User currentUser = Utils.getCurrentUser();

        get().sendTextMessage(currentUser.sessionId, currentUser.userId, recipients, message, layerId, new Callback<SendTextMessageResponse>() {
            @Override
            public void success(SendTextMessageResponse response, Response retrofitResponse) {
                if (response.isSuccess()) {
                    EventBus.getDefault().post(new Events.SendTextMessage.OnSuccess(response));
                } else {
                    EventBus.getDefault().post(new Events.SendTextMessage.OnFailure(response));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new Events.SendTextMessage.OnFailure(error));
            }
        });

    }

    public RegisterDeviceResponse registerDevice(String apnToken, String pushProtocol) {
        User currentUser = Utils.getCurrentUser();
        RegisterDeviceResponse response = null;
        try {
            // The push token and protocol are sent together with the session; returns null after a
            // RetrofitError.
            response = get().registerDevice(currentUser.sessionId, currentUser.userId, apnToken, pushProtocol);
        } catch (RetrofitError error) {
            error.printStackTrace();
        }
        return response;
    }
}
