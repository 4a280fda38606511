package com.galvilio.protocol.ctrl;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;

/**
 * Receives the control messages of one type: those that the prototype's generate() accepts.
 */
public abstract class ProtocolMessageHandler<T extends Message>
{
    private final T prototype;

    public ProtocolMessageHandler(T prototype)
    {
        this.prototype = prototype;
    }

    protected abstract void receivedMessage(T message);

    /**
     * Passes the message to receivedMessage() if it is of this handler's type; a message of another
     * type (DefinedValueMismatch) is skipped.
     */
    @SuppressWarnings("unchecked")
    void offer(Message base) throws CodecException
    {
        T message;
        try {
            // receivedMessage() gets generate()'s result, never the prototype itself.
            message = (T) prototype.generate(base);
        } catch (CodecException e) {
            if (e.getErrorCode() == ErrorCode.DefinedValueMismatch) {
                return;
            }
            // Any other codec error goes to the caller, which logs it and moves on to the next
            // handler.
            throw e;
        }
        receivedMessage(message);
    }
}
