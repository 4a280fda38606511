package com.galvilio.protocol;

import com.galvilio.protocol.auto.ErrorCode;

/**
 * Thrown by the codec and the generated messages, carrying the protocol error code.
 */
public class CodecException extends Exception
{
    private final ErrorCode errorCode;

    public CodecException(ErrorCode errorCode)
    {
        // The message is the error code's string form, or "null" when the code is null.
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode()
    {
        return errorCode;
    }
}
