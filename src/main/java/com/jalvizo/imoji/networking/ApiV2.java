/*
 * Declares the HTTP routes of the Imoji API for Retrofit, which builds the implementation at
 * runtime. Each method's annotations give the verb and a path that is appended to the endpoint set
 * on the RestAdapter. Its parameters become form body fields, query parameters or headers. Methods
 * that return a response type are synchronous: they block the calling thread and yield the parsed
 * body. Void methods with a trailing Callback are queued and report the response or the error
 * through that callback. Several routes are declared in both styles.
 */
package com.jalvizo.imoji.networking;

import com.jalvizo.imoji.networking.response.AnonymousSignupResponse;
import com.jalvizo.imoji.networking.response.AuthLayerResponse;
import com.jalvizo.imoji.networking.response.BasicResponse;
import com.jalvizo.imoji.networking.response.CreateImojiGroupResponse;
import com.jalvizo.imoji.networking.response.CreateImojiResponse;
import com.jalvizo.imoji.networking.response.DeleteImojiResponse;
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
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

/**
 * Retrofit reads each method's own annotations, so the two declarations of one route are separate.
 * A renamed field must be changed in both by hand.
 */
public interface ApiV2 {

    @FormUrlEncoded
    @POST("/user/session/start")
    void startSession(@Field("access_token") String accessToken, Callback<StartSessionResponse> callback);

    /**
     * Synchronous: the call blocks until the server answers, and a network or HTTP failure is
     * thrown as a RetrofitError instead of being returned.
     */
    @FormUrlEncoded
    @POST("/oauth/external/requestUserAccess")
    GrantExternalAccessResponse grantExternalAccess(@Field("access_token")String accessToken,
                                                    @Field("payload") String payload);

    /**
     * Refresh grant. Only grant_type and refresh_token go in the body, and the Authorization value
     * is sent exactly as passed, so the caller must supply the complete header string.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    GetAuthTokenResponse getAuthToken(@Header("Authorization") String basicAuthHeader,
                                      @Field("grant_type") String grantType,
                                      @Field("refresh_token") String refreshToken);

    @FormUrlEncoded
    @POST("/oauth/token")
    GetAuthTokenResponse getAuthToken(@Header("Authorization") String basicAuthHeader,
                                      @Field("grant_type") String grantType,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("refresh_token") String refreshToken);

    /**
     * Callback form of the grant above. It returns at once, and the token response or the
     * RetrofitError arrives through the callback.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    void getAuthToken(@Header("Authorization") String basicAuthHeader,
                      @Field("grant_type") String grantType,
                      @Field("username") String username,
                      @Field("password") String password,
                      @Field("refresh_token") String refreshToken,
                      Callback<GetAuthTokenResponse> callback);

    /**
     * Age is a string field, so the caller formats it; "21" is posted as age=21.
     */
    @FormUrlEncoded
    @POST("/user/signup")
    void signup(@Field("email") String email, @Field("password") String password,
                @Field("age") String age, Callback<SignupResponse> callback);


    /**
     * Uses PUT with a form body. The access token identifies the account and the userName field
     * carries the new name.
     */
    @FormUrlEncoded
    @PUT("/user/update")
    void signupUsername(@Field("access_token") String accessToken,
                                  @Field("userName") String userName,
                                  @Field("age") String age, Callback<SignupUsernameResponse> callback);

    //=======================================//
    //             Login                     //
    //=======================================//
    @FormUrlEncoded
    @POST("/user/external/login")
    void externalLogin(@Field("externalId") String externalId, @Field("providerName") String providerName,
                       @Field("age") String age, Callback<ExternalLoginResponse> callback);

    /**
     * The Java parameter is email but the form field is userName, so whatever string the caller
     * passes is posted under userName.
     */
    @FormUrlEncoded
    @POST("/user/login")
    void login(@Field("userName") String email, @Field("password") String password,
                       Callback<LoginResponse> callback);

    @FormUrlEncoded
    @POST("/user/anonymous/signup")
    AnonymousSignupResponse anonymousSignup(@Field("access_token") String accessToken);

    /**
     * The callback receives only the generic BasicResponse, not a type specific to this route.
     */
    @FormUrlEncoded
    @POST("/user/anonymous/update")
    void anonymousUpdate(@Field("access_token") String accessToken,
              @Field("email") String email, @Field("password") String password, Callback<BasicResponse> callback);

    /**
     * The provider goes under the field name provider here, while externalLogin posts
     * providerName, so the two routes cannot share one field name.
     */
    @FormUrlEncoded
    @POST("/user/anonymous/externalUpdate")
    void anonymousExternalUpdate(@Field("access_token") String accessToken,
                         @Field("externalId") String externalId,
                         @Field("provider") String provider,
                         @Field("email") String email,
                         @Field("age") String age, Callback<BasicResponse> callback);

    /**
     * A GET has no form body, so the token and classification go into the query string. A null
     * classification is left out of the URL.
     */
    @GET("/imoji/categories/fetch")
    void getImojiCategories(@Query("access_token") String accessToken,
                            @Query("classification") String classification, Callback<GetCategoryResponse> callback);

    @FormUrlEncoded
    @POST("/user/password/update")
    void updatePassword(@Field("access_token") String accessToken, @Field("password") String password,
                        Callback<UpdatePasswordResposne> callback);

    /**
     * No access token is sent; the reset is keyed only by the userName field, filled from the
     * email argument.
     */
    @FormUrlEncoded
    @POST("/user/password/reset")
    void resetPassword(@Field("userName") String email, Callback<ResetPasswordResponse> callback);

    //=======================================//
    //                 WEB                   //
    //=======================================//
    @GET("/image/search")
    void searchImages(@Query("access_token") String accessToken,
                                @Query("query") String query, Callback<WebSearchResponse> callback);

    //=======================================//
    //             IMOJI API                 //
    //=======================================//
    @GET("/imoji/search")
    void searchImojis(@Query("access_token") String accessToken,
                      @Query("query") String query,
                      @Query("offset") int offset,
                      @Query("numResults") String numResults,
                      Callback<ImojiSearchResponse> callback);

    /**
     * offset is an int and numResults a string, and Retrofit turns both into text. Offset 20 with
     * numResults "10" yields offset=20&numResults=10.
     */
    @GET("/imoji/featured/fetch")
    void getFeaturedImojis(@Query("access_token") String accessToken,
                           @Query("offset") int offset,
                           @Query("numResults") String numResults,
                           Callback<ImojiSearchResponse> callback);

    /**
     * The ids go in as one pre-joined string, so the caller picks the separator; it is a single
     * field, not a repeated one.
     */
    @FormUrlEncoded
    @POST("/imoji/fetchMultiple")
    FetchImojisResponse fetchImojis(@Field("access_token") String accessToken,
                                    @Field("ids") String imojiIds);

    @FormUrlEncoded
    @POST("/imoji/group/create")
    CreateImojiGroupResponse createGroup(@Field("access_token") String accessToken,
                                                    @Field("groupTitle") String groupTitle,
                                                    @Field("groupType") String groupType);

    @FormUrlEncoded
    @POST("/imoji/group/create")
    void createGroup(@Field("access_token") String accessToken,
                              @Field("groupTitle") String groupTitle,
                              @Field("groupType") String groupType,
                              Callback<CreateImojiGroupResponse> callback);

    /**
     * groupColor is posted as decimal text, so a packed ARGB color such as 0xFFFF0000 goes out as
     * -65536.
     */
    @FormUrlEncoded
    @PUT("/imoji/group/update")
    void updateGroup(@Field("access_token") String accessToken,
                              @Field("groupId") String groupId,
                              @Field("groupTitle") String groupTitle,
                              @Field("groupColor") int groupColor,
                              @Field("profileIdentifier") String profileIdentifier,
                              Callback<UpdateGroupResponse> callback);

    @FormUrlEncoded
    @PUT("/imoji/group/update")
    UpdateGroupResponse updateGroup(@Field("access_token") String accessToken,
                                           @Field("groupId") String groupId,
                                           @Field("groupTitle") String groupTitle,
                                           @Field("groupColor") int groupColor,
                                           @Field("profileIdentifier") String profileIdentifier);

    /**
     * Retrofit omits any of parentId, groupId or tags that is null from the body.
     */
    @FormUrlEncoded
    @POST("/imoji/create")
    void createImoji(@Field("access_token") String accessToken,
                          @Field("parentId") String parentId,
                          @Field("groupId") String groupId,
                          @Field("originalImageUrl") String origImageUrl,
                          @Field("tags") String tags,
                          Callback<CreateImojiResponse> callback);


    @FormUrlEncoded
    @POST("/imoji/create")
    CreateImojiResponse createImoji(@Field("access_token") String accessToken,
                                           @Field("parentId") String parentId,
                                           @Field("groupId") String groupId,
                                           @Field("originalImageUrl") String origImageUrl,
                                           @Field("tags") String tags);

    /**
     * Booleans are posted as the text true or false. The blocking overload below takes ints and
     * posts their digits, such as 1 or 0, so the two variants encode the same flags differently.
     */
    @FormUrlEncoded
    @POST("/imoji/ackImageUpload")
    void ackImojiImage(@Field("access_token") String accessToken,
                      @Field("imojiId") String imojiId,
                      @Field("hasFullImage") boolean hasFullImage,
                      @Field("hasThumbnailImage") boolean hasThumbnailImage,
                      Callback<ImojiAckResponse> callback);

    @FormUrlEncoded
    @POST("/imoji/ackImageUpload")
    ImojiAckResponse ackImojiImage(@Field("access_token") String accessToken,
                                   @Field("imojiId") String imojiId,
                                   @Field("hasFullImage") int hasFullImage,
                                   @Field("hasThumbnailImage") int hasThumbnailImage);

	/**
	 * This DELETE carries no form body, so both the token and the imoji id go in the query string.
	 */
	@DELETE("/imoji/remove")
	void deleteImoji(@Query("access_token") String accesToken, @Query("imojiId") String imojiId,
					 Callback<DeleteImojiResponse> callback);

    @DELETE("/imoji/remove")
    BasicResponse deleteImoji(@Query("access_token") String accessToken,
                                      @Query("imojiId") String imojiId);

    /**
     * Records a send with a GET, passing the token and imoji id as query parameters.
     */
    @GET("/analytics/imoji/sent")
    void imojiSendHit(@Query("access_token") String accessToken,
                               @Query("imojiId") String imojiId, Callback<ImojiSendHitResponse> callback);

    /**
     * profileThemeColor, like groupColor, is posted as decimal text of the int.
     */
    @FormUrlEncoded
    @PUT("/user/profile/update")
    UpdateProfileResponse updateProfile(@Field("access_token") String accessToken, @Field("profileImojiId") String profileImojiId,
                                        @Field("profileThemeColor") int profileThemeColor);

    @FormUrlEncoded
    @POST("/share/url")
    ShareUrlResponse shareUrl(@Field("access_token") String accessToken, @Field("url") String url);

    /**
     * The device token goes under the field token and the OS name under operatingSystem.
     */
    @FormUrlEncoded
    @POST("/device/add")
    RegisterDeviceResponse registerDevice(@Field("access_token") String accessToken,
                                                         @Field("token") String deviceToken, @Field("operatingSystem") String os);

	@FormUrlEncoded
	@PUT("/imoji/update")
	void updateImoji(@Field("access_token") String accessToken, @Field("groupId") String groupId,
					         @Field("imojiId") String imojiId, @Field("tags") String tag,
					         Callback<UpdateImojiResponse> callback);

    @FormUrlEncoded
    @POST("/authenticateLayerUser")
    AuthLayerResponse authenticateLayerUser(@Field("access_token") String accessToken, @Field("nonce") String nonce);

    @FormUrlEncoded
    @POST("/user/phone")
    void registerPhone(@Field("access_token") String accessToken, @Field("phoneNumber") String phoneNumber,
                       Callback<PhoneRegistrationResponse> callback);

    /**
     * Retrofit expands an Iterable field into one entry per element, so two numbers post
     * phoneNumbers=a&phoneNumbers=b. An empty list sends no phoneNumbers field at all.
     */
    @FormUrlEncoded
    @POST("/prospectiveUsers")
    RegisterProspectiveUserResponse registerProspectiveUsers(@Field("access_token") String accessToken,
                                                             @Field("phoneNumbers") ArrayList<String> phoneNumbers);

    /**
     * phoneNumbers repeats once per element as above, and a null conversationId is left out of the
     * body.
     */
    @FormUrlEncoded
    @POST("/messaging/send")
    void sendTextMessage(@Field("access_token") String accessToken, @Field("phoneNumbers") ArrayList<String> phoneNumbers,
                         @Field("message") String message, @Field("conversationId") String conversationId,
                         Callback<SendTextMessageResponse> callback);

    /**
     * Sends the phone number together with the verification code, both as form fields under the
     * access token.
     */
    @FormUrlEncoded
    @POST("/user/phone/verify")
    void verifyPhone(@Field("access_token") String accessToken, @Field("phoneNumber") String phoneNumber,
                     @Field("verificationCode") String verificationCode, Callback<PhoneVerificationResponse> callback);
}
