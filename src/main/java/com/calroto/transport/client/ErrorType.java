package com.calroto.transport.client;

/**
 * How a failed server call may be retried.
 */
public enum ErrorType {
    /** The server refused the call; retrying does not help. */
    UNRECOVERABLE,
    /** The session is not (or no longer) valid; authenticate again, then retry. */
    RETRYABLE_CHALLENGE,
    /** The device credentials need renewing before a retry. */
    RETRYABLE_RECERTIFIABLE,
    /** The server could not be reached or failed; retry later. */
    RETRYABLE_UNKNOWN
}
