/*
 * Defines the event objects that components of the app post to one another. Each nested class is a
 * plain data holder with public fields. The outer grouping classes, such as Login or Layer, only
 * gather related events under one name. Network outcomes come as OnSuccess and OnFailure pairs,
 * and each failure constructor sets either the parsed response or the RetrofitError, leaving the
 * other null. Many events have no fields, so their type alone is the signal. Field-bearing events
 * without a constructor are filled by assigning their public fields after creation. The classes
 * share no state and need no order of calls.
 */
package com.jalvizo.imoji.events;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import com.jalvizo.imoji.contacts.BasicContact;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiCategory;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.models.ShareLink;
import com.jalvizo.imoji.networking.response.BasicResponse;
import com.jalvizo.imoji.networking.response.ExternalLoginResponse;
import com.jalvizo.imoji.networking.response.GetAuthTokenResponse;
import com.jalvizo.imoji.networking.response.ImojiSearchResponse;
import com.jalvizo.imoji.networking.response.ImojiSendHitResponse;
import com.jalvizo.imoji.networking.response.LoginResponse;
import com.jalvizo.imoji.networking.response.PhoneRegistrationResponse;
import com.jalvizo.imoji.networking.response.PhoneVerificationResponse;
import com.jalvizo.imoji.networking.response.ResetPasswordResponse;
import com.jalvizo.imoji.networking.response.SendTextMessageResponse;
import com.jalvizo.imoji.networking.response.SignupUsernameResponse;
import com.jalvizo.imoji.networking.response.StartSessionResponse;
import com.jalvizo.imoji.networking.response.UpdatePasswordResposne;
import java.util.ArrayList;
import java.util.List;
import retrofit.RetrofitError;

/**
 * Holds the app's event classes, which are posted on the EventBus.
 */
public class Events {
    /**
     * Groups a success event and a failure event that both carry a BasicResponse. A subscriber
     * picks the outcome it cares about by which nested type it handles.
     */
    public static class AnonymousExternalUpdate {

        /**
         * Each constructor sets exactly one field. A failure the server reported has response set
         * and error null. A failure that came as a RetrofitError has error set and response null.
         * Check which one is non-null before reading.
         */
        public static class OnFailure {
            public BasicResponse response;
            public RetrofitError error;

            public OnFailure(BasicResponse response) {
                this.response = response;
            }

            public OnFailure(RetrofitError error) {
                this.error = error;
            }
        }

        public static class OnSuccess {
            public BasicResponse response;

            public OnSuccess(BasicResponse response) {
                this.response = response;
            }
        }
    }

    /**
     * Mirrors AnonymousExternalUpdate field for field, but the classes are distinct and share no
     * base type. Subscribers keyed on one type therefore never receive the other's events.
     */
    public static class AnonymousUpdate {

        /**
         * Same rule as the other failure events: only the field passed to the constructor is set,
         * and the other stays null.
         */
        public static class OnFailure {
            public BasicResponse response;
            public RetrofitError error;

            public OnFailure(BasicResponse response) {
                this.response = response;
            }

            public OnFailure(RetrofitError error) {
                this.error = error;
            }
        }

        public static class OnSuccess {
            public BasicResponse response;

            public OnSuccess(BasicResponse response) {
                this.response = response;
            }
        }
    }

    /**
     * Tokens picked or dropped in the compose screen.
     */
    public static class ComposeMessage {

        /**
         * Has no constructor, so contact stays null until assigned.
         */
        public static class ContactRemoved {
            public ImojiContact contact;
        }

        /**
         * Has no constructor, so contact stays null until assigned.
         */
        public static class ContactSelected {
            public ImojiContact contact;
        }

        /**
         * An existing conversation picked as a token. participantNames maps user id to display
         * name.
         */
        public static class ConversationSelected {
            public com.calroto.sdk.messaging.Conversation conversation;
            public java.util.Map<String, String> participantNames;
        }

        /**
         * A conversation token dropped; it is always the latest one picked.
         */
        public static class ConversationRemoved {
            public com.calroto.sdk.messaging.Conversation conversation;
        }
    }

    /**
     * Contacts events mostly carry no data, so a subscriber learns only that something happened
     * and must read the contacts itself to see what.
     */
    public static class Contacts {

        /**
         * Has no fields, so it does not say which or how many contacts were added.
         */
        public static class OnContactsAdded {
        }

        /**
         * Abstract; the poster supplies the loaded rows through getContacts().
         */
        public static abstract class OnLoadedFromDb {
            /**
             * Because this method is abstract, every instance is a subclass that decides how the
             * list is produced. The list can be computed when a subscriber reads it rather than
             * when the event is built, and each call may return a different list object.
             */
            public abstract List<ImojiContact> getContacts();
        }

        /**
         * Has no fields; posted sticky when a contacts sync is requested.
         */
        public static class OnSyncStarted {
        }
    }

    /**
     * Most editor events have no fields. Their type alone announces a step in editing, and each
     * undo event has its own type rather than a flag on the original.
     */
    public static class Editor {

        public static class OnCropCompleteEvent {}

        /**
         * Has no constructor, so bitmap and imoji are null until the sender assigns them. Any
         * instance seen before both assignments has null fields.
         */
        public static class OnEditorFinishedEvent {
            public Bitmap bitmap;
            public Imoji imoji;
        }

        public static class OnEraseEvent {}

        public static class OnEraseUndoEvent {}

        public static class OnTrimEvent {}

        /**
         * Carries nothing, so a subscriber learns that trimming failed but not why.
         */
        public static class OnTrimFailedEvent {}

        public static class OnTrimUndoEvent {}
    }

    /**
     * Unlike OnEditorFinishedEvent, the constructor takes both values, so the event is complete
     * when it is built. Neither argument is checked, so either may still be null.
     */
    public static class ExploreItemSelected {
            public Imoji imoji;
            public Bitmap bitmap;

            public ExploreItemSelected(Imoji imoji, Bitmap bitmap) {
                this.imoji = imoji;
                this.bitmap = bitmap;
            }
        }

    /**
     * ExternalLoginResponse serves as both the success payload and the server-reported failure
     * body.
     */
    public static class ExternalLogin {

        /**
         * Exactly one of response and error is non-null after construction, depending on which
         * constructor was used.
         */
        public static class OnFailure {
            public ExternalLoginResponse response;
            public RetrofitError error;

            public OnFailure(ExternalLoginResponse response) {
                this.response = response;
            }

            public OnFailure(RetrofitError error) {
                this.error = error;
            }
        }

        public static class OnSuccess {
            public ExternalLoginResponse response;

            public OnSuccess(ExternalLoginResponse response) {
                this.response = response;
            }
        }
    }

    public static class ImeKeyEvent {

        public static class OnBackPressed {
                    /**
                     * The no-argument constructor leaves keyCode at 0, the int default. A
                     * subscriber cannot tell an event built that way from one built with a key
                     * code of 0.
                     */
                    public int keyCode;

                    public OnBackPressed() {
                    }

                    public OnBackPressed(int keyCode) {
                        this.keyCode = keyCode;
                    }
                }
    }

    /**
     * Each ImojiEvent carries the affected Imoji, except OnUserImojiCreated, which carries only an
     * id, and SavedFromMessage, which carries nothing.
     */
    public static class ImojiEvent {

        public static class ImojiAckSuccessEvent {
                    public Imoji imoji;

                    public ImojiAckSuccessEvent(Imoji imoji) {
                        this.imoji = imoji;
                    }
                }

        public static class ImojiCreateFailEvent {
                    public Imoji imoji;

                    public ImojiCreateFailEvent(Imoji imoji) {
                        this.imoji = imoji;
                    }
                }

        public static class ImojiRegistered {
                    public Imoji imoji;

                    public ImojiRegistered(Imoji imoji) {
                        this.imoji = imoji;
                    }
                }

        public static class ImojiSynced {
                    public Imoji imoji;

                    public ImojiSynced(Imoji imoji) {
                        this.imoji = imoji;
                    }
                }

        /**
         * Like OnEditorFinishedEvent, it has no constructor, so bitmap and imoji start null.
         */
        public static class OnImojiCreatedEvent {
                    public Bitmap bitmap;
                    public Imoji imoji;
                }

        public static class OnUserImojiCreated {
                    /**
                     * The only constructor takes the id, so every instance carries the value given
                     * at construction, not the long default of 0.
                     */
                    public long userImojiId;

                    public OnUserImojiCreated(long userImojiId) {
                        this.userImojiId = userImojiId;
                    }
                }

        /**
         * Has no fields; its type is the whole message.
         */
        public static class SavedFromMessage {
                }
    }

    /**
     * Follows the same success and failure pattern, with ImojiSendHitResponse as the response
     * type.
     */
    public static class ImojiSendHit {

        public static class OnFailure {
                    public ImojiSendHitResponse response;
                    public RetrofitError error;

                    public OnFailure(ImojiSendHitResponse response) {
                        this.response = response;
                    }

                    public OnFailure(RetrofitError error) {
                        this.error = error;
                    }
                }

        public static class OnSuccess {
                    public ImojiSendHitResponse response;

                    public OnSuccess(ImojiSendHitResponse response) {
                        this.response = response;
                    }
                }
    }

    /**
     * Hiding and showing the toolbar are separate types rather than one event with a flag, so each
     * handler method deals with one direction only.
     */
    public static class ImojiTab {

        public static class ImojiAddedToRecents {
                }

        public static class HideToolBar {
        }

        public static class ShowToolBar {
        }
    }

    /**
     * Messaging client events: binding, connection and authentication state, and one event per
     * conversation or message change (raised by LayerRouter).
     */
    public static class Layer {

        /**
         * The messaging client exists; Utils.getLayerClient() may be called from now on.
         */
        public static class OnLayerBound {
        }

        /**
         * Carries no details, so a subscriber knows only that authentication failed or succeeded,
         * not the cause.
         */
        public static class OnAuthSuccess {
        }

        public static class OnAuthFailed {
        }

        /**
         * Connection events carry no data. A subscriber that needs the current state must remember
         * which of the two it saw last.
         */
        public static class OnConnected {
        }

        public static class OnDisconnected {
        }

        /**
         * Common type of the per-change events, so a router can hold any of them.
         */
        public static abstract class ChangeEvent {
        }

        /**
         * isOpen, read by ImojiMessagingManagerFragment, stays false: the open conversation's
         * MessageFragment sets handled instead.
         */
        public static class OnMessageReceived extends ChangeEvent {
            public com.calroto.sdk.messaging.Message message;
            /**
             * The constructor sets only message, so both flags start false. Every subscriber
             * receives the same instance, so a flag set by one subscriber is visible to those that
             * run after it. This makes the order in which subscribers run matter.
             */
            public boolean isOpen;
            /** Set by the open conversation's screen once it has shown the message. */
            public boolean handled;

            public OnMessageReceived(com.calroto.sdk.messaging.Message message) {
                this.message = message;
            }
        }

        /**
         * Update and delete events carry only the affected object, not a description of what
         * changed.
         */
        public static class OnMessageUpdated extends ChangeEvent {
            public com.calroto.sdk.messaging.Message message;

            public OnMessageUpdated(com.calroto.sdk.messaging.Message message) {
                this.message = message;
            }
        }

        public static class OnMessageDeleted extends ChangeEvent {
            public com.calroto.sdk.messaging.Message message;

            public OnMessageDeleted(com.calroto.sdk.messaging.Message message) {
                this.message = message;
            }
        }

        /**
         * Conversation events mirror the three message events, with a Conversation in place of a
         * Message.
         */
        public static class OnConversationReceived extends ChangeEvent {
            public com.calroto.sdk.messaging.Conversation conversation;

            public OnConversationReceived(com.calroto.sdk.messaging.Conversation conversation) {
                this.conversation = conversation;
            }
        }

        public static class OnConversationUpdated extends ChangeEvent {
            public com.calroto.sdk.messaging.Conversation conversation;

            public OnConversationUpdated(com.calroto.sdk.messaging.Conversation conversation) {
                this.conversation = conversation;
            }
        }

        public static class OnConversationDeleted extends ChangeEvent {
            public com.calroto.sdk.messaging.Conversation conversation;

            public OnConversationDeleted(com.calroto.sdk.messaging.Conversation conversation) {
                this.conversation = conversation;
            }
        }

        /**
         * Posted sticky: the conversation a newly opened message screen should show.
         */
        public static class TempMessageConversation {
            /**
             * Has no constructor, so conversation stays null until assigned. Being sticky, the
             * last posted instance stays available, so a screen created afterwards can still read
             * it.
             */
            public com.calroto.sdk.messaging.Conversation conversation;
        }
    }

    public static class Login {

        /**
         * Declares error before response, but works like the other failures: each constructor
         * fills one field and leaves the other null.
         */
        public static class OnFailure {
                    public RetrofitError error;
                    public LoginResponse response;

                    public OnFailure(RetrofitError error) {
                        this.error = error;
                    }

                    public OnFailure(LoginResponse response) {
                        this.response = response;
                    }
                }

        /**
         * Carries no result; it tells only that processing ended, not whether it succeeded.
         */
        public static class OnProcessingComplete {
                }

        public static class OnSuccess {
                    public LoginResponse response;

                    public OnSuccess(LoginResponse response) {
                        this.response = response;
                    }
                }
    }

    /**
     * Both outcomes carry only the uid string. Subscribers match the result to the stored message
     * by that key rather than by a message object.
     */
    public static class MediaUpload {

        /**
         * Carries the uid the message was stored under before the upload started.
         */
        public static class OnUploadFailed {
            public String uid;

            public OnUploadFailed(String uid) {
                this.uid = uid;
            }
        }

        /**
         * Carries the uid the message was stored under before the upload started.
         */
        public static class OnUploadSuccess {
            public String uid;

            public OnUploadSuccess(String uid) {
                this.uid = uid;
            }
        }
    }

    public static class MessagingKeyboardEvent {

        /**
         * tag names the fragment the event is meant for.
         */
        public static class EnterSearchMode {
                    /**
                     * Every subscriber of this type receives each instance, so a receiver compares
                     * tag with its own to decide whether to act. The only constructor requires the
                     * tag.
                     */
                    public String tag;

                    public EnterSearchMode(String tag) {
                        this.tag = tag;
                    }
                }

        /**
         * tag names the fragment the event is meant for.
         */
        public static class ExitSearhcMode {
                    public String tag;

                    public ExitSearhcMode(String tag) {
                        this.tag = tag;
                    }
                }

        /**
         * Has no constructor, so convoId and participantNames stay null until assigned.
         */
        public static class FirstMessageSent {
            /**
             * convoId is a Uri, the same type as the conversationId of
             * OnInboxConversationSelected, so the two can be compared directly.
             */
            public Uri convoId;
            public ArrayList<String> participantNames;
        }

        public static class HideAllBars {
        }

        /**
         * Has no constructor, so keyEvent stays null until assigned.
         */
        public static class ImojiKeyEvent {
            /**
             * Inside this class the simple name KeyEvent means the nested enum, not Android's key
             * event class, which would need its full name here.
             */
            public KeyEvent keyEvent;

            /**
             * Only these three keys can be expressed; any other key has no value in this enum.
             */
            public enum KeyEvent {
                BACKSPACE, ENTER, SPACE
            }
        }

        /**
         * Has no constructor; tag names the fragment the insert is meant for.
         */
        public static class InsertImoji {
            public Imoji imoji;
            public Bitmap bitmap;
            public String tag;
        }

        /**
         * Has no constructor, so shareLink stays null until assigned.
         */
        public static class InsertLink {
            public ShareLink shareLink;
        }

        /**
         * Has no constructor; mediaType holds the media store's type code (1 image, 3 video).
         */
        public static class InsertMedia {
            /**
             * Both are primitives, so an instance built but not yet filled reports mediaId 0 and
             * mediaType 0.
             */
            public long mediaId;
            public int mediaType;
        }

        /**
         * Has no fields, so it does not say what media was taken.
         */
        public static class OnMediaTaken {

                }

        public static class OnMessageSent {
        }

        public static class SendMessageEvent {
        }

        public static class ShowAllBars {
        }

        public static class ShowKeyboard {
        }
    }

    /**
     * Opened and Closed are separate types, so a subscriber that handles only one ignores the
     * other.
     */
    public static class NavigationDrawer {

        public static class Closed {
        }

        public static class Opened {
        }
    }

    /**
     * Follows the success and failure pattern with GetAuthTokenResponse.
     */
    public static class Oauth {

        public static class OnFailure {
                    public RetrofitError error;
                    public GetAuthTokenResponse response;

                    public OnFailure(GetAuthTokenResponse response) {
                        this.response = response;
                    }

                    public OnFailure(RetrofitError error) {
                        this.error = error;
                    }
                }

        public static class OnSuccess {
                    public GetAuthTokenResponse response;

                    public OnSuccess(GetAuthTokenResponse response) {
                        this.response = response;
                    }
                }
    }

    /**
     * Adds nothing to OnSearchComplete. Its type is the only thing that tells featured results
     * apart from other search results, which use OnImojiSearchComplete.
     */
    public static class OnFeaturedImojiSearchComplete extends Events.OnSearchComplete {
        }

    public static class OnImojiCategoriesLoaded {
            /**
             * The constructor stores the given list without copying it, so later changes to that
             * list by the sender show up in the event.
             */
            public List<ImojiCategory> categories;

            public OnImojiCategoriesLoaded(List<ImojiCategory> categories) {
                this.categories = categories;
            }
        }

    public static class OnImojiGroupLoadedEvent {
        }

    public static class OnImojiGroupSynchedEvent {
            /**
             * Set only by the constructor, so every instance carries the group id it was built
             * with.
             */
            public long groupId;

            public OnImojiGroupSynchedEvent(long groupId) {
                this.groupId = groupId;
            }
        }

    public static class OnImojiSearchComplete extends Events.OnSearchComplete {

        }

    /**
     * Has no constructor, so conversationId and contacts stay null until assigned.
     */
    public static class OnInboxConversationSelected {
        public Uri conversationId;
        public List<BasicContact> contacts;
    }

    public static class OnLogout {
        }

    public static class OnMainActivityPageSelected {
            /**
             * Has no constructor, so fragment stays null until assigned. While the event object is
             * kept, it keeps that Fragment reachable.
             */
            public Fragment fragment;
        }

    /**
     * Carries no scroll position or direction.
     */
    public static class OnMessageListScroll {
    }

    /**
     * A null response means the request failed.
     */
    public static class OnPhoneVerificationComplete {
        public PhoneVerificationResponse response;

        public OnPhoneVerificationComplete(PhoneVerificationResponse response) {
            this.response = response;
        }

        /**
         * Returns the same object as the public response field, so both ways of reading agree,
         * including when the value is null.
         */
        public PhoneVerificationResponse getResponse() {
            return response;
        }
    }

    /**
     * Abstract but with no abstract methods, so it cannot be instantiated, and every search result
     * is one of its subclasses. With no constructor, response is null until assigned.
     */
    public static abstract class OnSearchComplete {
            public ImojiSearchResponse response;
        }

    public static class PhoneRegistration {

        /**
         * Only the field passed to the constructor is set; the other stays null.
         */
        public static class OnFailure {
                    public PhoneRegistrationResponse response;
                    public RetrofitError error;

                    public OnFailure(RetrofitError error) {
                        this.error = error;
                    }

                    public OnFailure(PhoneRegistrationResponse response) {
                        this.response = response;
                    }
                }

        public static class OnSuccess {
                    public PhoneRegistrationResponse response;

                    public OnSuccess(PhoneRegistrationResponse response) {
                        this.response = response;
                    }
                }
    }

    /**
     * Profile events carry no data; their types alone are the request and the notice.
     */
    public static class Profile {

        public static class RefreshAvatarRequest {
                }

        public static class ImojiDownloaded {
        }
    }

    /**
     * Has no fields; posted sticky and taken back by the inbox when it refreshes.
     */
    public static class RefreshInboxRequest {
    }

    /**
     * Uses the names OnResetPasswordFailed and OnResetPasswordSuccess instead of OnFailure and
     * OnSuccess, but keeps the same rule of one field per failure constructor.
     */
    public static class ResetPassword {

        public static class OnResetPasswordFailed {
                    public ResetPasswordResponse response;
                    public RetrofitError error;

                    public OnResetPasswordFailed(RetrofitError error){

                        this.error = error;
                    }

                    public OnResetPasswordFailed(ResetPasswordResponse response) {
                        this.response = response;
                    }
                }

        public static class OnResetPasswordSuccess {
                    public ResetPasswordResponse response;

                    public OnResetPasswordSuccess(ResetPasswordResponse response) {
                        this.response = response;

                    }
                }
    }

    public static class Search {

        /**
         * Has no constructor, so query is null until assigned. Subscribers should expect a null or
         * empty query.
         */
        public static class ImojiSearchRequest {
                    public String query;
                }
    }

    /**
     * Follows the success and failure pattern with SendTextMessageResponse.
     */
    public static class SendTextMessage {

        public static class OnFailure {
                    public RetrofitError error;
                    public SendTextMessageResponse response;

                    public OnFailure(SendTextMessageResponse response) {

                        this.response = response;
                    }

                    public OnFailure(RetrofitError error) {
                        this.error = error;
                    }
                }

        public static class OnSuccess {
                    public SendTextMessageResponse response;

                    public OnSuccess(SendTextMessageResponse response) {
                        this.response = response;
                    }
                }
    }

    public static class ShareImoji {
            /**
             * The only constructor takes the Imoji, which is stored as given without a null check.
             */
            public Imoji imoji;

            public ShareImoji(Imoji imoji) {
                this.imoji = imoji;
            }
        }

    public static class SignupUsername {

        /**
         * Declares error first; the constructor used decides whether error or response is set.
         */
        public static class OnFailure {
                    public RetrofitError error;
                    public SignupUsernameResponse response;

                    public OnFailure(RetrofitError error) {
                        this.error = error;
                    }

                    public OnFailure(SignupUsernameResponse response) {
                        this.response = response;
                    }
                }

        public static class OnSuccess {
                    public SignupUsernameResponse response;

                    public OnSuccess(SignupUsernameResponse response) {
                        this.response = response;
                    }
                }
    }

    /**
     * Follows the success and failure pattern with StartSessionResponse.
     */
    public static class StartSession {

        public static class OnFailure {
                    public RetrofitError error;
                    public StartSessionResponse response;

                    public OnFailure(StartSessionResponse response) {

                        this.response = response;
                    }

                    public OnFailure(RetrofitError error) {
                        this.error = error;
                    }
                }

        public static class OnSuccess {
                    public StartSessionResponse response;
                    /**
                     * The constructor does not set this flag, so it stays false unless a sender
                     * assigns it after construction.
                     */
                    public boolean succeeded;

                    public OnSuccess(StartSessionResponse response) {
                        this.response = response;
                    }
                }
    }

    /**
     * Follows the success and failure pattern with UpdatePasswordResposne as the response type.
     */
    public static class UpdatePassword {

        public static class OnFailure {
                    public UpdatePasswordResposne response;
                    public RetrofitError error;

                    public OnFailure(RetrofitError error) {

                        this.error = error;
                    }

                    public OnFailure(UpdatePasswordResposne response) {
                        this.response = response;
                    }
                }

        public static class OnSuccess {
                    public UpdatePasswordResposne response;

                    public OnSuccess(UpdatePasswordResposne response) {
                        this.response = response;

                    }
                }
    }

    /**
     * The members here are interfaces with no methods, so they cannot be instantiated directly. An
     * event of this kind is an object of some class that implements one of them, and it exposes no
     * data through the interface.
     */
    public static interface WebSearch {

        public  static interface OnImageLoadFailed {
                }

        public  static interface OnImageLoaded {
                }
    }
}
