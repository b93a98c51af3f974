/*
 * Wraps the Retrofit ApiV2 interface in static and instance helpers that all reach the server
 * through one lazily built client. get() creates that client on first use, with a Gson converter
 * and an interceptor that adds client version, model, OS, user agent and locale headers to every
 * request. Synchronous helpers call ApiV2 directly and block the calling thread. They print any
 * RetrofitError and return the parsed response or null. Asynchronous helpers pass a Retrofit
 * Callback and report the outcome by posting typed Events objects, or raw responses and errors, on
 * the default EventBus. Most calls send the value SharedPreferenceManager returns for key "a" as
 * their first argument, so that value must be stored before those requests can carry it.
 */
package com.jalvizo.imoji.networking;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.google.common.base.Joiner;
import com.google.gson.GsonBuilder;
import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.ImojiApplication;
import com.jalvizo.imoji.config.ServerConfig;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.response.AnonymousSignupResponse;
import com.jalvizo.imoji.networking.response.AuthLayerResponse;
import com.jalvizo.imoji.networking.response.BasicResponse;
import com.jalvizo.imoji.networking.response.CreateImojiGroupResponse;
import com.jalvizo.imoji.networking.response.CreateImojiResponse;
import com.jalvizo.imoji.networking.response.ExternalLoginResponse;
import com.jalvizo.imoji.networking.response.FetchImojisResponse;
import com.jalvizo.imoji.networking.response.GetAuthTokenResponse;
import com.jalvizo.imoji.networking.response.GetCategoryResponse;
import com.jalvizo.imoji.networking.response.GrantExternalAccessResponse;
import com.jalvizo.imoji.networking.response.ImojiAckResponse;
import com.jalvizo.imoji.networking.response.ImojiSearchResponse;
import com.jalvizo.imoji.networking.response.ImojiSendHitResponse;
import com.jalvizo.imoji.networking.response.LoginResponse;
import com.jalvizo.imoji.networking.response.PhoneRegistrationResponse;
import com.jalvizo.imoji.networking.response.PhoneVerificationResponse;
import com.jalvizo.imoji.networking.response.RegisterDeviceResponse;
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
import com.jalvizo.imoji.util.SharedPreferenceManager;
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
import retrofit.converter.GsonConverter;

/**
 * This class provides functionality to hit our webservice
 */
public class ApiImplV2 {

  private static final String LOG_TAG = ApiImplV2.class.getSimpleName();

  /**
   * Single ApiV2 instance shared by every helper in this class; it stays null until the first
   * get() call builds it, and it is reused unchanged afterwards.
   */
  private static ApiV2 sApiV2;

  static ApiV2 get() {
    // A plain null check is the only guard: the adapter, converter and interceptor are built once,
    // and every later call returns the same object pointed at ServerConfig.API_URL.
    if (sApiV2 == null) {
      GsonBuilder builder = new GsonBuilder();
      // The numbers are the java.lang.reflect.Modifier values for final (16), transient (128) and
      // static (8), so Gson skips fields with any of those modifiers and maps only plain instance
      // fields in both directions.
      builder.excludeFieldsWithModifiers(16, 128, 8);
      // With this setting Gson prepends its non-executable prefix to any JSON it writes through
      // this instance.
      builder.generateNonExecutableJson();

      RestAdapter restAdapter = new RestAdapter.Builder()
          .setEndpoint(ServerConfig.API_URL)
          .setConverter(new GsonConverter(builder.create()))
          .setRequestInterceptor(new RequestInterceptor() {
            // Runs for every outgoing request, so each header reflects the value at send time, not
            // at client build time.
            @Override
            public void intercept(RequestFacade request) {

              // Fallback sent when the package manager cannot find this app's own package; the
              // exception is only printed and the request still goes out with this value.
              String versionName = "2.0.0";

              try {
                // Looked up again on every request instead of being cached.
                versionName =
                    ImojiApplication.getInstance().getPackageManager().getPackageInfo(ImojiApplication.getInstance().getPackageName(), 0).versionName;
              } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
              }

              request.addHeader("x-client-version", versionName);
              request.addHeader("x-client-model", "android");
              request.addHeader("x-client-os-version", Build.VERSION.RELEASE);

              // USER_AGENT is fixed at class load, while LOCALE is read here on each request, so
              // assigning a new value to LOCALE changes the header on every later request.
              request.addHeader("user-agent", USER_AGENT);
              request.addHeader("User-Locale", LOCALE);
            }
          })
          .build();
      sApiV2 = restAdapter.create(ApiV2.class);
    }
    return sApiV2;
  }

  /**
   * Language and country of the default locale joined by an underscore, e.g. "en" and "US" give
   * "en_US", while a locale with an empty country gives "en_". It is computed once at class
   * initialization and is not final.
   */
  static String LOCALE = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();

  /**
   * Built once at class initialization from the package name, the fixed text "3.0.7", the device
   * maker and model, the Android release and the display density, e.g. "pkg/3.0.7 (Maker Model;
   * Android 5.1; Scale/2.0)". Utils.getContext() and Constants.displayMetrics are read at that
   * moment and never again, and this value does not follow the installed versionName.
   */
  static final String USER_AGENT = new StringBuilder(Utils.getContext().getPackageName()).append(
      "/")
      .append("3.0.7")
      .append(" (")
      .append(Build.MANUFACTURER)
      .append(" ")
      .append(Build.MODEL)
      .append("; Android ")
      .append(Build.VERSION.RELEASE)
      .append("; Scale/")
      .append(Constants.displayMetrics.density)
      .append(")")
      .toString();

  /**
   * Synchronous call to refresh auth token using the current client id and secret
   */
  static GetAuthTokenResponse refreshAuthToken(String refreshToken) {
    // The Basic header encodes the fixed client credential string with Android Base64 flags for no
    // line wrapping, URL-safe '-' and '_' instead of '+' and '/', and no '=' padding. The grant
    // type "refresh_token" goes with it. A RetrofitError is printed and yields null, so callers
    // must check the result before reading a token from it.
    GetAuthTokenResponse response = null;

    try {
      response = get().getAuthToken("Basic " + Base64.encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(), Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING),
          "refresh_token",
          refreshToken
      );
    } catch (RetrofitError retrofitError) {
      retrofitError.printStackTrace();
    }

    return response;
  }

  static void getAuthTokenAsync(String username, String password, String refreshToken) {
    // A null username or a null password selects "refresh_token", e.g. username "bob" with
    // password null. Only when both are non-null is "password" used. All three credential
    // arguments are sent in either case.
    String grantType = (username == null || password == null) ? "refresh_token" : "password";
    get().getAuthToken(
        "Basic " + Base64.encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(), Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING),
        grantType, username, password, refreshToken,
        new Callback<GetAuthTokenResponse>() {
          @Override
          public void success(GetAuthTokenResponse response, Response response2) {
            // A null body, or any HTTP status other than exactly 200 such as 201, is reported as
            // OnFailure carrying the body, which may itself be null.
            if (response == null || response2.getStatus() != 200) {
              EventBus.getDefault().post(new Events.Oauth.OnFailure(response));
            } else {
              EventBus.getDefault().post(new Events.Oauth.OnSuccess(response));
            }
          }

          @Override
          public void failure(RetrofitError retrofitError) {
            // Network, conversion and HTTP errors arrive here; OnFailure then wraps the
            // RetrofitError rather than a response, so Oauth subscribers must handle both payload
            // kinds.
            retrofitError.printStackTrace();
            EventBus.getDefault().post(new Events.Oauth.OnFailure(retrofitError));
          }
        }
    );
  }

  static GetAuthTokenResponse getUsernamePasswordAuthTokenSync(String username, String password) {
    // Always uses grant type "password" with a null refresh token and the same Basic header as the
    // other token calls; any RetrofitError is printed and null is returned.
    GetAuthTokenResponse response = null;

    try {
      response = get()
          .getAuthToken("Basic " + Base64.encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(), Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING), "password",
              username, password, null
          );
    } catch (RetrofitError retrofitError) {
      retrofitError.printStackTrace();
    }

    return response;
  }

  static GetAuthTokenResponse getApiAuthToken() {
    // Requests a "client_credentials" grant with the Basic header and a null third argument, so no
    // user is involved; null is returned on any RetrofitError.
    GetAuthTokenResponse response = null;
    try {
      response = get().getAuthToken("Basic " + Base64.encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(), Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING),
          "client_credentials", null
      );
    } catch (RetrofitError error) {
      error.printStackTrace();
    }
    return response;
  }

  static GrantExternalAccessResponse grantExternalAccess(String externalUpdateToken) {
    // Sends the "a" value together with the given token and blocks until the reply arrives; a
    // RetrofitError is printed and yields null.
    GrantExternalAccessResponse response = null;
    try {
      response = get().grantExternalAccess(SharedPreferenceManager.getString("a", null),
          externalUpdateToken
      );
    } catch (RetrofitError error) {
      error.printStackTrace();
    }
    return response;
  }

  static AnonymousSignupResponse signupAnonymously(String deviceId) {
    // Unlike most calls here, no stored preference is sent, only the device id; the call blocks
    // and yields null on a RetrofitError.
    AnonymousSignupResponse response = null;
    try {
      response = get().anonymousSignup(deviceId);
    } catch (RetrofitError retrofitError) {
      retrofitError.printStackTrace();
    }
    return response;
  }

  /**
   * @param property - {@link com.jalvizo.imoji.networking.ApiV2#anonymousUpdate(String, String, String, retrofit.Callback)}
   * @param value - {@link com.jalvizo.imoji.networking.ApiV2#anonymousUpdate(String, String, String, retrofit.Callback)}
   */
  static void anonymousUpdate(String property, String value) {
    get().anonymousUpdate(SharedPreferenceManager.getString("a", null),
        property, value,
        new Callback<BasicResponse>() {
          // The body's own isSuccess flag, not the HTTP status, picks OnSuccess or OnFailure, so a
          // reply the server marks as failed still arrives here. Transport or HTTP errors post
          // OnFailure wrapping the RetrofitError instead.
          @Override
          public void success(BasicResponse basicResponse, Response response) {
            if (basicResponse.isSuccess()) {
              EventBus.getDefault().post(new Events.AnonymousUpdate.OnSuccess(basicResponse));
            } else {
              EventBus.getDefault().post(new Events.AnonymousUpdate.OnFailure(basicResponse));
            }
          }

          @Override
          public void failure(RetrofitError error) {
            EventBus.getDefault().post(new Events.AnonymousUpdate.OnFailure(error));
          }
        }
    );
  }

  /**
   * @param externalUpdateToken A token to grant temporary permission to update the external fields
   * @param externalId {@link com.jalvizo.imoji.networking.ApiV2#anonymousExternalUpdate(String, String, String, String, String, retrofit.Callback)}
   * @param externalType {@link com.jalvizo.imoji.networking.ApiV2#anonymousExternalUpdate(String, String, String, String, String, retrofit.Callback)}
   * @param externalToken {@link com.jalvizo.imoji.networking.ApiV2#anonymousExternalUpdate(String, String, String, String, String, retrofit.Callback)}
   */
  static void anonymousExternalUpdate(String externalUpdateToken, String externalId, String externalType, String externalToken) {
    // Read once when the request is queued, so changing the "a" preference afterwards does not
    // affect this request.
    String accessToken = SharedPreferenceManager.getString("a", null);

    get().anonymousExternalUpdate(accessToken, externalUpdateToken, externalId, externalType,
        externalToken, new Callback<BasicResponse>() {

          // Same outcome rule as anonymousUpdate: the body's isSuccess flag decides, and failure()
          // wraps the RetrofitError in the same OnFailure type.
          @Override
          public void success(BasicResponse basicResponse, Response response) {
            if (basicResponse.isSuccess()) {
              EventBus.getDefault().post(new Events.AnonymousExternalUpdate.OnSuccess(basicResponse));
            } else {
              EventBus.getDefault().post(new Events.AnonymousExternalUpdate.OnFailure(basicResponse));
            }
          }

          @Override
          public void failure(RetrofitError error) {
            EventBus.getDefault().post(new Events.AnonymousExternalUpdate.OnFailure(error));
          }
        }
    );
  }

  /**
   * @param email {@link com.jalvizo.imoji.networking.ApiV2#signup(String, String, String, retrofit.Callback)}
   * @param username {@link com.jalvizo.imoji.networking.ApiV2#signup(String, String, String, retrofit.Callback)}
   * @param password {@link com.jalvizo.imoji.networking.ApiV2#signup(String, String, String, retrofit.Callback)}
   */
  void signup(final String email, final String username, final String password) {
    get().signup(email, username, password, new Callback<SignupResponse>() {
      // Every parsed SignupResponse is posted sticky whatever its content, so a subscriber that
      // registers later still receives the latest one. Errors are posted as bare RetrofitError
      // objects, so listeners subscribe to those two types rather than to Events classes.
      @Override
      public void success(SignupResponse response, Response response2) {
        EventBus.getDefault().postSticky(response);
      }

      @Override
      public void failure(RetrofitError error) {
        EventBus.getDefault().post(error);
      }
    }
    );
  }

  /**
   * @param type {@link com.jalvizo.imoji.networking.ApiV2#externalLogin(String, String, String, retrofit.Callback)}
   * @param externalId {@link com.jalvizo.imoji.networking.ApiV2#externalLogin(String, String, String, retrofit.Callback)}
   * @param externalToken {@link com.jalvizo.imoji.networking.ApiV2#externalLogin(String, String, String, retrofit.Callback)}
   */
  void externalLogin(final String type, String externalId, String externalToken) {
    get().externalLogin(type, externalId, externalToken, new Callback<ExternalLoginResponse>() {
      // type, externalId and externalToken are forwarded unchanged, and no stored preference is
      // sent. The body's isSuccess flag chooses the ExternalLogin event, and both events are
      // plain, non-sticky posts.
      @Override
      public void success(ExternalLoginResponse response, Response response2) {
        if (response.isSuccess()) {
          EventBus.getDefault().post(new Events.ExternalLogin.OnSuccess(response));
        } else {
          EventBus.getDefault().post(new Events.ExternalLogin.OnFailure(response));
        }
      }

      @Override
      public void failure(RetrofitError error) {
        EventBus.getDefault().post(new Events.ExternalLogin.OnFailure(error));
      }
    }
    );
  }

  /**
   * @param username {@link com.jalvizo.imoji.networking.ApiV2#signupUsername(String, String, String, retrofit.Callback)}
   * @param password {@link com.jalvizo.imoji.networking.ApiV2#signupUsername(String, String, String, retrofit.Callback)}
   */
  void signupUsername(String username, String password) {
    // Passed as the first argument exactly as SharedPreferenceManager returns it, with null given
    // as the default.
    String oauthAccessToken = SharedPreferenceManager.getString("a", null);
    get().signupUsername(oauthAccessToken, username, password, new Callback<SignupUsernameResponse>() {
      @Override
      public void success(SignupUsernameResponse response, Response response2) {
        if (response.isSuccess()) {
          EventBus.getDefault().post(new Events.SignupUsername.OnSuccess(response));
        } else {
          EventBus.getDefault().post(new Events.SignupUsername.OnFailure(response));
        }
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        EventBus.getDefault().post(new Events.SignupUsername.OnFailure(retrofitError));
      }
    }
    );
  }

  void resetPassword(final String usernameAndEmail) {
    get().resetPassword(usernameAndEmail, new Callback<ResetPasswordResponse>() {
      // The single string goes to the server unchanged, whichever of username or email it holds;
      // the body's isSuccess flag picks the ResetPassword event.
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
        // Failure posts two events in this order: the bare RetrofitError, then
        // OnResetPasswordFailed wrapping the same error, so subscribers to either type are
        // notified.
        EventBus.getDefault().post(retrofitError);
        EventBus.getDefault().post(new Events.ResetPassword.OnResetPasswordFailed(retrofitError));
      }
    });
  }

  void updatePassword(String newPassword) {
    get().updatePassword(SharedPreferenceManager.getString("a", null), newPassword, new Callback<UpdatePasswordResposne>() {
      // Only the "a" value and the new password are sent; the body's isSuccess flag picks
      // UpdatePassword.OnSuccess or OnFailure.
      @Override
      public void success(UpdatePasswordResposne updatePasswordResposne, Response response) {
        if (updatePasswordResposne.isSuccess()) {
          EventBus.getDefault().post(new Events.UpdatePassword.OnSuccess(updatePasswordResposne));
        } else {
          EventBus.getDefault().post(new Events.UpdatePassword.OnFailure(updatePasswordResposne));
        }
      }

      @Override
      public void failure(RetrofitError retrofitError) {
        EventBus.getDefault().post(new Events.UpdatePassword.OnFailure(retrofitError));
      }
    });
  }

  /**
   * @param username {@link com.jalvizo.imoji.networking.ApiV2#login(String, String, retrofit.Callback)}
   * @param password {@link com.jalvizo.imoji.networking.ApiV2#login(String, String, retrofit.Callback)}
   */
  void login(final String username, String password) {
    get().login(username, password, new Callback<LoginResponse>() {
      // Success is posted sticky, so a screen that registers after the reply still receives it,
      // and it stays available until removed from EventBus. Failures are plain posts that reach
      // only subscribers registered at that moment.
      @Override
      public void success(LoginResponse response, Response response2) {
        if (response.isSuccess()) {
          EventBus.getDefault().postSticky(new Events.Login.OnSuccess(response));
        } else {
          EventBus.getDefault().post(new Events.Login.OnFailure(response));
        }
      }

      @Override
      public void failure(RetrofitError error) {
        EventBus.getDefault().post(new Events.Login.OnFailure(error));
      }
    }
    );
  }

  void searchImages(String query) {
    get().searchImages(SharedPreferenceManager.getString("a", null),
        query, new Callback<WebSearchResponse>() {
          @Override
          public void success(WebSearchResponse response, Response response2) {
            // Every parsed response is posted sticky whatever its status, while errors go out as
            // bare, non-sticky RetrofitError posts.
            EventBus.getDefault().postSticky(response);
          }

          @Override
          public void failure(RetrofitError error) {
            EventBus.getDefault().post(error);
          }
        }
    );
  }

  /**
   * @param name {@link com.jalvizo.imoji.networking.ApiV2#createGroup(String, String, String, retrofit.Callback)}
   * @param color {@link com.jalvizo.imoji.networking.ApiV2#createGroup(String, String, String, retrofit.Callback)}
   * @param callerPayload extra data to associate with an event. This can be anything.
   */
  void createGroup(String name, String color, final Object callerPayload) {
    get().createGroup(SharedPreferenceManager.getString("a", null),
        name, color, new Callback<CreateImojiGroupResponse>() {
          @Override
          public void success(CreateImojiGroupResponse response, Response response2) {
            // All create-group results share one event type, so the payload attached here is how a
            // subscriber tells which createGroup call this response answers.
            response.mCallerPayload = callerPayload;
            EventBus.getDefault().postSticky(response);
          }

          @Override
          public void failure(RetrofitError error) {
            // Failure posts a locally built response whose status is "NETWORK_ERROR" with the same
            // payload, and it is not sticky. For example, createGroup("Cats", color, tag) without
            // a connection yields status NETWORK_ERROR and payload tag.
            CreateImojiGroupResponse response = new CreateImojiGroupResponse();
            response.status = "NETWORK_ERROR";
            response.mCallerPayload = callerPayload;
            EventBus.getDefault().post(response);
          }
        }
    );
  }

  /**
   * Sync version of createGroup
   * @param name {@link com.jalvizo.imoji.networking.ApiV2#createGroup(String, String, String, retrofit.Callback)}
   * @param color {@link com.jalvizo.imoji.networking.ApiV2#createGroup(String, String, String, retrofit.Callback)}
   * @return {@link CreateImojiGroupResponse}
   */
  CreateImojiGroupResponse createGroup(String name, String color) {
    // Any network or HTTP error is printed and yields null. The same
    // holds for updateGroup, createImoji, ackImojiImage and deleteImoji.
    CreateImojiGroupResponse response = null;

    try {
      response = get().createGroup(SharedPreferenceManager.getString("a", null),
          name, color);
    } catch (RetrofitError error) {
      error.printStackTrace();
    }
    return response;
  }

  /**
   * Sync version of updateGroup. Pass the imojiGroup object to update the group that it represents
   * @param imojiGroup Update a group using this imojiGroup object Make sure it has id set!
   * @return {@link UpdateGroupResponse}
   */
  UpdateGroupResponse updateGroup(ImojiGroup imojiGroup) {
    // imojiGroup must be non-null. Its id, title, color and profileIdentifier are all sent, so
    // fields the caller did not change are sent again as they are. Only RetrofitError is caught,
    // so a null group propagates as an exception.
    UpdateGroupResponse response = null;

    try {
      response =
          get().updateGroup(SharedPreferenceManager.getString("a", null),
              imojiGroup.id, imojiGroup.title, imojiGroup.color, imojiGroup.profileIdentifier);
    } catch (RetrofitError error) {
      error.printStackTrace();
    }
    return response;
  }

  /**
   * Sync version of createImoji. Pass imoji object (with parent and group set) to create a new child Imoji
   * @param imoji pass this imoji object to create a new one with the same parent and group
   * @return {@link CreateImojiResponse}
   */
  CreateImojiResponse createImoji(Imoji imoji) {
    // imoji.imojiGroup is dereferenced in the call below, and the catch handles only
    // RetrofitError, so the imoji must carry a group.
    ImojiGroup imojiGroup = imoji.imojiGroup;
    CreateImojiResponse response = null;

    try {
      // Tags are comma-joined, e.g. [cat, funny] becomes "cat,funny". A null tag list sends null,
      // while an empty list sends an empty string.
      response =
          get().createImoji(SharedPreferenceManager.getString("a", null),
              imoji.getParentImojiId(), imojiGroup.id, imoji.originalWebUrl,
              imoji.tags != null ? Joiner.on(",").join(imoji.tags) : null
          );
    } catch (RetrofitError error) {
      error.printStackTrace();
    }
    return response;
  }

  /**
   * Sync version of ackImojiImage. Used to signal Imoji acceptance and update imoji order
   * @param imojiId the id of the imoji
   * @param accepted whether the imoji was accepted or rejected
   * @param isFavorited to signal on whether the imoji added to favorites
   * @return {@link ImojiAckResponse}
   */
  ImojiAckResponse ackImojiImage(String imojiId, boolean accepted, boolean isFavorited) {
    ImojiAckResponse response = null;

    // Booleans become 1 or 0 for the request, e.g. accepted true and isFavorited false send 1 and
    // 0.
    int acceptedInt = accepted ? 1 : 0;
    int isFavoritedInt = isFavorited ? 1 : 0;

    try {
      response = get().ackImojiImage(SharedPreferenceManager.getString("a", null),
          imojiId, acceptedInt, isFavoritedInt);
    } catch (RetrofitError error) {
      error.printStackTrace();
    }
    return response;
  }

  /**
   * Asynchronously reports a send hit for an imoji
   * @param imojiId the id of the imoji
   */
  void imojiSendHit(String imojiId) {
    get().imojiSendHit(SharedPreferenceManager.getString("a", null),
        imojiId, new Callback<ImojiSendHitResponse>() {

          // Nothing is returned to the caller; the body's isSuccess flag picks the ImojiSendHit
          // event, and failure() wraps the RetrofitError in OnFailure.
          @Override public void success(ImojiSendHitResponse responseApi, Response response) {
            if (responseApi.isSuccess()) {
              EventBus.getDefault().post(new Events.ImojiSendHit.OnSuccess(responseApi));
            } else {
              EventBus.getDefault().post(new Events.ImojiSendHit.OnFailure(responseApi));
            }
          }

          @Override public void failure(RetrofitError retrofitError) {
            EventBus.getDefault().post(new Events.ImojiSendHit.OnFailure(retrofitError));
          }
        }
    );
  }

  /**
   * Sync version of deleteImoji. Used to delete Imoji
   * @param imojiId the id of the imoji
   * @return {@link BasicResponse}
   */
  BasicResponse deleteImoji(String imojiId) {
    BasicResponse response = null;

    try {
      response = get().deleteImoji(SharedPreferenceManager.getString("a", null), imojiId);
    } catch (RetrofitError error) {
      error.printStackTrace();
    }
    return response;
  }

  /**
   * @param name {@link com.jalvizo.imoji.networking.ApiV2#searchImojis(String, String, int, String, retrofit.Callback)}
   */
  void searchImojis(String name, int offset, int limit) {
    // A positive limit is sent as text, e.g. 20 becomes "20"; a limit of zero or below passes null
    // instead. The offset is sent as given.
    String limitStr = limit > 0 ? String.valueOf(limit) : null;

    get().searchImojis(SharedPreferenceManager.getString("a", null),
        name, offset, limitStr,
        new Callback<ImojiSearchResponse>() {
          @Override
          public void success(ImojiSearchResponse response, Response response2) {
            // Success and failure post the same event type, and a null response field is the only
            // sign that the request failed; a successful reply is posted without checking its
            // status.
            Events.OnImojiSearchComplete event = new Events.OnImojiSearchComplete();
            event.response = response;
            EventBus.getDefault().post(event);
          }

          @Override
          public void failure(RetrofitError error) {
            Events.OnImojiSearchComplete event = new Events.OnImojiSearchComplete();
            event.response = null;
            EventBus.getDefault().post(event);
          }
        }
    );
  }

  void getFeaturedImojis(int offset, int limit) {
    // Same limit rule as searchImojis, e.g. a limit of -1 passes null and 12 passes "12".
    String limitStr = limit > 0 ? String.valueOf(limit) : null;

    get().getFeaturedImojis(SharedPreferenceManager.getString("a", null),
        offset, limitStr,
        new Callback<ImojiSearchResponse>() {
          @Override
          public void success(ImojiSearchResponse response, Response response2) {
            Events.OnFeaturedImojiSearchComplete event = new Events.OnFeaturedImojiSearchComplete();
            event.response = response;
            EventBus.getDefault().post(event);
          }

          @Override
          public void failure(RetrofitError error) {
            // Failure posts the same event type with a null response, just as in searchImojis.
            Events.OnFeaturedImojiSearchComplete event = new Events.OnFeaturedImojiSearchComplete();
            event.response = null;
            EventBus.getDefault().post(event);
          }
        }
    );
  }

  /**
   * Sync version of fetchImojis(). Used to grab imojis for a given list of imoji IDs */
  FetchImojisResponse fetchImojis(List<String> imojiIds) {
    FetchImojisResponse response = null;

    // A null or empty list returns null without sending a request, the same result a RetrofitError
    // gives, so callers cannot tell the two cases apart. Ids are comma-joined, e.g. ["a1", "b2"]
    // becomes "a1,b2".
    if (imojiIds != null && !imojiIds.isEmpty()) {
      try {
        response = get().fetchImojis(
            SharedPreferenceManager.getString("a", null),
            Joiner.on(",").join(imojiIds)
        );
      } catch (RetrofitError error) {
        error.printStackTrace();
      }
    }

    return response;
  }

  ShareUrlResponse shareUrl(String imojiId) {
    // Blocking call with the "a" value and the imoji id; a RetrofitError is printed and yields
    // null.
    ShareUrlResponse response = null;
    try {
      response =
          get().shareUrl(SharedPreferenceManager.getString("a", null), imojiId);
    } catch (RetrofitError error) {
      error.printStackTrace();
    }
    return response;
  }

  UpdateProfileResponse updateProfile(String name, int age) {
    // Name and age always travel together in one request, so both are part of every update; a
    // RetrofitError is printed and yields null.
    UpdateProfileResponse response = null;
    try {
      response = get().updateProfile(SharedPreferenceManager.getString("a", null),
          name, age);
    } catch (RetrofitError error) {
      error.printStackTrace();
    }
    return response;
  }

  void startSession(final boolean sticky) {
    get().startSession(SharedPreferenceManager.getString("a", null),
        new Callback<StartSessionResponse>() {
          @Override
          public void success(StartSessionResponse responseApi, Response response) {
            // The sticky flag only affects a successful reply: when true, OnSuccess stays
            // available to later subscribers. OnFailure, whether for a failed body or a
            // RetrofitError, is always a plain post.
            if (responseApi.isSuccess()) {
              if (sticky) {
                EventBus.getDefault().postSticky(new Events.StartSession.OnSuccess(responseApi));
              } else {
                EventBus.getDefault().post(new Events.StartSession.OnSuccess(responseApi));
              }
            } else {
              EventBus.getDefault().post(new Events.StartSession.OnFailure(responseApi));
            }
          }

          @Override
          public void failure(RetrofitError retrofitError) {
            retrofitError.printStackTrace();
            EventBus.getDefault().post(new Events.StartSession.OnFailure(retrofitError));
          }
        }
    );
  }

  /**
   * Start session with a caller-supplied callback
   */
  void startSession(Callback<StartSessionResponse> callback) {
    get().startSession(SharedPreferenceManager.getString("a", null), callback);
  }

  RegisterDeviceResponse registerDevice(String apnKey, String unused) {
    // Both arguments are forwarded unchanged after the "a" value; a RetrofitError is printed and
    // yields null.
    RegisterDeviceResponse response = null;
    try {
      response =
          get().registerDevice(SharedPreferenceManager.getString("a", null),
              apnKey, unused);
    } catch (RetrofitError error) {
      error.printStackTrace();
    }

    return response;
  }

  public void getImojiCaegories(String id, Callback<GetCategoryResponse> callback) {
    // The caller's callback receives the result directly, and no event is posted.
    String oauthToken = SharedPreferenceManager.getString("a", null);
    get().getImojiCategories(oauthToken, id, callback);
  }

  public void search(String query, Callback<ImojiSearchResponse> callback) {
    // Always requests the first page, offset 0 with limit "54", and results go only to the given
    // callback.
    String oauthToken = SharedPreferenceManager.getString("a", null);
    get().searchImojis(oauthToken, query, 0 ,String.valueOf(54) , callback);
  }

  /**
   * Trades the messaging nonce for a signed identity token. This returns null on any RetrofitError.
   */
  AuthLayerResponse authenticateLayer(String nonce) {
    AuthLayerResponse response = null;
    try {
      response = get().authenticateLayerUser(SharedPreferenceManager.getString("a", null), nonce);
    } catch (RetrofitError error) {
      error.printStackTrace();
    }
    return response;
  }

  void registerPhone(String phone) {
    get().registerPhone(SharedPreferenceManager.getString("a", null), phone,
        new Callback<PhoneRegistrationResponse>() {
          @Override
          public void success(PhoneRegistrationResponse phoneRegistrationResponse, Response response) {
            // The body's isSuccess flag picks the PhoneRegistration event; failure() wraps the
            // RetrofitError in OnFailure.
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
        }
    );
  }

  /**
   * This returns null on any RetrofitError.
   */
  RegisterProspectiveUserResponse registerProspectiveUser(ArrayList<String> phones) {
    RegisterProspectiveUserResponse response = null;
    try {
      response = get().registerProspectiveUsers(SharedPreferenceManager.getString("a", null), phones);
    } catch (RetrofitError error) {
      error.printStackTrace();
    }
    return response;
  }

  void sendTextMessage(ArrayList<String> recipients, String message, String layerId) {
    get().sendTextMessage(SharedPreferenceManager.getString("a", null), recipients, message, layerId,
        new Callback<SendTextMessageResponse>() {
          // Recipients, message and layerId are forwarded unchanged after the "a" value; the
          // body's isSuccess flag picks the SendTextMessage event.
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
        }
    );
  }

  /**
   * A failed request posts the completion event with a null response.
   */
  void verifyPhone(String phoneNumber, String verificationCode) {
    get().verifyPhone(SharedPreferenceManager.getString("a", null), phoneNumber, verificationCode,
        new Callback<PhoneVerificationResponse>() {
          @Override
          public void success(PhoneVerificationResponse response, Response retrofitResponse) {
            // Posts the reply whatever its status, so subscribers must inspect the response
            // themselves to tell a rejected code from an accepted one.
            EventBus.getDefault().post(new Events.OnPhoneVerificationComplete(response));
          }

          @Override
          public void failure(RetrofitError error) {
            EventBus.getDefault().post(new Events.OnPhoneVerificationComplete(null));
          }
        }
    );
  }
}
