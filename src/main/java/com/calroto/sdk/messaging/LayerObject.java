package com.calroto.sdk.messaging;

/**
 * Common supertype of the objects a LayerChange can carry: conversations and messages.
 */
public abstract class LayerObject {
}
