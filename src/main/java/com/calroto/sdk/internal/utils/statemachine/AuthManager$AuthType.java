package com.calroto.sdk.internal.utils.statemachine;

/**
 * How a session came about: NEW when a challenge was just answered.
 */
public enum AuthManager$AuthType {
    NEW
}
