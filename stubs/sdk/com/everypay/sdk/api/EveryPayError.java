// Stand-in for the EveryPay SDK (not the real SDK): an error code with a message.
package com.everypay.sdk.api;

import android.content.Context;

import ee.syrenor.R;

public class EveryPayError {

    /** The code from() gives an error that has none. */
    public static final long CODE_UNKNOWN = 999L;

    private final long code;
    private final String message;

    public EveryPayError(long code, String message) {
        this.code = code;
        this.message = message;
    }

    /** A missing code becomes CODE_UNKNOWN and a missing message the SDK's "unknown error" text. */
    public static EveryPayError from(Context context, Long code, String message) {
        return new EveryPayError(code != null ? code : CODE_UNKNOWN,
                message != null ? message : context.getString(R.string.ep_err_unknown));
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "EveryPayError{code=" + code + ", message='" + message + "'}";
    }
}
