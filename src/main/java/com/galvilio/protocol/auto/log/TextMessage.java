/*
 * Represents a log record of type TextMessage, built on the LogMessage fields. It has a level, a
 * function name and content, which are required, and an optional error code. deserializeField
 * reads one field per call by wire id and hands unknown ids to LogMessage. serializeAllFields
 * writes the LogMessage fields first, then each set field of this class. setupDefines stamps the
 * type, and validate rejects a wrong or missing type, so a freshly built message needs
 * setupDefines or setType before it validates. generate turns a base LogMessage of the matching
 * type into a TextMessage.
 */
package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class TextMessage extends LogMessage
{
    /**
     * Wire ids for this class's fields. Any id listed here is consumed by this class before
     * LogMessage sees it, because deserializeField only passes other ids up.
     */
    public static final int FIELD_ID_LEVEL = 10;
    public static final int FIELD_ID_FUNC_NAME = 11;
    public static final int FIELD_ID_ERROR_CODE = 12;
    public static final int FIELD_ID_CONTENT = 20;

    /**
     * The type value every TextMessage must carry: setupDefines writes it, and validate and
     * deserializeFromBase both compare against it.
     */
    public static final LogType DEF_TYPE = LogType.TextMessage;

    /**
     * Each field is null while unset. The has methods test that null, and serializeAllFields skips
     * null fields, so unset values never reach the wire.
     */
    private LogLevel _valLevel = null;
    private String _valFuncName = null;
    private ErrorCode _valErrorCode = null;
    private String _valContent = null;

    public boolean hasLevel()
    {
        return (_valLevel != null);
    }

    public LogLevel getLevel()
    {
        return _valLevel;
    }

    public void setLevel(LogLevel newValue)
    {
        _valLevel = newValue;
    }

    public void unsetLevel()
    {
        _valLevel = null;
    }

    public boolean hasFuncName()
    {
        return (_valFuncName != null);
    }

    public String getFuncName()
    {
        return _valFuncName;
    }

    public void setFuncName(String newValue)
    {
        _valFuncName = newValue;
    }

    public void unsetFuncName()
    {
        _valFuncName = null;
    }

    public boolean hasErrorCode()
    {
        return (_valErrorCode != null);
    }

    public ErrorCode getErrorCode()
    {
        return _valErrorCode;
    }

    public void setErrorCode(ErrorCode newValue)
    {
        _valErrorCode = newValue;
    }

    public void unsetErrorCode()
    {
        _valErrorCode = null;
    }

    public boolean hasContent()
    {
        return (_valContent != null);
    }

    public String getContent()
    {
        return _valContent;
    }

    public void setContent(String newValue)
    {
        _valContent = newValue;
    }

    public void unsetContent()
    {
        _valContent = null;
    }

    @Override
    public void clear()
    {
        super.clear();

        _valLevel = null;
        _valFuncName = null;
        _valErrorCode = null;
        _valContent = null;
    }

    @Override
    public void validate() throws CodecException
    {
        // Base checks run first, so a base failure is reported before the type check here.
        super.validate();

        // The type must be set and equal DEF_TYPE, so a message built without setupDefines or
        // setType fails here with DefinedValueMismatch.
        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Level, function name and content are required; the error code is optional and has no
        // check.
        if (!hasLevel())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasFuncName())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasContent())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The buffer passed in must end exactly at this field's end. For example, offset 4 with
        // fieldSize 6 passes only if the size is 10; a size of 12 throws InvalidParameter.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean retVal = true;

        switch (hdr.fieldId)
        {
            case FIELD_ID_LEVEL:
                _valLevel = LogLevel.deserializeEnum(hdr, readBuffer);

                // A null from deserializeEnum means the encoded value matched no LogLevel, which
                // is treated as bad data rather than as an unset field.
                if (_valLevel == null)
                {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                break;
            case FIELD_ID_FUNC_NAME:
                _valFuncName = Codec.readString(hdr, readBuffer);
                break;
            case FIELD_ID_ERROR_CODE:
                _valErrorCode = ErrorCode.deserializeEnum(hdr, readBuffer);

                if (_valErrorCode == null)
                {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                break;
            case FIELD_ID_CONTENT:
                _valContent = Codec.readString(hdr, readBuffer);
                break;
            default:
                // Ids this class does not know go to LogMessage, whose answer becomes the return
                // value.
                retVal = super.deserializeField(hdr, readBuffer);
                break;
        }

        return retVal;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        // Base fields are written before this class's fields, which follow in ascending id order.
        // validate is not called here, so required fields may be missing from the output.
        super.serializeAllFields(writeTo);

        if (hasLevel())
        {
            _valLevel.serializeEnum(writeTo, FIELD_ID_LEVEL);
        }

        if (hasFuncName())
        {
            Codec.appendField(writeTo, _valFuncName, FIELD_ID_FUNC_NAME);
        }

        if (hasErrorCode())
        {
            _valErrorCode.serializeEnum(writeTo, FIELD_ID_ERROR_CODE);
        }

        if (hasContent())
        {
            Codec.appendField(writeTo, _valContent, FIELD_ID_CONTENT);
        }
    }

    /**
     * Deserializes the message from the base LogMessage.
     * The content of this message will be overwritten.
     *
     * @param baseMsg The base LogMessage object with data to deserialize.
     *
     * @return The result of the base deserialization.
     *
     * @throws CodecException If baseMsg is null, is not of the same type as this message, or on other error.
     */
    @Override
    public boolean deserializeFromBase(LogMessage baseMsg) throws CodecException
    {
        if (baseMsg == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The base message must already carry the TextMessage type; a missing or different type is
        // refused before the base deserialization runs.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Generates a typed object from the base LogMessage.
     *
     * @param baseMsg The base LogMessage object with data to deserialize.
     *
     * @return A new TextMessage.
     *
     * @throws CodecException On error.
     */
    @Override
    public TextMessage generate(LogMessage baseMsg) throws CodecException
    {
        // A fresh instance is filled from baseMsg. The boolean from deserializeFromBase is not
        // passed on, so a failure reaches the caller only as a CodecException.
        TextMessage msg = new TextMessage();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
