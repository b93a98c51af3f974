/*
 * Declares the app's HTTP API for Retrofit, which builds the implementation from these
 * annotations. Each method maps to one path and verb, and its parameters become form-encoded body
 * fields or URL query parameters. Where an endpoint appears twice, the version with a return type
 * blocks the caller and returns the parsed body. The void version takes a Callback, returns at
 * once and delivers the result or error later. Most calls send sessionId and userId. login,
 * signup, signupUsername, externalLogin, resetPassword, registerPhone and verifyPhone send no
 * sessionId.
 */
package com.jalvizo.imoji.networking;

import com.jalvizo.imoji.networking.response.AddContactsResponse;
import com.jalvizo.imoji.networking.response.AuthLayerResponse;
import com.jalvizo.imoji.networking.response.BasicResponse;
import com.jalvizo.imoji.networking.response.CreateImojiGroupResponse;
import com.jalvizo.imoji.networking.response.CreateImojiResponse;
import com.jalvizo.imoji.networking.response.DeleteImojiResponse;
import com.jalvizo.imoji.networking.response.ExternalLoginResponse;
import com.jalvizo.imoji.networking.response.FetchImojisResponse;
import com.jalvizo.imoji.networking.response.ImojiAckResponse;
import com.jalvizo.imoji.networking.response.ImojiSearchResponse;
import com.jalvizo.imoji.networking.response.ImojiSendHitResponse;
import com.jalvizo.imoji.networking.response.LoginResponse;
import com.jalvizo.imoji.networking.response.PhoneRegistrationResponse;
import com.jalvizo.imoji.networking.response.PhoneVerificationResponse;
import com.jalvizo.imoji.networking.response.RegisterPhotoResponse;
import com.jalvizo.imoji.networking.response.RegisterProspectiveUserResponse;
import com.jalvizo.imoji.networking.response.ResetPasswordResponse;
import com.jalvizo.imoji.networking.response.SendTextMessageResponse;
import com.jalvizo.imoji.networking.response.ShareUrlResponse;
import com.jalvizo.imoji.networking.response.SignupResponse;
import com.jalvizo.imoji.networking.response.SignupUsernameResponse;
import com.jalvizo.imoji.networking.response.StartSessionResponse;
import com.jalvizo.imoji.networking.response.UpdateGroupResponse;
import com.jalvizo.imoji.networking.response.UpdateImojiResponse;
import com.jalvizo.imoji.networking.response.UpdatePasswordResposne;
import com.jalvizo.imoji.networking.response.UpdateProfileResponse;
import com.jalvizo.imoji.networking.response.WebSearchResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface ImojiApiInterface {

    /**
     * Synchronous form: it blocks until the parsed response arrives, and Android forbids network
     * calls on the main thread. tags goes out as one form field holding a single string.
     */
    @FormUrlEncoded
    @POST("/imoji")
    CreateImojiResponse createImoji(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("parentId") String parentId,
            @Field("groupId") String groupId,
            @Field("originalImageUrl") String originalImageUrl,
            @Field("tags") String tags
    );

    /**
     * Callback form of the same POST. On Android, Retrofit delivers the callback on the main
     * thread.
     */
    @FormUrlEncoded
    @POST("/imoji")
    void createImoji(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("parentId") String parentId,
            @Field("groupId") String groupId,
            @Field("originalImageUrl") String originalImageUrl,
            @Field("tags") String tags,
            Callback<CreateImojiResponse> callback
    );

    /**
     * DELETE sends no body, so the ids travel as URL query parameters. This form parses into
     * BasicResponse, while the callback form below parses into DeleteImojiResponse.
     */
    @DELETE("/imoji")
    BasicResponse deleteImoji(
            @Query("sessionId") String sessionId,
            @Query("userId") String userId,
            @Query("imojiId") String imojiId
    );

    @DELETE("/imoji")
    void deleteImoji(
            @Query("sessionId") String sessionId,
            @Query("userId") String userId,
            @Query("imojiId") String imojiId,
            Callback<DeleteImojiResponse> callback
    );

    /**
     * Only an asynchronous form exists for updating an imoji. groupId and tags are sent together
     * with imojiId.
     */
    @FormUrlEncoded
    @PUT("/imoji")
    void updateImoji(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("groupId") String groupId,
            @Field("imojiId") String imojiId,
            @Field("tags") String tags,
            Callback<UpdateImojiResponse> callback
    );

    /**
     * The Java parameter named type goes out as the groupType field, because the annotation, not
     * the parameter name, sets the wire name.
     */
    @FormUrlEncoded
    @POST("/imojiGroup")
    CreateImojiGroupResponse createGroup(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("groupTitle") String groupTitle,
            @Field("groupType") String type);

    @FormUrlEncoded
    @POST("/imojiGroup")
    void createGroup(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("groupTitle") String groupTitle,
            @Field("groupType") String type,
            Callback<CreateImojiGroupResponse> callback);

    /**
     * color is an int, so its decimal text is sent. For example, 0xFFFF0000 goes out as
     * groupColor=-65536.
     */
    @FormUrlEncoded
    @PUT("/imojiGroup")
    UpdateGroupResponse updateGroup(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("groupId") String groupId,
            @Field("groupTitle") String groupTitle,
            @Field("groupColor") int color,
            @Field("profileIdentifier") String profileIdentifier);

    @FormUrlEncoded
    @PUT("/imojiGroup")
    void updateGroup(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("groupId") String groupId,
            @Field("groupTitle") String groupTitle,
            @Field("groupColor") int color,
            @Field("profileIdentifier") String profileIdentifier,
            Callback<UpdateGroupResponse> callback
    );

    /**
     * Here the two image flags are ints such as 1 and 0. The callback form below takes booleans,
     * which are sent as true and false, so the overload chosen decides how the flags look on the
     * wire.
     */
    @FormUrlEncoded
    @POST("/imojiImageAck")
    ImojiAckResponse ackImojiImage(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("imojiId") String imojiId,
            @Field("hasFullImage") int hasFullImageInt,
            @Field("hasThumbnailImage") int hasThumbnailImageInt
    );

    @FormUrlEncoded
    @POST("/imojiImageAck")
    void ackImojiImage(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("imojiId") String imojiId,
            @Field("hasFullImage") boolean hasFullImage,
            @Field("hasThumbnailImage") boolean hasThumbnailImage,
            Callback<ImojiAckResponse> callback
    );

    /**
     * GET with query parameters only, and there is no synchronous form.
     */
    @GET("/imojiSendHit")
    void imojiSendHit(
            @Query("sessionId") String sessionId,
            @Query("userId") String userId,
            @Query("imojiId") String imojiId,
            Callback<ImojiSendHitResponse> callback
    );

    /**
     * offset is an int and numResults a String, and both become query text. For example, offset 40
     * with numResults "20" adds offset=40&numResults=20 to the URL.
     */
    @GET("/imojiSearch")
    void searchImojis(
            @Query("sessionId") String sessionId,
            @Query("userId") String userId,
            @Query("query") String query,
            @Query("offset") int offset,
            @Query("numResults") String numResults,
            Callback<ImojiSearchResponse> callback
    );

    @GET("/imageSearch")
    void searchImages(
            @Query("sessionId") String sessionId,
            @Query("userId") String userId,
            @Query("query") String query,
            Callback<WebSearchResponse> callback
    );

    /**
     * Uses the same paging parameters as searchImojis but sends no query, and it parses into the
     * same ImojiSearchResponse type.
     */
    @GET("/featuredImojis")
    void getFeaturedImojis(
            @Query("sessionId") String sessionId,
            @Query("userId") String userId,
            @Query("offset") int offset,
            @Query("numResults") String numResults,
            Callback<ImojiSearchResponse> callback
    );

    /**
     * ids is a single query value, so the caller must join several ids into one string before
     * calling.
     */
    @GET("/imojis")
    FetchImojisResponse fetchImojis(
            @Query("sessionId") String sessionId,
            @Query("userId") String userId,
            @Query("ids") String ids
    );

    /**
     * Synchronous only. It sends just the image format and no image data.
     */
    @FormUrlEncoded
    @POST("/photo")
    RegisterPhotoResponse registerPhoto(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("imageFormat") String imageFormat);

    /**
     * Credentials go in the form body rather than the URL. No session exists at this point, so
     * none is sent.
     */
    @FormUrlEncoded
    @POST("/login")
    void login(
            @Field("userName") String userName,
            @Field("password") String password,
            Callback<LoginResponse> callback
    );

    @FormUrlEncoded
    @POST("/user")
    void signup(
            @Field("email") String email,
            @Field("password") String password,
            @Field("age") String age,
            Callback<SignupResponse> callback
    );

    /**
     * Uses the same /user path as signup but with PUT, and it identifies the user by userId
     * instead of email.
     */
    @FormUrlEncoded
    @PUT("/user")
    void signupUsername(
            @Field("userId") String userId,
            @Field("userName") String userName,
            @Field("age") String age,
            Callback<SignupUsernameResponse> callback
    );

    @FormUrlEncoded
    @POST("/externalLogin")
    void externalLogin(
            @Field("externalId") String externalId,
            @Field("externalIdForApplication") String externalIdForApplication,
            @Field("providerName") String providerName,
            @Field("age") String age,
            Callback<ExternalLoginResponse> callback
    );

    /**
     * Each element of phoneNumbers is sent as its own repeated phoneNumbers field, so an empty
     * list sends no field at all.
     */
    @FormUrlEncoded
    @POST("/prospectiveUsers")
    RegisterProspectiveUserResponse registerProspectiveUsers(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("phoneNumbers") ArrayList<String> phoneNumbers);

    /**
     * Needs only the user name, so it can be called without a session.
     */
    @FormUrlEncoded
    @POST("/resetPassword")
    void resetPassword(
            @Field("userName") String userName,
            Callback<ResetPasswordResponse> callback
    );

    @FormUrlEncoded
    @POST("/updatePassword")
    void updatePassword(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("password") String password,
            Callback<UpdatePasswordResposne> callback
    );

    /**
     * Synchronous only. The colour is encoded as an int in the same way as in updateGroup.
     */
    @FormUrlEncoded
    @PUT("/user/profile")
    UpdateProfileResponse updateProfile(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("profileImojiId") String profileImojiId,
            @Field("profileThemeColor") int color
    );

    @FormUrlEncoded
    @POST("/user/phone")
    void registerPhone(
            @Field("userId") String userId,
            @Field("phoneNumber") String phoneNumber,
            Callback<PhoneRegistrationResponse> callback);

    /**
     * Uses the same userId and phoneNumber pair as registerPhone and adds verificationCode.
     */
    @FormUrlEncoded
    @POST("/user/phone/verify")
    void verifyPhone(
            @Field("userId") String userId,
            @Field("phoneNumber") String phoneNumber,
            @Field("verificationCode") String verificationCode,
            Callback<PhoneVerificationResponse> callback);

    /**
     * contacts is one field holding JSON text the caller has already serialized. userId comes
     * before sessionId here, the opposite of most methods, so positional String arguments are easy
     * to swap by mistake.
     */
    @FormUrlEncoded
    @POST("/user/contacts")
    void syncContacts(
            @Field("userId") String userId,
            @Field("sessionId") String sessionId,
            @Field("contacts") String jsonContacts,
            Callback<AddContactsResponse> callback);

    /**
     * Synchronous twin of the call above, with the same parameter order and field names.
     */
    @FormUrlEncoded
    @POST("/user/contacts")
    AddContactsResponse syncContacts(
            @Field("userId") String userId,
            @Field("sessionId") String sessionId,
            @Field("contacts") String jsonContacts
    );

    @FormUrlEncoded
    @POST("/user/session/start")
    void startSession(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            Callback<StartSessionResponse> callback
    );

    /**
     * Synchronous only, and userId also precedes sessionId here.
     */
    @FormUrlEncoded
    @POST("/share/url")
    ShareUrlResponse shareUrl(
            @Field("userId") String userId,
            @Field("sessionId") String sessionId,
            @Field("url") String url
    );

    /**
     * The Java parameter is named contactIds, but each element goes out as a repeated phoneNumbers
     * field.
     */
    @FormUrlEncoded
    @POST("/messaging/send")
    void sendTextMessage(
            @Field("sessionId") String sessionId,
            @Field("userId") String userId,
            @Field("phoneNumbers") ArrayList<String> contactIds,
            @Field("message") String message,
            @Field("conversationId") String conversationId,
            Callback<SendTextMessageResponse> callback
    );

    /**
     * Synchronous, with userId before sessionId. The signature field of the returned
     * AuthLayerResponse is what the authentication listener passes back to answer the SDK's
     * challenge.
     */
    @FormUrlEncoded
    @POST("/authenticateLayerUser")
    AuthLayerResponse authenticateLayerUser(
            @Field("userId") String userId,
            @Field("sessionId") String sessionId,
            @Field("nonce") String nonce);
}
