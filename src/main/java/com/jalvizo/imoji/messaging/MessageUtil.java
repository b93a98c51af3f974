/*
 * Converts between chat messages made of typed parts and styled text: composeMessage walks an
 * edited text's spans and emits text, imoji-reference, link and gallery-media parts, and
 * toSpannable turns received parts back into text with image and link spans. Imoji parts carry a
 * 36-byte id at the start of their payload, read by readImojiId. The split methods regroup parts
 * into several messages, breaking after each image or video. The background tasks fetch missing
 * imoji images and fill MessageFragment.SpannableCache ahead of display. lastMessage is set by
 * composeMessage when not serializing and changes how toSpannable caches and looks up that
 * message's imojis.
 */
package com.jalvizo.imoji.messaging;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Process;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.google.common.base.Splitter;
import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.messaging.MessageFragment;
import com.jalvizo.imoji.messaging.layer.TempMessage;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.models.MediaItem;
import com.jalvizo.imoji.models.ShareLink;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.ShareUrlResponse;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.services.ImojiSyncService;
import com.jalvizo.imoji.text.CenteredImageSpan;
import com.jalvizo.imoji.text.CustomLineHeightSpan;
import com.jalvizo.imoji.text.GalleryMediaSpan;
import com.jalvizo.imoji.text.ImojiDoubleClickSpan;
import com.jalvizo.imoji.text.ImojiImageSpan;
import com.jalvizo.imoji.text.LinkUrlSpan;
import com.jalvizo.imoji.util.Utils;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class MessageUtil {

    /**
     * Log tag shared by this class and the nested warm-up task.
     */
    final static String tag = MessageUtil.class.getSimpleName();

    // the last message built by composeMessage; its imoji refs are cached in the background
    private static Message lastMessage = null;
    /**
     * Three-thread pool; toSpannable uses it only to fetch imoji images for the message equal to
     * lastMessage, so rendering that message does not wait on the fetch.
     */
    private static final ExecutorService executor = new ScheduledThreadPoolExecutor(3);

    /**
     * Builds the display text in part order: text parts are appended as-is, imoji parts become one
     * ':' character with an image span, and link parts become URL text with a link span. Parts of
     * other types add nothing. Missing imoji images are fetched before any lookup, so the cache
     * reads below can find them.
     */
    public static Spannable toSpannable(Context context, Message message) {
        Spannable spannable;

        // First pass: any plain-text part switches every imoji in this message to the smaller
        // inline size and a black tint, and sets the line height used at the end.
        Iterator<MessagePart> itr = message.getMessageParts().iterator();

        boolean containsText = false;
        while (itr.hasNext()) {
            MessagePart messagePart = itr.next();
            String mimeType = messagePart.getMimeType();
            if (mimeType.equals(MimeType.PLAIN_TEXT)) {
                containsText = true;
                break;
            }
        }

        // Any message other than the last composed one is fetched synchronously, so its images can
        // be on disk before the cache lookups below. The last composed one is fetched on the
        // executor instead.
        if (lastMessage == null || !message.getId().equals(lastMessage.getId())) {
            cacheImojiRefs(message);
        } else {
            Log.d(tag, "this is the last message");
            executor.execute(new CacheImojiRefsTask(message));
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean foundImoji = false;
        for (MessagePart part : message.getMessageParts()) {
            String mimeType = part.getMimeType();
            byte[] data = part.getData();

            if (MimeType.PLAIN_TEXT.equals(mimeType) || MimeType.IMOJI_TEXT.equals(mimeType)) {
                builder.append(new String(data));
                continue;
            }

            if (MimeType.IMOJI_IMAGE.equals(mimeType) || MimeType.IMOJI_INTERNAL.equals(mimeType)) {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                String imojiId = readImojiId(stream);

                // Example: a message holding "hi" plus one imoji gets INLINE_TEXT_SIZE, while a
                // message of imojis alone gets MESSAGE_LIST_SIZE.
                int size = (containsText) ? Constants.INLINE_TEXT_SIZE : Constants.MESSAGE_LIST_SIZE;
                Bitmap imojiImage = ImojiImageService.getImojiBitmapFromCache(context, imojiId, size, size, true, Color.BLACK);

                // Once the bytes are written, the second lookup reads from disc. If both lookups
                // fail, appendImojiSpan logs and adds nothing for this part.
                if (imojiImage == null) {
                    // the payload holds the image bytes after the imoji id
                    saveImojiInOldFormat(part, stream, imojiId);
                    imojiImage = ImojiImageService.getImojiBitmapFromDisc(context, imojiId, size, size, true, Color.BLACK);
                }


                foundImoji = true;
                appendImojiSpan(context, builder, imojiImage, imojiId, part);
                continue;
            }

            // Reference parts carry only the id. Their image must come from the fetch started
            // above, so a miss here leaves the imoji out of the text.
            if (MimeType.IMOJI_REF.equals(mimeType) || MimeType.IMOJI_REF_INTERNAL.equals(mimeType)) {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                String imojiId = MessageUtil.readImojiId(stream);

                int size = (containsText) ? Constants.INLINE_TEXT_SIZE : Constants.MESSAGE_LIST_SIZE;
                Bitmap imojiImage;
                // For the last composed message the lookup passes an extra true flag, and the tint
                // is black with text and white without.
                if (MessageUtil.lastMessage != null && message.getId().equals(MessageUtil.lastMessage.getId())) {
                    imojiImage = (containsText) ?
                            ImojiImageService.getImojiBitmapFromCache(context, imojiId,size, size, true, Color.BLACK, true) :
                            ImojiImageService.getImojiBitmapFromCache(context, imojiId,size, size, true, Color.WHITE, true);
                } else {
                    imojiImage = (containsText) ?
                            ImojiImageService.getImojiBitmapFromCache(context, imojiId,size, size, true, Color.BLACK) :
                            ImojiImageService.getImojiBitmapFromCache(context, imojiId,size, size, true, Color.WHITE);
                }

                foundImoji = true;
                appendImojiSpan(context, builder, imojiImage, imojiId, part);
                continue;
            }

            if (MimeType.IMOJI_LINK_SHORT.equals(mimeType) ||
                    MimeType.IMOJI_LINK_SHORT.equals(mimeType)) {
                URLSpan span = new URLSpan(new String(data));
                String urlString = span.getURL();
                builder.append(urlString).setSpan(span, builder.length() - urlString.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                continue;
            }

            // The payload is the JSON produced by ShareLink.getNetworkRepresentation in
            // composeMessage. The span shows shareLink.url and keeps the whole link for later use.
            if (MimeType.IMOJI_LINK.equals(mimeType) || MimeType.IMOJI_LINK_INTERNAL.equals(mimeType)) {
                ShareLink shareLink = ShareLink.getLinkFromNetworkJson(new String(data));

                LinkUrlSpan span = new LinkUrlSpan(shareLink.url);
                span.setShareLink(shareLink);

                String urlString = span.getURL();
                builder.append(urlString).setSpan(span, builder.length() - urlString.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                continue;
            }
        }

        // apply line height span
        spannable = builder;
        int end = builder.length();
        // The line height follows the imoji size chosen above: list size plus padding when there
        // is no text, inline size plus padding when there is. Text without imojis gets no
        // line-height span.
        if (foundImoji && !containsText) {
            spannable.setSpan(
                    new CustomLineHeightSpan(Constants.MESSAGE_LIST_SIZE + Constants.MESSAGE_LIST_LINE_PADDING),
                    0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (foundImoji) {
            spannable.setSpan(
                    new CustomLineHeightSpan(Constants.INLINE_TEXT_SIZE + Constants.INLINE_TEXT_LINE_PADDING),
                    0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Collects the ids of IMOJI_REF parts whose images are not yet saved, then fetches them in one
     * batch. The set removes repeated ids, and nothing is fetched when all are saved.
     * IMOJI_REF_INTERNAL parts are not looked at here.
     */
    static void cacheImojiRefs(Message message) {
        // cache images
        Set<String> imojiIds = new HashSet<String>();
        for (MessagePart part : message.getMessageParts()) {
            String mimeType = part.getMimeType();
            if (MimeType.IMOJI_REF.equals(mimeType)) {
                ByteArrayInputStream stream = new ByteArrayInputStream(part.getData());
                String imojiId = MessageUtil.readImojiId(stream);

                if (!ImojiImageService.isMsgImojiSaved(imojiId)) {
                    imojiIds.add(imojiId);
                }


                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (imojiIds.size() > 0) {
            ImojiImageService.fetchAndSaveImojisWithIds(imojiIds);
        }
    }

    /**
     * Stores image bytes carried inside an imoji part and records a local Imoji row whose parent
     * id is the message's imoji id. The stream must already be past the 36-byte id, as it is after
     * readImojiId.
     */
    private static boolean saveImojiInOldFormat(MessagePart part, ByteArrayInputStream stream, String imojiId) {
        boolean success = false;

        // The id is used as a file name, so an id with a path separator, NUL, "." or ".." is
        // refused before anything is written.
        if (!isSingleFileName(imojiId)) {
            Log.w(tag, "imoji id is not a plain file name");
            return false;
        }

        // Everything after the 36-byte id is image data. Example: a 1036-byte payload yields 1000
        // image bytes.
        byte[] bytes = new byte[part.getData().length - 36];
        stream.read(bytes, 0, bytes.length);

        try {
            success = ImojiImageService.saveImojiMsgPng(imojiId, bytes);

            Imoji imoji = new Imoji();
            imoji.setParentImojiId(imojiId);
            imoji.setImojiId(null);
            imoji.localThumbFilename = ImojiImageService.getThumbFilename(imoji.getAnImojiId());
            imoji.save();

            Log.w(tag, "saving imoji in old format");
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Builds a message for sending between clients. It also becomes lastMessage.
     */
    public static Message composeMessage(Context context, Editable input, Conversation conversation) {
        return composeMessage(context, input, conversation, false);
    }

    /**
     * Scans the input one character at a time, collecting plain characters in textBuffer. Each
     * imoji, URL or gallery span first flushes the buffer as a text part, so the parts keep the
     * order of the text. With forSerialization set, internal mime types are used and a TempMessage
     * for the current user is returned. Otherwise the external types are used and the result is
     * stored in lastMessage.
     */
    public static Message composeMessage(Context context, Editable input, Conversation conversation, boolean forSerialization) {
        int textend = input.length();
        List<MessagePart> parts = new ArrayList<MessagePart>();

        // Imoji spans are fetched once for the whole input. URL and gallery spans are looked up at
        // each character instead.
        ImojiImageSpan[] spans = input.getSpans(0, textend, ImojiImageSpan.class);
        StringBuilder textBuffer = new StringBuilder();

        Map<String, Imoji> imojis = new HashMap<String, Imoji>();
        for (int i = 0; i < textend; ++i) {


            // findSpanAt matches only the character where an imoji span begins. Example: for "hi"
            // followed by an imoji span starting at 2, characters 0-1 become a text part "hi" and
            // position 2 adds an imoji-reference part carrying the imoji's id.
            final ImojiImageSpan imSpan = findSpanAt(input, spans, i);

            if (imSpan != null) {
                final Imoji imoji = imSpan.getImoji();

                // create message part of previous string segment
                if (textBuffer.length() > 0) {
                    MessagePart messagePart = MessagePart.newInstance((forSerialization) ? MimeType.IMOJI_TEXT : MimeType.PLAIN_TEXT, textBuffer.toString().getBytes());
                    parts.add(messagePart);
                    textBuffer = new StringBuilder();
                }

                MessagePart messagePart = MessagePart.newInstance((forSerialization) ? MimeType.IMOJI_REF_INTERNAL : MimeType.IMOJI_REF,
                        imoji.getAnImojiId().getBytes());
                parts.add(messagePart);


            } else {
                // Only the first URL span and the first gallery span covering this character are
                // used, and a URL span takes priority over a gallery span.
                final URLSpan[] urlSpans = input.getSpans(i, i + 1, URLSpan.class);
                final GalleryMediaSpan[] galleryMediaSpans = input.getSpans(i, i + 1, GalleryMediaSpan.class);
                final URLSpan urlSpan = urlSpans != null && urlSpans.length > 0 ? urlSpans[0] : null;
                final GalleryMediaSpan galleryMediaSpan = galleryMediaSpans != null && galleryMediaSpans.length > 0
                        ? galleryMediaSpans[0] : null;

                if (urlSpan != null) {
                    if( textBuffer.length() > 0 ) {
                        MessagePart part = MessagePart.newInstance((forSerialization) ? MimeType.IMOJI_TEXT : MimeType.PLAIN_TEXT,textBuffer.toString().getBytes());
                        parts.add(part);
                        textBuffer.delete( 0, textBuffer.length());
                    }
                    ShareLink link = new ShareLink();

                    // The link preview is requested here, on the calling thread, before the part
                    // is built. A null response still yields a link part that carries only the
                    // URL.
                    ShareUrlResponse response = ImojiApi.shareUrl(urlSpan.getURL());
                    MessagePart part = null;
                    if (response != null) {
                        link.title = response.title;
                        link.description = response.description;
                        link.url = urlSpan.getURL();

                        if (response.image != null) {
                            link.height = response.image.height;
                            link.width = response.image.width;
                            link.imageUrl = response.image.url;
                        }

                       part = MessagePart.newInstance((forSerialization) ? MimeType.IMOJI_LINK_INTERNAL : MimeType.IMOJI_LINK, link.getNetworkRepresentation().getBytes());
                        parts.add(part);
                    } else {
                        link.url = urlSpan.getURL();
                        part = MessagePart.newInstance((forSerialization) ? MimeType.IMOJI_LINK_INTERNAL :  MimeType.IMOJI_LINK, link.getNetworkRepresentation().getBytes());
                        parts.add(part);
                    }

                    // Moves to the span's last character so the loop's ++i resumes just after the
                    // link, and the link's characters never reach textBuffer. Example: a span
                    // covering 5-20 sets i to 19, and scanning continues at 20.
                    i = input.getSpanEnd(urlSpan) - 1;
                    Log.d( tag, "span end: " + i);
                } else if (galleryMediaSpan != null) {
                    if (textBuffer.length() > 0) {
                        MessagePart part = MessagePart.newInstance((forSerialization) ? MimeType.IMOJI_TEXT : MimeType.PLAIN_TEXT, textBuffer.toString().getBytes());
                        parts.add(part);
                        textBuffer.delete(0, textBuffer.length());
                    }

                    MessagePart part = null;
                    // getPosition is read as the media type: 1 selects an image part, and any
                    // other value a video part. The JSON holds only the original's URI, with the
                    // thumbnail left blank.
                    long mediaId = galleryMediaSpan.getMediaId();
                    int mediaType = galleryMediaSpan.getPosition();
                    if (forSerialization) {
                        // media type 1 is an image, anything else a video
                        String mimeType = (mediaType == 1) ? MimeType.IMOJI_IMAGE_INTERNAL : MimeType.IMOJI_VIDEO_INTERNAL;
                        MediaItem message = new MediaItem();
                        message.original = new MediaItem.ImageInfo();
                        message.thumbnail = new MediaItem.ImageInfo();
                        message.original.url = Utils.getMediaUri(mediaId, mediaType).toString();

                        part = MessagePart.newInstance(mimeType, Utils.getGson().toJson(message).getBytes());
                        parts.add(part);
                    } else {
                        // not serializing gallery items for client to client send
                        throw new IllegalStateException("You shouldn't have gallery media spans");
                    }
                } else {
                    // collect the text segment to be appended to the message
                    textBuffer.append(input.subSequence(i, i + 1));
                }
            }
        }

        // add remaining text to message part
        if (textBuffer.length() > 0) {
            MessagePart messagePart = MessagePart.newInstance((forSerialization) ? MimeType.IMOJI_TEXT : MimeType.PLAIN_TEXT, textBuffer.toString().getBytes());
            parts.add(messagePart);
        }

        // create a new message with the parts
        if (forSerialization) {
            // The serialized form is not recorded in lastMessage, so only client-to-client
            // messages affect toSpannable.
            return TempMessage.create(conversation, parts, Utils.getCurrentUser().userId);
        } else {
            MessageUtil.lastMessage = Message.newInstance(conversation, parts);
            return MessageUtil.lastMessage;
        }
    }

    /**
     * Turns a serialized message into messages ready to send, changing internal mime types to
     * their external ones. Each image or video part takes the next item from mediaItems, removing
     * it from the caller's list, and ends the current message. Example: [text, image, text]
     * becomes [text, image-ref] and [text]. Part types without a branch, such as TEMP_UUID, are
     * dropped.
     */
    public static List<Message> splitByMediaItems(Message message, List<MediaItem> mediaItems) {
        List<List<MessagePart>> partLists = new ArrayList<List<MessagePart>>();
        List<MessagePart> partList = new ArrayList<MessagePart>();
        partLists.add(partList);
        for (int i = 0; i < message.getMessageParts().size(); ++i) {
            MessagePart messagePart = message.getMessageParts().get(i);

            // Text, imoji, reference and link payloads are passed through unchanged; only the mime
            // type is swapped.
            if (messagePart.getMimeType().equals(MimeType.IMOJI_TEXT)) {
                partList.add(MessagePart.newInstance(MimeType.PLAIN_TEXT, messagePart.getData()));
            } else if (messagePart.getMimeType().equals(MimeType.IMOJI_IMAGE_INTERNAL)) {
                // Media items must be given in the same order as the image and video parts. A list
                // with fewer items than those parts makes remove(0) throw.
                MediaItem media = mediaItems.remove(0);
                MessagePart part = MessagePart.newInstance(MimeType.IMOJI_IMAGE_REF, Utils.getGson().toJson(media).getBytes());
                partList.add(part);
                partList = new ArrayList<MessagePart>();
                partLists.add(partList);
            } else if (messagePart.getMimeType().equals(MimeType.IMOJI_VIDEO_INTERNAL)) {
                MediaItem media = mediaItems.remove(0);
                MessagePart part = MessagePart.newInstance(MimeType.IMOJI_VIDEO_REF, Utils.getGson().toJson(media).getBytes());
                partList.add(part);
                partList = new ArrayList<MessagePart>();
                partLists.add(partList);
            } else if (messagePart.getMimeType().equals(MimeType.IMOJI_INTERNAL)) {
                MessagePart part = MessagePart.newInstance(MimeType.IMOJI, messagePart.getData());
                partList.add(part);
            } else if (messagePart.getMimeType().equals(MimeType.IMOJI_REF_INTERNAL)) {
                MessagePart part = MessagePart.newInstance(MimeType.IMOJI_REF, messagePart.getData());
                partList.add(part);
            } else if( messagePart.getMimeType().equals( MimeType.IMOJI_LINK_INTERNAL ) ) {
                    MessagePart link = MessagePart.newInstance( MimeType.IMOJI_LINK, messagePart.getData() );
                partList.add( link );
            }
        }

        List<Message> result = new ArrayList<Message>();
        for (List<MessagePart> parts : partLists) {
            // A trailing image or video leaves an empty last list, which is skipped here.
            if (!parts.isEmpty()) {
                result.add(Message.newInstance(message.getConversation(), parts));
            }
        }
        return result;
    }

    /**
     * Regroups the internal parts of a serialized message into one message per image or video,
     * keeping their types. Example: [text, image, text, video] becomes [text, image] and [text,
     * video]. Parts of other types are dropped. A message with no matching parts still yields one
     * message with no content parts.
     */
    public static List<Message> splitForSending(Message message, boolean isTemp) {
        // put the parts into lists in order
        // start a new list after each image or video
        List<List<MessagePart>> partLists = new ArrayList<List<MessagePart>>();
        List<MessagePart> partList = new ArrayList<MessagePart>();
        partLists.add(partList);
        for (int i = 0; i < message.getMessageParts().size(); ++i) {
            MessagePart messagePart = message.getMessageParts().get(i);

            if (messagePart.getMimeType().equals(MimeType.IMOJI_TEXT)) {
                partList.add(messagePart);
            } else if (messagePart.getMimeType().equals(MimeType.IMOJI_INTERNAL)) {
                partList.add(messagePart);
            } else if( messagePart.getMimeType().equals(MimeType.IMOJI_REF_INTERNAL )) {
                partList.add( messagePart );
            } else if( messagePart.getMimeType().equals( MimeType.IMOJI_LINK_INTERNAL) ) {
                partList.add( messagePart );
            } else if (messagePart.getMimeType().equals(MimeType.IMOJI_IMAGE_INTERNAL)) {
                partList.add(messagePart);
                // No new list is started after the final part, so no empty message is produced.
                if (i != message.getMessageParts().size() - 1) {
                    partList = new ArrayList<MessagePart>();
                    partLists.add(partList);
                } // else we're at the end, don't need to add an empty part
            } else if (messagePart.getMimeType().equals(MimeType.IMOJI_VIDEO_INTERNAL)) {
                partList.add(messagePart);

                if (i != message.getMessageParts().size() - 1) {
                    partList = new ArrayList<MessagePart>();
                    partLists.add(partList);
                }  // else we're at the end, don't need to add an empty part
            }
        }

        // stamp uids on the temp messages
        List<Message> result = new ArrayList<Message>();
        for (List<MessagePart> parts : partLists) {
            Message msgToSend;
            if (isTemp) {
                // With isTemp set, every resulting message starts with its own random UUID part.
                parts.add(0, MessagePart.newInstance(MimeType.TEMP_UUID, UUID.randomUUID().toString().getBytes()));
                msgToSend = TempMessage.create(message.getConversation(), parts, Utils.getCurrentUser().userId);
            } else {
                msgToSend = Message.newInstance(message.getConversation(), parts);
            }

            result.add(msgToSend);
        }
        return result;
    }

    /**
     * Marks the imoji in a received part as saved by the user. Every failure, including the
     * missing-row case below, is caught and only printed, so callers never see an exception.
     */
    public static void saveImojiFromMessage(final Context context, MessagePart part) {
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(part.getData());
            String imojiId = readImojiId(is);

            // Matches both the imoji itself and rows whose parent is this id, such as those
            // written by saveImojiInOldFormat.
            List<Imoji> imojis = new Select().from(Imoji.class).where("imoji_id=? OR parent_id=?", imojiId, imojiId).execute();
            if (imojis == null || imojis.isEmpty()) {
                Log.w(tag, "imoji should be saved already!!!");
                throw new IllegalStateException("imoji must be saved");
            } else {
                ImojiGroup downloadsGroup = ImojiGroup.getDownloadGroup();
                for (Imoji imoji : imojis) {
                    // Only rows with no group or an "unspecified" group are moved into the
                    // downloads group, so rows already in another group keep it.
                    if (imoji.imojiGroup == null || "unspecified".equals(imoji.imojiGroup.groupType)) {
                        imoji.imojiGroup = downloadsGroup;
                        imoji.state = "NEW_PENDING_NOTIF";
                        imoji.save();
                        Log.d(tag, "saved to download group: " + imoji.toString());
                    }
                }

                // The toast is posted to the main handler so it shows on the UI thread; the event
                // and the sync service start follow it.
                Utils.getMainHandler().post(new ImojiSavedToast(context));

                Events.ImojiEvent.SavedFromMessage event = new Events.ImojiEvent.SavedFromMessage();
                EventBus.getDefault().post(event);


                Intent intent = new Intent();
                intent.setClass(context, ImojiSyncService.class);
                context.startService(intent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only a non-empty single path component: no '/', '\', NUL, "." or "..".
     */
    private static boolean isSingleFileName(String name) {
        return name != null && name.length() > 0
                && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Linear scan over all spans; composeMessage calls it for every character, so its cost grows
     * with text length times the number of imoji spans.
     */
    private static ImojiImageSpan findSpanAt(Editable input, ImojiImageSpan[] spans, int position) {
        for (int i = 0; i < spans.length; ++i) {
            if (input.getSpanStart(spans[i]) == position) return spans[i];
        }

        return null;
    }

    private static void appendImojiSpan(Context context, SpannableStringBuilder builder, Bitmap imojiImage, String imojiId, MessagePart part) {
        if (imojiImage != null) {
            CenteredImageSpan span = new CenteredImageSpan(imojiImage);
            builder.append(":").setSpan(span, builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            final ImojiDoubleClickSpan dcSpan = new ImojiDoubleClickSpan(imojiId, part);
            builder.setSpan(dcSpan, builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            Log.w(tag, "couldn't extract imoji from payload");
        }
    }

    /**
     * Reads the fixed 36-byte id prefix and leaves the stream just past it, so callers can read
     * the payload that follows. If fewer than 36 bytes remain, the unread bytes stay zero and
     * appear as '\0' characters in the id.
     */
    public static String readImojiId(ByteArrayInputStream stream) {
        byte[] uuid = new byte[36];
        stream.read(uuid, 0, uuid.length);
        return new String(uuid);
    }

    /**
     * Returns one name per participant, in participant order. A stored contact gives the first
     * space-separated word of its display name, for example "first second" gives "first".
     * Otherwise the conversation metadata key imoji_users_<id>_userName is used, and "A friend"
     * when that is absent too.
     */
    public static ArrayList<String> getParticipantNames(Conversation convo) {
        ArrayList<String> list = new ArrayList<String>();

        for (String userId : convo.getParticipants()) {
            ImojiContact contact = new Select()
                    .from(ImojiContact.class)
                    .where("user_id=?", userId)
                    .executeSingle();


            if (contact == null) {
                String name = null;
                if ((name = (String) convo.getMetadata().get(String.format("imoji_users_%s_userName", userId))) != null) {
                    list.add(name);
                } else {
                    list.add("A friend");
                }
            } else {

                List<String> nameSplit = Splitter.on(" ").splitToList((CharSequence) contact.getDisplayName());

                list.add(nameSplit.get(0));
            }
        }

        return list;
    }

    /**
     * Renders a list of messages in the background and stores each result in SpannableCache by
     * message id. The context is dropped once the task finishes.
     */
    public static class WarmUpSpannablesTask extends AsyncTask {
        private Context context;

        @Override
        protected Object doInBackground(Object[] params) {
            return warmUpSpannables((List<Message>[]) params);
        }

        public WarmUpSpannablesTask(Context context) {
            this.context = context;
        }

        /**
         * Only the first list passed to execute is used. All missing images are fetched in one
         * batch before any rendering, so each toSpannable call finds them saved.
         */
        protected Void warmUpSpannables(List<Message>... messages) {
            // Background priority, raised by one step, so warming is less likely to slow down the
            // UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);

            long start = System.currentTimeMillis();

            // cache the image
            List<Message> msgs = messages[0];

            Set<String> imojiIds = new HashSet<String>();
            for (com.calroto.sdk.messaging.Message message : msgs) {
                if( message.getMessageParts() == null ) continue;
                for (MessagePart part : message.getMessageParts()) {
                    if (part.getMimeType().equals(MimeType.IMOJI_REF)) {
                        ByteArrayInputStream stream = new ByteArrayInputStream(part.getData());
                        String imojiId = MessageUtil.readImojiId(stream);

                        if (!ImojiImageService.isMsgImojiSaved(imojiId)) {
                            imojiIds.add(imojiId);
                        }
                    }
                }
            }

            if (!imojiIds.isEmpty()) {
                ImojiImageService.fetchAndSaveImojisWithIds(imojiIds);
            }

            // cache the converted message
            for (com.calroto.sdk.messaging.Message message : msgs) {
                // Cancellation is checked between messages, so an already cached prefix stays in
                // the cache.
                if (isCancelled()) return null;

                String id = message.getId().toString();
                if (MessageFragment.SpannableCache.getInstance().get(id) == null) {
                    Spannable spannable = MessageUtil.toSpannable(context, message);
                    MessageFragment.SpannableCache.getInstance().put(id, spannable);
                }
            }

            Log.d(MessageUtil.tag, "time to cache: " + (System.currentTimeMillis() - start));

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            clearContext((Void) o);
        }

        protected void clearContext(Void v) {
            context = null;
        }
    }

    /**
     * Takes a map from conversation to how many of its most recent messages to render, and fills
     * SpannableCache for them.
     */
    public static class WarmupMessageWithConvoTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return warmUpConversations((Map<Conversation, Integer>[]) params);
        }

        protected Void warmUpConversations(Map<Conversation, Integer>... params) {
            Map<Conversation, Integer> convos = params[0];

            for (Conversation convo : convos.keySet()) {
                List<Message> messages = Utils.getLayerClient().getMessages(convo);
                int rangeEnd = convos.get(convo);
                // Example: 50 messages with a count of 10 gives rangeStart 40, so indices 49 down
                // to 40 are rendered, newest first. A count larger than the list starts at 0.
                int rangeStart = Math.max(messages.size() - rangeEnd, 0);
                for (int i = messages.size() - 1; i >= rangeStart; --i) {
                    if( isCancelled() ) return null;
                    // Messages with no id are skipped because the id is the cache key.
                    if( messages.get( i) == null || messages.get( i).getId() == null ) continue;
                    String id = messages.get(i).getId().toString();
                    if (MessageFragment.SpannableCache.getInstance().get(id) == null) {
                        Spannable spannable = MessageUtil.toSpannable(Utils.getContext(), messages.get(i));
                        MessageFragment.SpannableCache.getInstance().put(id, spannable);
                    }
                }
            }

            return null;
        }
    }

    /**
     * Wraps cacheImojiRefs so toSpannable can run it on the executor.
     */
    static final class CacheImojiRefsTask implements Runnable {
        final Message message;

        CacheImojiRefsTask(Message message) {
            this.message = message;
        }

        @Override
        public void run() {
            MessageUtil.cacheImojiRefs(message);
        }
    }

    /**
     * Shows the "imoji saved" toast. It is posted to the main handler by saveImojiFromMessage.
     */
    static final class ImojiSavedToast implements Runnable {
        final Context context;

        ImojiSavedToast(final Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            Toast.makeText(context, context.getString(R.string.imoji_saved), Toast.LENGTH_SHORT).show();
        }
    }
}
