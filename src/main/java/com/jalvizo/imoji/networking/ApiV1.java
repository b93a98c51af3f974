/*
 * Declares the server's REST endpoints for Retrofit, which builds the implementation from the
 * annotations. Methods taking a final Callback return void and deliver their response through it.
 * Methods returning a response type block the calling thread, so they must run off Android's main
 * thread. Several endpoints exist in both forms, and authenticateLayerUser is declared only as a
 * blocking call. Most calls send a sessionId with the userId. login, externalLogin, signup,
 * signupUsername, resetPassword, registerPhone and verifyPhone send no sessionId.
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

public interface ApiV1 {
    /**
     * Credentials go in a form-encoded body rather than the URL, and no session is needed yet.
     */
    @FormUrlEncoded
    @POST("/login")
    void login(@Field("userName") String username, @Field("password") String password, Callback<LoginResponse> cb);

    /**
     * age is sent as a String form field, as in signup and signupUsername.
     */
    @FormUrlEncoded
    @POST("/externalLogin")
    void externalLogin(@Field("externalId") String externalId, @Field("providerName") String providerName, @Field("age") String age, Callback<ExternalLoginResponse> cb);

    /**
     * Takes sessionId before userId. Because Retrofit binds arguments by position, swapped
     * arguments would still compile.
     */
    @FormUrlEncoded
    @POST("/user/session/start")
    void startSession(@Field("sessionId") String sessionId, @Field("userId") String userId, Callback<StartSessionResponse> cb);

    /**
     * Blocking GET whose single ids query parameter carries whatever string is passed in imojiId.
     */
    @GET("/imojis")
    FetchImojisResponse fetchImojis(@Query("sessionId") String sessionId, @Query("userId") String userId, @Query("ids") String imojiId);

    /**
     * Pages results with an int offset and a String numResults. Retrofit 1 drops a query parameter
     * whose value is null, so a null numResults leaves it out of the URL.
     */
    @GET("/imojiSearch")
    void searchImojis(@Query("sessionId") String sessionId, @Query("userId") String userId, @Query("query") String query, @Query("offset") int offset, @Query("numResults") String numResults, Callback<ImojiSearchResponse> cb);

    /**
     * Pages like searchImojis, but takes no query string.
     */
    @GET("/featuredImojis")
    void getFeaturedImojis(@Query("sessionId") String sessionId, @Query("userId") String userId, @Query("offset") int offset, @Query("numResults") String numResults, Callback<ImojiSearchResponse> cb);

    @GET("/imageSearch")
    void searchImages(@Query("sessionId") String sessionId, @Query("userId") String userId, @Query("query") String query, Callback<WebSearchResponse> cb);

    /**
     * A GET that reports a use of an imoji, with every value in the query string.
     */
    @GET("/imojiSendHit")
    void imojiSendHit(@Query("sessionId") String sessionId, @Query("userId") String userId, @Query("imojiId") String imojiId, Callback<ImojiSendHitResponse> cb);

    /**
     * Blocking call that sends only the image format; the response type is left to the caller.
     */
    @FormUrlEncoded
    @POST("/photo")
    RegisterPhotoResponse registerPhoto(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("imageFormat") String imageFormat);

    @FormUrlEncoded
    @POST("/user/phone")
    void registerPhone(@Field("userId") String userId, @Field("phoneNumber") String phoneNumber, Callback<PhoneRegistrationResponse> cb);

    /**
     * Blocking call that sends the device token and OS name as form fields.
     */
    @FormUrlEncoded
    @POST("/device")
    RegisterDeviceResponse registerDevice(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("token") String token,
                                          @Field("operatingSystem") String os);

    @FormUrlEncoded
    @POST("/prospectiveUsers")
    RegisterProspectiveUserResponse registerProspectiveUsers(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("phoneNumbers") ArrayList<String> phoneNumbers);

    /**
     * phoneNumbers is repeated per element, as in registerProspectiveUsers. message and
     * conversationId go in the same form body.
     */
    @FormUrlEncoded
    @POST("/messaging/send")
    void sendTextMessage(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("phoneNumbers") ArrayList<String> phoneNumbers, @Field("message") String message, @Field("conversationId") String conversationId, Callback<SendTextMessageResponse> cb);

    /**
     * Same path as signupUsername; the POST here and the PUT there decide which action the server
     * takes.
     */
    @FormUrlEncoded
    @POST("/user")
    void signup(@Field("email") String email, @Field("password") String password, @Field("age") String age, Callback<SignupResponse> cb);

    /**
     * PUT on /user that attaches a userName and age to an existing userId.
     */
    @FormUrlEncoded
    @PUT("/user")
    void signupUsername(@Field("userId") String userId, @Field("userName") String userName, @Field("age") String age, Callback<SignupUsernameResponse> cb);

    /**
     * Pairs the phone number given to registerPhone with the code the user entered.
     */
    @FormUrlEncoded
    @POST("/user/phone/verify")
    void verifyPhone(@Field("userId") String userId, @Field("phoneNumber") String phoneNumber, @Field("verificationCode") String verificationCode, Callback<PhoneVerificationResponse> cb);

    /**
     * Declared both with a Callback and as a blocking overload returning UpdateGroupResponse, with
     * identical fields. groupColor is sent as its decimal int text.
     */
    @FormUrlEncoded
    @PUT("/imojiGroup")
    void updateGroup(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("groupId") String groupId, @Field("groupTitle") String groupTitle, @Field("groupColor") int groupColor, @Field("profileIdentifier") String profileIdentifier, Callback<UpdateGroupResponse> cb);
    
    //returns response object
    @FormUrlEncoded
    @PUT("/imojiGroup")
    UpdateGroupResponse updateGroup(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("groupId") String groupId, @Field("groupTitle") String groupTitle, @Field("groupColor") int groupColor, @Field("profileIdentifier") String profileIdentifier);

    /**
     * Creates a group from a title and a type string, with its callback form here and its blocking
     * form below.
     */
    @FormUrlEncoded
    @POST("/imojiGroup")
    void createGroup(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("groupTitle") String title, @Field("groupType") String type, Callback<CreateImojiGroupResponse> cb);

    /**
     * Blocking twin of the createGroup above it, on the same POST /imojiGroup.
     */
    @FormUrlEncoded
    @POST("/imojiGroup")
    CreateImojiGroupResponse createGroup(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("groupTitle") String title, @Field("groupType") String type);

    //returns response object
    @FormUrlEncoded
    @POST("/authenticateLayerUser")
    AuthLayerResponse authenticateLayerUser(@Field("userId") String userId, @Field("sessionId") String sessiondId, @Field("nonce") String nonce);

    /**
     * parentId and groupId both go in the form body with the source image URL and a single tags
     * string.
     */
    @FormUrlEncoded
    @POST("/imoji")
    void createImoji(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("parentId") String parentId, @Field("groupId") String groupId, @Field("originalImageUrl") String originalImageUrl, @Field("tags") String tags, Callback<CreateImojiResponse> cb);

    /**
     * Blocking twin of createImoji, returning the CreateImojiResponse directly.
     */
    @FormUrlEncoded
    @POST("/imoji")
    CreateImojiResponse createImoji(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("parentId") String parentId, @Field("groupId") String groupId, @Field("originalImageUrl") String originalImageUrl, @Field("tags") String tags);

    /**
     * PUT on /imoji that changes an imoji's group and tags.
     */
    @FormUrlEncoded
    @PUT("/imoji")
    void updateImoji(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("groupId") String groupId, @Field("imojiId") String imojiId, @Field("tags") String tags, Callback<UpdateImojiResponse> cb);

    /**
     * DELETE carries no form body in Retrofit, so every argument goes in the query string. This
     * blocking form returns BasicResponse, while the callback form below uses DeleteImojiResponse.
     */
    @DELETE("/imoji")
    BasicResponse deleteImoji(@Query("sessionId") String sessionId, @Query("userId") String userId, @Query("imojiId") String imojiId);

    @DELETE("/imoji")
    void deleteImoji(@Query("sessionId") String sessionId, @Query("userId") String userId, @Query("imojiId") String imojiId, Callback<DeleteImojiResponse> cb);

    /**
     * Sends the new password with the session, and no old password.
     */
    @FormUrlEncoded
    @POST("/updatePassword")
    void updatePassword(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("password") String password, Callback<UpdatePasswordResposne> cb);

    /**
     * Boolean flags go on the wire as true or false.
     */
    @FormUrlEncoded
    @POST("/imojiImageAck")
    void ackImojiImage(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("imojiId") String imojiId, @Field("hasFullImage") boolean hasFullImage, @Field("hasThumbnailImage") boolean hasThumbNailImage, Callback<ImojiAckResponse> cb);

    /**
     * Blocking twin that takes the flags as ints, so the body carries digits such as 1 and 0
     * instead of true and false.
     */
    @FormUrlEncoded
    @POST("/imojiImageAck")
    ImojiAckResponse ackImojiImage(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("imojiId") String imojiId, @Field("hasFullImage") int hasFullImage, @Field("hasThumbnailImage") int hasThumbnailImage);

    /**
     * Needs only the user name, since no session exists at this point.
     */
    @FormUrlEncoded
    @POST("/resetPassword")
    void resetPassword(@Field("userName") String userName, Callback<ResetPasswordResponse> cb);

    /**
     * Takes userId before sessionId, unlike most methods here. The whole contact list travels as
     * one contacts string field.
     */
    @FormUrlEncoded
    @POST("/user/contacts")
    void syncContacts(@Field("userId") String userId, @Field("sessionId") String sessionId, @Field("contacts") String contacts, Callback<AddContactsResponse> cb);

    /**
     * Blocking twin of syncContacts, with the same userId-then-sessionId order.
     */
    @FormUrlEncoded
    @POST("/user/contacts")
    AddContactsResponse syncContacts(@Field("userId") String userId, @Field("sessionId") String sessionId, @Field("contacts") String contacts);

    /**
     * Blocking call, also taking userId before sessionId, that submits a single url.
     */
    @FormUrlEncoded
    @POST("/share/url")
    ShareUrlResponse shareUrl(@Field("userId") String userId, @Field("sessionId") String sessionId, @Field("url") String url);

    /**
     * Sends profileThemeColor as an int, while User stores that value as a String.
     */
    @FormUrlEncoded
    @PUT("/user/profile")
    UpdateProfileResponse updateProfile(@Field("sessionId") String sessionId, @Field("userId") String userId, @Field("profileImojiId") String profileImojiId, @Field("profileThemeColor") int profileThemeColor);
}
