/*
 * Holds one interface's settings as optional boxed fields, each tagged with a numeric field id,
 * and converts them to and from a field-tagged binary form through Codec. A null field means
 * unset: the has-methods test for null, serializeAllFields writes only set fields, and
 * deserializeField fills one field per incoming header, so decoding a message is a sequence of
 * deserializeField calls. The connection methods are nested ConnectionMethod messages kept in a
 * list that is created on demand. The proxy and no-route flags are packed into one integer bit
 * storage field. validate requires the interface type and recurses into every connection method.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.network.InterfaceType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of an interface.
 * It holds:
 *   - Interface type (see InterfaceType), which is required
 *   - A list of connection methods (see ConnectionMethod)
 *   - Connection timeout
 *   - Method list restart delay
 *   - Default route interface name
 *   - Bit flags: "is proxy" and "no route needed"
 *   - Address to bind to
 *   - Assigned network id
 */
public class IfaceConfig extends Serializable
{
    /**
     * Interface type (see InterfaceType)
     */
    public static final int FIELD_ID_IFACE_TYPE = 1;

    /**
     * A list of connection methods (see ConnectionMethod)
     */
    public static final int FIELD_ID_CON_METHODS = 2;

    /**
     * Connection timeout.
     */
    public static final int FIELD_ID_CON_TIMEOUT = 4;

    /**
     * Delay between restarts of the method list.
     */
    public static final int FIELD_ID_METHOD_LIST_RESTART_DELAY = 5;

    /**
     * Name of the default route interface.
     */
    public static final int FIELD_ID_DEFAULT_ROUTE_IFACE_NAME = 6;

    /**
     * It's a common storage point for all the binary/bit flags that the interface needs.
     * The specific flags are setup in getter/setter methods
     */
    public static final int FIELD_ID_BIT_STORAGE = 7;

    /**
     * Optional address to bind to.
     */
    public static final int FIELD_ID_BIND_TO_ADDR = 8;

    /**
     * Network id assigned to this interface.
     */
    public static final int FIELD_ID_ASSIGN_NETWORK_ID = 9;

    /**
     * Boxed types are used so that null can stand for a field that is absent from the encoded
     * form.
     */
    private InterfaceType _valIfaceType;
    /**
     * Null until first needed; getConMethods and deserializeField create it on demand, and
     * countConMethods treats null as empty.
     */
    private List<ConnectionMethod> _valConMethods;
    private Short _valConTimeout;
    private Short _valMethodListRestartDelay;
    private String _valDefaultRouteIfaceName;
    /**
     * Packed flags: bit 0 is the proxy flag and bit 1 the no-route flag. The setters change only
     * their own bit, and the whole integer is written out, so any other bits are kept as decoded.
     */
    private Integer _valBitStorage;
    private InetAddress _valBindToAddr;
    private Integer _valAssignNetworkId;

    public boolean hasIfaceType()
    {
        return _valIfaceType != null;
    }

    public InterfaceType getIfaceType()
    {
        return _valIfaceType;
    }

    public void setIfaceType(InterfaceType newValue)
    {
        _valIfaceType = newValue;
    }

    public void unsetIfaceType()
    {
        _valIfaceType = null;
    }

    /**
     * True only for a non-empty list, so a list emptied by unsetConMethods or clear counts as
     * absent.
     */
    public boolean hasConMethods()
    {
        return countConMethods() > 0;
    }

    /**
     * Creates the list on first call so callers can add methods to the returned list directly;
     * those additions are what serializeAllFields later writes.
     */
    public List<ConnectionMethod> getConMethods()
    {
        if (_valConMethods == null) _valConMethods = new ArrayList<ConnectionMethod>();

        return _valConMethods;
    }

    public int countConMethods()
    {
        return _valConMethods == null ? 0 : _valConMethods.size();
    }

    /**
     * Stores the given list itself; null is allowed and counts as zero methods.
     */
    public void setConMethods(List<ConnectionMethod> newValue)
    {
        _valConMethods = newValue;
    }

    /**
     * Empties the existing list rather than dropping it, so a list reference held by a caller is
     * emptied too.
     */
    public void unsetConMethods()
    {
        if (_valConMethods != null) _valConMethods.clear();
    }

	public boolean hasConTimeout() {
		return _valConTimeout != null;
	}

	public Short getConTimeout() {
		return _valConTimeout;
	}

	public void setConTimeout(Short newValue) {
		_valConTimeout = newValue;
	}

	public void unsetConTimeout() {
		_valConTimeout = null;
	}

    public boolean hasMethodListRestartDelay()
    {
        return _valMethodListRestartDelay != null;
    }

    public Short getMethodListRestartDelay()
    {
        return _valMethodListRestartDelay;
    }

    public void setMethodListRestartDelay(Short newValue)
    {
        _valMethodListRestartDelay = newValue;
    }

    public void unsetMethodListRestartDelay()
    {
        _valMethodListRestartDelay = null;
    }

    public boolean hasDefaultRouteIfaceName()
    {
        return _valDefaultRouteIfaceName != null;
    }

    public String getDefaultRouteIfaceName()
    {
        return _valDefaultRouteIfaceName;
    }

    public void setDefaultRouteIfaceName(String newValue)
    {
        _valDefaultRouteIfaceName = newValue;
    }

    public void unsetDefaultRouteIfaceName()
    {
        _valDefaultRouteIfaceName = null;
    }

    public boolean hasBitStorage()
    {
        return _valBitStorage != null;
    }

    public Integer getBitStorage()
    {
        return _valBitStorage;
    }

    /**
     * Protected, so code outside the package and subclasses changes the packed flags only through
     * setIsProxy and setNoRouteNeeded.
     */
    protected void setBitStorage(Integer newValue)
    {
        _valBitStorage = newValue;
    }

    protected void unsetBitStorage()
    {
        _valBitStorage = null;
    }

    /**
     * Whether an address to bind to is set.
     */
    public boolean hasBindToAddr()
    {
        return _valBindToAddr != null;
    }

    /**
     * Address to bind to (null if not set).
     */
    public InetAddress getBindToAddr()
    {
        return _valBindToAddr;
    }

    /**
     * Sets the address to bind to.
     * @param newValue The address; can be null.
     */
    public void setBindToAddr(InetAddress newValue)
    {
        _valBindToAddr = newValue;
    }

    /**
     * Removes the bindToAddr field.
     */
    public void unsetBindToAddr()
    {
        _valBindToAddr = null;
    }

    public boolean hasAssignNetworkId()
    {
        return _valAssignNetworkId != null;
    }

    public Integer getAssignNetworkId()
    {
        return _valAssignNetworkId;
    }

    public void setAssignNetworkId(Integer newValue)
    {
        _valAssignNetworkId = newValue;
    }

    public void unsetAssignNetworkId()
    {
        _valAssignNetworkId = null;
    }

    /**
     * Bit in the bit storage marking the interface as proxied.
     */
    private static final int IS_PROXY_BIT_ON  = 1 <<  0;

    /**
     * Reports whether any bit storage is present, so this and hasNoRouteNeeded both become true
     * once either flag has been set or field 7 has been decoded.
     */
    public boolean hasIsProxy()
    {
        return hasBitStorage();
    }

    public Boolean getIsProxy()
    {
        // Masks bit 0: storage 3 gives true and storage 2 gives false; with no storage the answer
        // is false rather than null.
        return hasIsProxy() ? Boolean.valueOf((getBitStorage() & IS_PROXY_BIT_ON) == IS_PROXY_BIT_ON) : Boolean.valueOf(false);
    }

    public void setIsProxy(Boolean newValue)
    {
        // Starts from 0 when no storage exists, so even setIsProxy(false) creates storage with
        // value 0, which is then serialized. newValue is unboxed and must not be null.
        int current = hasBitStorage() ? getBitStorage() : 0;

        if (newValue)
        {
            // if newValue is TRUE, then turn on the bit
            setBitStorage(current | IS_PROXY_BIT_ON);
        }
        else
        {
            // if newValue is FALSE, then turn off the bit
            setBitStorage(current & (~IS_PROXY_BIT_ON));
        }
    }

    /**
     * Bit in the bit storage marking that no route is needed for this interface.
     */
    private static final int NO_ROUTE_NEEDED_BIT_ON  = 1 <<  1;

    public boolean hasNoRouteNeeded()
    {
        return hasBitStorage();
    }

    public Boolean getNoRouteNeeded()
    {
        // Shifts before masking, since >> binds tighter than &: storage 2 gives (2 >> 1) & 1 = 1,
        // true; storage 1 gives 0, false.
        return hasNoRouteNeeded() ? Boolean.valueOf((getBitStorage() >> 1 & 1) == 1) : Boolean.valueOf(false);
    }

    public void setNoRouteNeeded(Boolean newValue)
    {
        // Same pattern as setIsProxy on bit 1: from no storage, true yields 0 | 2 = 2. newValue
        // must not be null.
        int current = hasBitStorage() ? getBitStorage() : 0;

        if (newValue)
        {
            // if newValue is TRUE, then turn on the bit
            setBitStorage(current | NO_ROUTE_NEEDED_BIT_ON);
        }
        else
        {
            // if newValue is FALSE, then turn off the bit
            setBitStorage(current & (~NO_ROUTE_NEEDED_BIT_ON));
        }
    }

    @Override
    public void clear()
    {
        _valIfaceType           = null;
        // Keeps the list instance and empties it, matching unsetConMethods.
        if (_valConMethods != null) _valConMethods.clear();
        _valConTimeout          = null;
        _valMethodListRestartDelay = null;
        _valDefaultRouteIfaceName = null;
        _valBitStorage          = null;
        _valBindToAddr          = null;
        _valAssignNetworkId     = null;
    }

    @Override
    public void validate()throws CodecException
    {
        // The interface type is the only required field; every connection method must also pass
        // its own validate.
        if (!hasIfaceType()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        int n = countConMethods();
        for (int i = 0; i < n; i++) {
            ConnectionMethod v = _valConMethods.get(i);
            v.validate();
        }
    }

    @Override
    public void setupDefines()
    {
        int n = countConMethods();
        for (int i = 0; i < n; i++) {
            // Passes setupDefines down to each non-null connection method.
            if (_valConMethods.get(i) != null) _valConMethods.get(i).setupDefines();
        }
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        boolean valid = true;
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);
        // The buffer must hold exactly this field's payload: size minus offset must equal
        // hdr.fieldSize, e.g. offset 4 and size 12 for an 8-byte field. Otherwise InvalidParameter
        // is thrown.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset()< 0
                || readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        switch (hdr.fieldId) {
        case IfaceConfig.FIELD_ID_IFACE_TYPE: {
            this._valIfaceType = InterfaceType.deserializeEnum(hdr, readBuffer);
            // A null result from InterfaceType.deserializeEnum is rejected as InvalidData instead
            // of leaving the field unset.
            if (this._valIfaceType == null) throw new CodecException(ErrorCode.InvalidData);
            break;
        }
        case IfaceConfig.FIELD_ID_CON_METHODS: {
            // A nested message must come with a fixed-length header. The ConnectionMethod is
            // decoded from the bounded payload and appended, so each repeated field 2 adds one
            // entry in arrival order. The nested result becomes this method's return value, but
            // the entry is added either way.
            if (hdr.isVarLen()) throw new CodecException(ErrorCode.ProtocolError);
            ConnectionMethod conMethod = new ConnectionMethod();
            valid = conMethod.deserializeData(readBuffer);
            if (this._valConMethods == null) {
                this._valConMethods = new ArrayList<ConnectionMethod>();
            }
            this._valConMethods.add(this._valConMethods.size(), conMethod);
            break;
        }
        case IfaceConfig.FIELD_ID_CON_TIMEOUT: {
            this._valConTimeout = Codec.readShort(hdr, readBuffer);
            break;
        }
        case IfaceConfig.FIELD_ID_METHOD_LIST_RESTART_DELAY: {
            this._valMethodListRestartDelay = Codec.readShort(hdr, readBuffer);
            break;
        }
        case IfaceConfig.FIELD_ID_DEFAULT_ROUTE_IFACE_NAME: {
            this._valDefaultRouteIfaceName = Codec.readString(hdr, readBuffer);
            break;
        }
        case IfaceConfig.FIELD_ID_BIT_STORAGE: {
            this._valBitStorage = Codec.readInteger(hdr, readBuffer);
            break;
        }
        case IfaceConfig.FIELD_ID_BIND_TO_ADDR: {
            this._valBindToAddr = Codec.readInetAddress(hdr, readBuffer);
            break;
        }
        case IfaceConfig.FIELD_ID_ASSIGN_NETWORK_ID: {
            this._valAssignNetworkId = Codec.readInteger(hdr, readBuffer);
            break;
        }
        // Unknown field ids are reported by returning false, which lets a subclass such as
        // IfaceExtConfig handle its own ids before delegating here.
        default:
            valid = false;
            break;
        }
        return valid;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        // Fields are written in ascending id order; unset fields are omitted entirely, so the
        // decoder leaves them null.
        if (hasIfaceType()) {
            _valIfaceType.serializeEnum(writeTo, IfaceConfig.FIELD_ID_IFACE_TYPE);
        }
        int n = countConMethods();
        for (int i = 0; i < n; i++) {
            ConnectionMethod v = _valConMethods.get(i);
            // Each method is encoded into its own buffer and appended as a separate field 2, the
            // form deserializeField reads back one entry at a time.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            v.serializeData(buffer);
            Codec.appendField(writeTo, buffer, IfaceConfig.FIELD_ID_CON_METHODS);
        }
        if (hasConTimeout()) {
            Codec.appendField(writeTo, this._valConTimeout, IfaceConfig.FIELD_ID_CON_TIMEOUT);
        }
        if (hasMethodListRestartDelay()) {
            Codec.appendField(writeTo, this._valMethodListRestartDelay, IfaceConfig.FIELD_ID_METHOD_LIST_RESTART_DELAY);
        }
        if (hasDefaultRouteIfaceName()) {
            Codec.appendField(writeTo, this._valDefaultRouteIfaceName, IfaceConfig.FIELD_ID_DEFAULT_ROUTE_IFACE_NAME);
        }
        if (hasBitStorage()) {
            Codec.appendField(writeTo, this._valBitStorage, IfaceConfig.FIELD_ID_BIT_STORAGE);
        }
        if (hasBindToAddr()) {
            Codec.appendField(writeTo, this._valBindToAddr, IfaceConfig.FIELD_ID_BIND_TO_ADDR);
        }
        if (hasAssignNetworkId()) {
            Codec.appendField(writeTo, this._valAssignNetworkId, IfaceConfig.FIELD_ID_ASSIGN_NETWORK_ID);
        }
    }
}
