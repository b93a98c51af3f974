package com.calroto.sdk.messaging;

/**
 * Options for a new conversation. Delivery receipts are on unless turned off.
 */
public class ConversationOptions {

    private boolean deliveryReceipts = true;

    public ConversationOptions deliveryReceipts(boolean deliveryReceipts) {
        this.deliveryReceipts = deliveryReceipts;
        return this;
    }

    public boolean getDeliveryReceipts() {
        return deliveryReceipts;
    }
}
