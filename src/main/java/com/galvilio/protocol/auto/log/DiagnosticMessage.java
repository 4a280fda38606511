package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Message containing information about a diagnostic counter.
 */

public class DiagnosticMessage extends LogMessage {
    // Message type definition
    public final static LogType DEF_TYPE = LogType.DiagnosticMessage;

    // Field IDs definition
    public final static int FIELD_ID_DIAGNOSTIC = 10;

    /** The diagnostic that should be logged (set and not null) */
    private Diagnostic _valDiagnostic = null;

    /**
     * Checks if the The diagnostic that should be logged has been set
     * @return True if the The diagnostic that should be logged has been set (value is not null)
     */
    public boolean hasDiagnostic() {
        return _valDiagnostic != null;
    }

    /**
     * Gives read-only access to the The diagnostic that should be logged.
     * @return The diagnostic that should be logged
     */
    public Diagnostic getDiagnostic() {
        return _valDiagnostic;
    }

    /**
     * Defines the The diagnostic that should be logged
     * @param newValue The new value for the The diagnostic that should be logged
     */
    public void setDiagnostic(Diagnostic newValue) {
        _valDiagnostic = newValue;
    }

    /**
     * Unsets the The diagnostic that should be logged
     */
    public void unsetDiagnostic() {
        this._valDiagnostic = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        super.clear();
        this._valDiagnostic = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws CodecException {
        super.validate();

        if (!this.hasType() || !DEF_TYPE.equals(this.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        // The nested Diagnostic is required. Once it is present, its own required key and
        // timestamp are validated as well.
        if (!this.hasDiagnostic())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);

        if (this.hasDiagnostic())
            _valDiagnostic.validate();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupDefines() {
        super.setupDefines();

        this.setType(DEF_TYPE);

        // The defines of the nested Diagnostic are set up only when one is already attached.
        // Attaching it later leaves its defines untouched.
        if (_valDiagnostic != null)
            _valDiagnostic.setupDefines();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
            (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_DIAGNOSTIC:
            // A nested object must not arrive with a variable-length header. Such a header is
            // treated as a protocol error.
            if (hdr.isVarLen())
                throw new CodecException(ErrorCode.ProtocolError);

            Diagnostic tmpVal = new Diagnostic();
            boolean deserialized = tmpVal.deserializeData(readBuffer);
            // The parsed value is kept even when not all of it could be deserialized
            _valDiagnostic = tmpVal;

            // Returns whether the nested parse succeeded. The partial Diagnostic stays attached
            // either way.
            return deserialized;

        default:
            return super.deserializeField(hdr, readBuffer);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);

        if (this.hasDiagnostic()) {
            // The nested Diagnostic is first serialized into its own buffer, so it can be written
            // as a single field with a known length.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            _valDiagnostic.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_DIAGNOSTIC);
        }
    }

    /**
     * Deserializes (parses) data buffer into this message instance based on an object from one of the base (parent) classes.
     * @param baseMsg Object from one of the base classes, that will be used as a source of data to parse in this message instance.
     * @return The result of the base class deserialization.
     * @throws CodecException If baseMsg is null, if its type does not match this message's type,
     *         or if the base class deserialization fails.
     */
    @Override
    public boolean deserializeFromBase(LogMessage baseMsg) throws CodecException {
        if (baseMsg == null)
           throw new CodecException(ErrorCode.InvalidParameter);

        // The base message's LogType must be DiagnosticMessage, or the conversion is refused.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public DiagnosticMessage generate(LogMessage baseMsg) throws CodecException {
        DiagnosticMessage msg = new DiagnosticMessage();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
