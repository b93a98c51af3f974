package com.calroto.sdk.internal.alerters;

/**
 * Told about transport config fetches. The client passes none, so the fetch task only checks for
 * null.
 */
public interface ConfigAlerter {
}
