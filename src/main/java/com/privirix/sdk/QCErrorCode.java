package com.privirix.sdk;

/** Results of the SDK's flows; a handler receives one as its ordinal. */
public enum QCErrorCode {
    SUCCESS,
    /** The game server gave no answer. */
    NETWORK_ERROR,
    /** The game server refused the request or gave an answer that could not be read. */
    SYSTEM_ERROR
}
