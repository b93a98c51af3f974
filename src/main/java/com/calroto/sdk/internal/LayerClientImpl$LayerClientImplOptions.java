/*
 * An empty type that the client keeps and checks for null at construction.
 */
package com.calroto.sdk.internal;

public interface LayerClientImpl$LayerClientImplOptions {
}
