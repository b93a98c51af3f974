/*
 * Exposes the networking calls as static methods, so callers never build a Retrofit client
 * themselves. Most of them forward to one ApiImplV2 instance held for the life of the class, or to
 * static methods on ApiImplV2. Methods that return a response type pass back whatever the delegate
 * returns, and void methods only hand the request on. The only state is the static fields, which
 * are set once when the class loads.
 */
package com.jalvizo.imoji.networking;

import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.request.SimpleContact;
import com.jalvizo.imoji.networking.response.AddContactsResponse;
import com.jalvizo.imoji.networking.response.AnonymousSignupResponse;
import com.jalvizo.imoji.networking.response.AuthLayerResponse;
import com.jalvizo.imoji.networking.response.BasicResponse;
import com.jalvizo.imoji.networking.response.CreateImojiGroupResponse;
import com.jalvizo.imoji.networking.response.CreateImojiResponse;
import com.jalvizo.imoji.networking.response.FetchImojisResponse;
import com.jalvizo.imoji.networking.response.GetAuthTokenResponse;
import com.jalvizo.imoji.networking.response.GetCategoryResponse;
import com.jalvizo.imoji.networking.response.GrantExternalAccessResponse;
import com.jalvizo.imoji.networking.response.ImojiAckResponse;
import com.jalvizo.imoji.networking.response.ImojiSearchResponse;
import com.jalvizo.imoji.networking.response.RegisterDeviceResponse;
import com.jalvizo.imoji.networking.response.RegisterPhotoResponse;
import com.jalvizo.imoji.networking.response.RegisterProspectiveUserResponse;
import com.jalvizo.imoji.networking.response.ShareUrlResponse;
import com.jalvizo.imoji.networking.response.StartSessionResponse;
import com.jalvizo.imoji.networking.response.UpdateGroupResponse;
import com.jalvizo.imoji.networking.response.UpdateProfileResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;

/**
 * Responsible for invoking Imoji APIs.  This class delegates the endpoint implementations
 * to one of it's API
 */
@SuppressWarnings("unchecked")
public class ImojiApi {

    /**
     * Simple class name, such as "ImojiApi", used as a log tag.
     */
    private static final String LOG_TAG = ImojiApi.class.getSimpleName();
    /**
     * Built once at class load from the default locale: language "en" with country "US" gives
     * "en_US", and a locale with no country gives "en_". A later change to the default locale does
     * not update this value.
     */
    private static String LOCALE = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    private static final ApiImplV1 sApiImplV1 = null;
    /**
     * One delegate shared by all callers. It is created during class initialization, so it exists
     * before any static method here runs.
     */
    private static final ApiImplV2 sApiImplV2 = new ApiImplV2();

    public static void signup(String email, String password, String age) {
        sApiImplV2.signup(email, password, age);
    }

    public static void externalLogin(String externalId, String providerName,
                                                            String age) {
         sApiImplV2.externalLogin(externalId, providerName, age);
    }

    public static void signupUsername(String accessToken, String username) {
        sApiImplV2.signupUsername(accessToken, username);
    }

    public static void resetPassword(String email) {
        sApiImplV2.resetPassword(email);
    }

    public static void updatePassword(String password) {
        sApiImplV2.updatePassword(password);
    }

    public static void login(String email, String password) {
        sApiImplV2.login(email, password);
    }

    public static void searchImages(String query) {
        sApiImplV2.searchImages(query);
    }

    /**
     * Callback form. The callback is typed Object and handed on unchanged, so only the delegate
     * checks its type.
     */
    public static void createGroup(String accessToken, String groupName, Object callback) {
        sApiImplV2.createGroup(accessToken, groupName, callback);
    }

    /**
     * Blocking form of the same request, returning the delegate's response directly.
     */
    public static CreateImojiGroupResponse createGroup(String accessToken, String groupName) {
        return sApiImplV2.createGroup(accessToken, groupName);
    }

    public static UpdateGroupResponse updateGroup(ImojiGroup group) {
        return sApiImplV2.updateGroup(group);
    }

    public static CreateImojiResponse createImoji(Imoji imoji) {
        return sApiImplV2.createImoji(imoji);
    }

    /**
     * The flags stay booleans at this layer and are passed to the delegate as is.
     */
    public static ImojiAckResponse ackImojiImage(String imojiId, boolean hasFullImage,
                                          boolean hasThumbnailImage) {
        return sApiImplV2.ackImojiImage(imojiId, hasFullImage, hasThumbnailImage);
    }

    public static void imojiSendHit(String imojiId) {
        sApiImplV2.imojiSendHit(imojiId);
    }

    public static BasicResponse deleteImoji(String imojiId) {
        return sApiImplV2.deleteImoji(imojiId);
    }

    /**
     * index and limit are passed on as ints; any conversion to the string numResults field is left
     * to the delegate.
     */
    public static void searchImojis(String query, int index, int limit) {
        sApiImplV2.searchImojis(query, index, limit);
    }

    public static void getFeaturedImojis(int index, int limit) {
        sApiImplV2.getFeaturedImojis(index, limit);
    }

    /**
     * The id list is handed to the delegate as is.
     */
    public static FetchImojisResponse fetchImojis(List<String> imojiIds) {
        return sApiImplV2.fetchImojis(imojiIds);
    }

    public static void registerPhone(String phoneNumber) {
        sApiImplV2.registerPhone(phoneNumber);
    }

    public static void verifyPhone(String phoneNumber, String code) {
        sApiImplV2.verifyPhone(phoneNumber, code);
    }

    public static void syncContacts(List<SimpleContact> contacts, SimpleContact.Mode mode) {
    }

    public static AddContactsResponse syncContactsInFg(List<SimpleContact> contacts, SimpleContact.Mode mode) {
        return null;
    }

    public static AuthLayerResponse authenticateLayer(String userIdentifier) {
         return sApiImplV2.authenticateLayer(userIdentifier);
    }

    public static ShareUrlResponse shareUrl(String url) {
        return sApiImplV2.shareUrl(url);
    }

    public static UpdateProfileResponse updateProfile(String imojiId, int color) {
        return sApiImplV2.updateProfile(imojiId, color);
    }

    public static RegisterProspectiveUserResponse registerProspectiveUser(ArrayList<String> prospectiveUserEmail) {
        return sApiImplV2.registerProspectiveUser(prospectiveUserEmail);
    }

    public static RegisterPhotoResponse registerPhoto(String photoUrl) {
        return null;
    }

    /**
     * One overload passes only a retry flag to the delegate. The other passes a caller-supplied
     * Retrofit callback that receives the StartSessionResponse or the error.
     */
    public static void startSession(boolean isRetry) {
        sApiImplV2.startSession(isRetry);
    }

    public static void startSession(Callback<StartSessionResponse> callback) {
        sApiImplV2.startSession(callback);
    }

    public static void sendTextMessage(ArrayList<String> recipientIds, String message, String callback) {
        sApiImplV2.sendTextMessage(recipientIds, message, callback);
    }

    public static RegisterDeviceResponse registerDevice(String accessToken, String deviceToken) {
        return sApiImplV2.registerDevice(accessToken, deviceToken);
    }

    /**
     * The token and anonymous-account calls from here through anonymousExternalUpdate use static
     * ApiImplV2 methods and do not go through sApiImplV2.
     */
    public static GetAuthTokenResponse refreshAuthToken(String refreshToken) {
        return ApiImplV2.refreshAuthToken(refreshToken);
    }

    public static void getAuthTokenAsync(String username, String password, String refreshToken) {
        ApiImplV2.getAuthTokenAsync(username, password, refreshToken);
    }

    /**
     * Maps a username and password to a blocking token request via the delegate's password-grant
     * method.
     */
    public static GetAuthTokenResponse getAuthTokenSync(String username, String password) {
        return ApiImplV2.getUsernamePasswordAuthTokenSync(username, password);
    }

    public static GrantExternalAccessResponse grantExternalAccess(String accessToken) {
        return  ApiImplV2.grantExternalAccess(accessToken);
    }

    public static GetAuthTokenResponse getApiAuthToken() {
        return ApiImplV2.getApiAuthToken();
    }

    public static AnonymousSignupResponse signupAnonymously(String accessToken) {
        return ApiImplV2.signupAnonymously(accessToken);
    }

    public static void anonymousUpdate(String accessToken, String password){
        ApiImplV2.anonymousUpdate(accessToken, password);
    }

    public static void anonymousExternalUpdate(String access_token, String email,
                                               String age, String externalId){
        ApiImplV2.anonymousExternalUpdate(access_token, email, age, externalId);
    }


    /**
     * The locale comes from the caller rather than from LOCALE, and the callback is passed through
     * to receive the categories.
     */
    public static void getImojiCategories(String locale, Callback<GetCategoryResponse> cb){
        sApiImplV2.getImojiCaegories(locale, cb);
    }

    /**
     * Search with a caller callback, sent through the shared instance rather than a static method.
     */
    public static void search(String query, Callback<ImojiSearchResponse> cb){
        sApiImplV2.search(query, cb);
    }
}
