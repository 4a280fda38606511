package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Request to set up the SSL configuration.
 */
public class SetupSsl extends Request
{
    /**
     * Field IDs 10 to 17 carry file paths, cipher lists and the host ID. IDs 20 to 22 carry inline
     * data. These tags must stay in step with peers.
     */
    public static final int FIELD_ID_KEY_FILE = 10;

    public static final int FIELD_ID_CERT_FILE = 11;

    public static final int FIELD_ID_TRUSTED_CAS_FILE = 12;

    public static final int FIELD_ID_TRUSTED_CAS_DIR = 13;

    public static final int FIELD_ID_ALLOWED_CAS_FILE = 14;

    public static final int FIELD_ID_CIPHER_LIST = 15;

    public static final int FIELD_ID_CIPHER_LIST_TLS = 16;

    public static final int FIELD_ID_HOST_ID = 17;

    public static final int FIELD_ID_KEY_DATA = 20;

    public static final int FIELD_ID_CERT_DATA = 21;

    public static final int FIELD_ID_TRUSTED_CAS_DATA = 22;

    /**
     * Type code of this request, enforced by validate and deserializeFromBase.
     */
    public static final Integer DEF_TYPE = 0xD2;

    /**
     * Every field is optional, and null means unset. validate checks only the type.
     */
    private String _valKeyFile = null;

    private String _valCertFile = null;

    private String _valTrustedCasFile = null;

    private String _valTrustedCasDir = null;

    private String _valAllowedCasFile = null;

    private String _valCipherList = null;

    private String _valCipherListTls = null;

    private Short _valHostId = null;

    private String _valKeyData = null;

    private String _valCertData = null;

    private String _valTrustedCasData = null;

    /**
     * @return True if the key file field is set. False otherwise.
     */
    public boolean hasKeyFile()
    {
        return (_valKeyFile != null);
    }

    /**
     * @return The key file field.
     */
    public String getKeyFile()
    {
        return _valKeyFile;
    }

    /**
     * Sets the key file field.
     * @param newValue The key file new value.
     */
    public void setKeyFile(String newValue)
    {
        _valKeyFile = newValue;
    }

    /**
     * Unsets the key file field.
     */
    public void unsetKeyFile()
    {
        _valKeyFile = null;
    }

    /**
     * @return True if the cert file field is set. False otherwise.
     */
    public boolean hasCertFile()
    {
        return (_valCertFile != null);
    }

    /**
     * @return The cert file field.
     */
    public String getCertFile()
    {
        return _valCertFile;
    }

    /**
     * Sets the cert file field.
     * @param newValue The cert file new value.
     */
    public void setCertFile(String newValue)
    {
        _valCertFile = newValue;
    }

    /**
     * Unsets the cert file field.
     */
    public void unsetCertFile()
    {
        _valCertFile = null;
    }

    /**
     * @return True if the trusted cas file field is set. False otherwise.
     */
    public boolean hasTrustedCasFile()
    {
        return (_valTrustedCasFile != null);
    }

    /**
     * @return The trusted cas file field.
     */
    public String getTrustedCasFile()
    {
        return _valTrustedCasFile;
    }

    /**
     * Sets the trusted cas file field.
     * @param newValue The trusted cas file new value.
     */
    public void setTrustedCasFile(String newValue)
    {
        _valTrustedCasFile = newValue;
    }

    /**
     * Unsets the trusted cas file field.
     */
    public void unsetTrustedCasFile()
    {
        _valTrustedCasFile = null;
    }

    /**
     * @return True if the trusted cas dir field is set. False otherwise.
     */
    public boolean hasTrustedCasDir()
    {
        return (_valTrustedCasDir != null);
    }

    /**
     * @return The trusted cas dir field.
     */
    public String getTrustedCasDir()
    {
        return _valTrustedCasDir;
    }

    /**
     * Sets the trusted cas dir field.
     * @param newValue The trusted cas dir new value.
     */
    public void setTrustedCasDir(String newValue)
    {
        _valTrustedCasDir = newValue;
    }

    /**
     * Unsets the trusted cas dir field.
     */
    public void unsetTrustedCasDir()
    {
        _valTrustedCasDir = null;
    }

    /**
     * @return True if the allowed cas file field is set. False otherwise.
     */
    public boolean hasAllowedCasFile()
    {
        return (_valAllowedCasFile != null);
    }

    /**
     * @return The allowed cas file field.
     */
    public String getAllowedCasFile()
    {
        return _valAllowedCasFile;
    }

    /**
     * Sets the allowed cas file field.
     * @param newValue The allowed cas file new value.
     */
    public void setAllowedCasFile(String newValue)
    {
        _valAllowedCasFile = newValue;
    }

    /**
     * Unsets the allowed cas file field.
     */
    public void unsetAllowedCasFile()
    {
        _valAllowedCasFile = null;
    }

    /**
     * @return True if the cipher list field is set. False otherwise.
     */
    public boolean hasCipherList()
    {
        return (_valCipherList != null);
    }

    /**
     * @return The cipher list field.
     */
    public String getCipherList()
    {
        return _valCipherList;
    }

    /**
     * Sets the cipher list field.
     * @param newValue The cipher list new value.
     */
    public void setCipherList(String newValue)
    {
        _valCipherList = newValue;
    }

    /**
     * Unsets the cipher list field.
     */
    public void unsetCipherList()
    {
        _valCipherList = null;
    }

    /**
     * @return True if the cipher list tls field is set. False otherwise.
     */
    public boolean hasCipherListTls()
    {
        return (_valCipherListTls != null);
    }

    /**
     * @return The cipher list tls field.
     */
    public String getCipherListTls()
    {
        return _valCipherListTls;
    }

    /**
     * Sets the cipher list tls field.
     * @param newValue The cipher list tls new value.
     */
    public void setCipherListTls(String newValue)
    {
        _valCipherListTls = newValue;
    }

    /**
     * Unsets the cipher list tls field.
     */
    public void unsetCipherListTls()
    {
        _valCipherListTls = null;
    }

    /**
     * @return True if the host_id field is set. False otherwise.
     */
    public boolean hasHostId()
    {
        return (_valHostId != null);
    }

    /**
     * @return The host_id field.
     */
    public Short getHostId()
    {
        return _valHostId;
    }

    /**
     * Sets the host_id field.
     * @param newValue The host_id new value.
     */
    public void setHostId(Short newValue)
    {
        _valHostId = newValue;
    }

    /**
     * Unsets the host_id field.
     */
    public void unsetHostId()
    {
        _valHostId = null;
    }

    /**
     * @return True if the key data field is set. False otherwise.
     */
    public boolean hasKeyData()
    {
        return (_valKeyData != null);
    }

    /**
     * @return The key data field.
     */
    public String getKeyData()
    {
        return _valKeyData;
    }

    /**
     * Sets the key data field.
     * @param newValue The key data new value.
     */
    public void setKeyData(String newValue)
    {
        _valKeyData = newValue;
    }

    /**
     * Unsets the key data field.
     */
    public void unsetKeyData()
    {
        _valKeyData = null;
    }

    /**
     * @return True if the cert data field is set. False otherwise.
     */
    public boolean hasCertData()
    {
        return (_valCertData != null);
    }

    /**
     * @return The cert data field.
     */
    public String getCertData()
    {
        return _valCertData;
    }

    /**
     * Sets the cert data field.
     * @param newValue The cert data new value.
     */
    public void setCertData(String newValue)
    {
        _valCertData = newValue;
    }

    /**
     * Unsets the cert data field.
     */
    public void unsetCertData()
    {
        _valCertData = null;
    }

    /**
     * @return True if the trusted cas data field is set. False otherwise.
     */
    public boolean hasTrustedCasData()
    {
        return (_valTrustedCasData != null);
    }

    /**
     * @return The trusted cas data field.
     */
    public String getTrustedCasData()
    {
        return _valTrustedCasData;
    }

    /**
     * Sets the trusted cas data field.
     * @param newValue The trusted cas data new value.
     */
    public void setTrustedCasData(String newValue)
    {
        _valTrustedCasData = newValue;
    }

    /**
     * Unsets the trusted cas data field.
     */
    public void unsetTrustedCasData()
    {
        _valTrustedCasData = null;
    }

    /**
     * Resets the state of the object (it clears all of the fields).
     * This method is automatically called from the parent generate() and deserialize() methods.
     */
    public void clear()
    {
        // Every string field must be reset here. A new field left out would survive into a reused
        // object.
        super.clear();

        _valKeyFile = null;

        _valCertFile = null;

        _valTrustedCasFile = null;

        _valTrustedCasDir = null;

        _valAllowedCasFile = null;

        _valCipherList = null;

        _valCipherListTls = null;

        _valHostId = null;

        _valKeyData = null;

        _valCertData = null;

        _valTrustedCasData = null;
    }

    /**
     * This method goes through all of the fields and validates them against our specification.
     * (i.e. it is possible to deserialize data where fields are corrupted, but not match the spec.)
     * @throws CodecException
     */
    public void validate() throws CodecException
    {
        super.validate();

        // No field is required. A message holding only its type passes validation.
        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // No need to validate sub-messages because they are always deserialized when they are parsed.
        // Fields that are set are already valid.
    }

    /**
     * Sets all of the fields defined by the message definition (fields with default values).
     * This method is called automatically when the generate() method is called.
     */
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    /**
     * Deserialize a single field (next field is already loaded when this method is called).
     * @param hdr The header of the field that was loaded.
     * @param readBuffer The array with the data. The next field already has its header removed.
     * @return False if the field with this field ID is not defined for the parent header.
     * @throws CodecException (ErrorCode.ProtocolError) When field is malformed, but the data is being skipped;
     *                        (ErrorCode.InvalidParameter) if params are wrong; (ErrorCode.RequiredFieldNotSet) when
     *                        a required field is missing; (ErrorCode.DefinedValueMismatch) when a defined field has a wrong value.
     */
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        boolean result = true;

        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The field payload must end exactly at the buffer end. Offset plus size must equal the
        // buffer size.
        if ((readBuffer == null)
            || (hdr.fieldSize < 0)
            || (readBuffer.getOffset() < 0)
            || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId)
        {
            case FIELD_ID_KEY_FILE:
                // The string fields are read the same way. A repeated ID overwrites the earlier
                // value, so the last one wins.
                _valKeyFile = Codec.readString(hdr, readBuffer);
                break;

            case FIELD_ID_CERT_FILE:
                _valCertFile = Codec.readString(hdr, readBuffer);
                break;

            case FIELD_ID_TRUSTED_CAS_FILE:
                _valTrustedCasFile = Codec.readString(hdr, readBuffer);
                break;

            case FIELD_ID_TRUSTED_CAS_DIR:
                _valTrustedCasDir = Codec.readString(hdr, readBuffer);
                break;

            case FIELD_ID_ALLOWED_CAS_FILE:
                _valAllowedCasFile = Codec.readString(hdr, readBuffer);
                break;

            case FIELD_ID_CIPHER_LIST:
                _valCipherList = Codec.readString(hdr, readBuffer);
                break;

            case FIELD_ID_CIPHER_LIST_TLS:
                _valCipherListTls = Codec.readString(hdr, readBuffer);
                break;

            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, readBuffer);
                break;

            case FIELD_ID_KEY_DATA:
                _valKeyData = Codec.readString(hdr, readBuffer);
                break;

            case FIELD_ID_CERT_DATA:
                _valCertData = Codec.readString(hdr, readBuffer);
                break;

            case FIELD_ID_TRUSTED_CAS_DATA:
                _valTrustedCasData = Codec.readString(hdr, readBuffer);
                break;

            default:
                // Unknown IDs go to the parent. Its false result reports an unrecognized field to
                // the caller.
                result = super.deserializeField(hdr, readBuffer);
        }

        return result;
    }

    /**
     * Serializes all of the fields to a stream, without encapsulation header.
     * @param writeTo The stream where the data should be written (at the current buffer offset).
     *     This stream should be ready to write data - i.e. its buffer should be able to store
     *     the specified number of bytes.
     */
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);

        // Fields are written in ID order, and each only when set. Nothing is written for an unset
        // field.
        if (hasKeyFile())
        {
            Codec.appendField(writeTo, _valKeyFile, FIELD_ID_KEY_FILE);
        }

        if (hasCertFile())
        {
            Codec.appendField(writeTo, _valCertFile, FIELD_ID_CERT_FILE);
        }

        if (hasTrustedCasFile())
        {
            Codec.appendField(writeTo, _valTrustedCasFile, FIELD_ID_TRUSTED_CAS_FILE);
        }

        if (hasTrustedCasDir())
        {
            Codec.appendField(writeTo, _valTrustedCasDir, FIELD_ID_TRUSTED_CAS_DIR);
        }

        if (hasAllowedCasFile())
        {
            Codec.appendField(writeTo, _valAllowedCasFile, FIELD_ID_ALLOWED_CAS_FILE);
        }

        if (hasCipherList())
        {
            Codec.appendField(writeTo, _valCipherList, FIELD_ID_CIPHER_LIST);
        }

        if (hasCipherListTls())
        {
            Codec.appendField(writeTo, _valCipherListTls, FIELD_ID_CIPHER_LIST_TLS);
        }

        if (hasHostId())
        {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasKeyData())
        {
            Codec.appendField(writeTo, _valKeyData, FIELD_ID_KEY_DATA);
        }

        if (hasCertData())
        {
            Codec.appendField(writeTo, _valCertData, FIELD_ID_CERT_DATA);
        }

        if (hasTrustedCasData())
        {
            Codec.appendField(writeTo, _valTrustedCasData, FIELD_ID_TRUSTED_CAS_DATA);
        }
    }

    /**
     * Deserializes data from a base message ("Downcast").
     * Note: the base message has to have already deserialized its message header (which includes header fields).
     * @param baseMsg The message that should be "downcasted" to this message.
     * @return false If an unrecognized optional field was found.
     * @throws CodecException (ErrorCode.ProtocolError) When message is malformed, but the data is being skipped;
     *     (ErrorCode.InvalidParameter) if params are wrong; (ErrorCode.RequiredFieldNotSet) when
     *     a required field is missing; (ErrorCode.InvalidData) when one of the data field values was invalid;
     *     (ErrorCode.DefinedValueMismatch) when a defined field has a wrong value -
     *     note that when this method is called, the data is probably corrupted, not from an incompatible sender.
     */
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if (baseMsg == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The type is checked before any parsing, so a mismatch fails early with
        // DefinedValueMismatch.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates a SetupSsl message object from a base message ("Downcast").
     * Note: the base message has to have already deserialized its message header (which includes header fields).
     * @param baseMsg The message that should be "downcasted" to this message.
     * @throws CodecException (ErrorCode.ProtocolError) When message is malformed, but the data is being skipped;
     *     (ErrorCode.InvalidParameter) if params are wrong; (ErrorCode.RequiredFieldNotSet) when
     *     a required field is missing; (ErrorCode.InvalidData) when one of the data field values was invalid;
     *     (ErrorCode.DefinedValueMismatch) when a defined field has a wrong value -
     *     note that when this method is called, the data is probably corrupted, not from an incompatible sender.
     */
    public SetupSsl generate(Message baseMsg) throws CodecException
    {
        SetupSsl msg = new SetupSsl();

        // The boolean from deserializeFromBase is dropped. The message is returned even if an
        // unknown optional field was met.
        msg.deserializeFromBase(baseMsg);

        return msg;
    }

}
