/*
 * Extends the generic update with the state of an interface: two required flags packed into the
 * inherited bit storage, an optional list of addresses and a required name. The flags use bit
 * pairs 8/9 and 10/11 of the same storage, so each setter reads the current storage and changes
 * only its own pair. Addresses and name are this class's own fields: deserializeField fills them
 * as their ids arrive and passes every other id to Update, and serializeAllFields writes them
 * after the superclass fields. validate requires the fixed type, both flags and the name, but no
 * address.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class TunnelIfaceStateUpdate extends Update
{
    public static final Integer DEF_TYPE = Integer.valueOf(316);

    // Bit 8 of the bit storage marks the field as set, bit 9 holds its value.
    public boolean hasIsInitialized() {
        return hasBitStorage() && ((getBitStorage() >> 8) & 0x01) == 0x01;
    }

    public Boolean getIsInitialized() {
        // false means either unset or set to false; hasIsInitialized separates the two.
        if(!hasIsInitialized()) return false;
        return (((getBitStorage() >> 9) & 0x01) == 0x01);
    }

    public void setIsInitialized(Boolean newValue) {
        int curVal = 0;

        if (hasBitStorage()) {
            curVal = getBitStorage();
        }

        // Null throws on unboxing. Starting from 0x400 (IsEnabled present, false), true gives
        // 0x700 and leaves bits 10 and 11 as they were.
        if(newValue) {
            setBitStorage(curVal | (1 << 8) | (1 << 9));
        } else {
            setBitStorage((curVal & (~(1 << 9))) | (1 << 8));
        }
    }

    public void unsetIsInitialized() {
        // Clears only bits 8 and 9, so the IsEnabled pair survives.
        if(hasBitStorage()) setBitStorage(getBitStorage() & ~((1 << 8) | (1 << 9)));
    }

    // Bit 10 of the bit storage marks the field as set, bit 11 holds its value.
    public boolean hasIsEnabled() {
        return hasBitStorage() && ((getBitStorage() >> 10) & 0x01) == 0x01;
    }

    public Boolean getIsEnabled() {
        if(!hasIsEnabled()) return false;
        return (((getBitStorage() >> 11) & 0x01) == 0x01);
    }

    public void setIsEnabled(Boolean newValue) {
        int curVal = 0;

        if (hasBitStorage()) {
            curVal = getBitStorage();
        }

        // Null throws on unboxing. From empty storage, true gives 0xC00 (3072) and false gives
        // 0x400 (1024), leaving bits 8 and 9 alone.
        if(newValue) {
            setBitStorage(curVal | (1 << 10) | (1 << 11));
        } else {
            setBitStorage((curVal & (~(1 << 11))) | (1 << 10));
        }
    }

    public void unsetIsEnabled() {
        if(hasBitStorage()) setBitStorage(getBitStorage() & ~((1 << 10) | (1 << 11)));
    }

    public static final int FIELD_ID_ADDRESSES = 11;

    private List<InetAddress> _valAddresses = null;

    public boolean hasAddresses() {
        // An empty list counts as absent, so a list emptied by unsetAddresses or clear reads as
        // not set.
        return countAddresses() > 0;
    }

    public List<InetAddress> getAddresses() {
        // The list is created on first use, so callers can add addresses to the returned list
        // directly and serializeAllFields will write them.
        if(_valAddresses == null) _valAddresses = new ArrayList<>();
        return _valAddresses;
    }

    public int countAddresses() {
        return (_valAddresses == null) ? 0 : _valAddresses.size();
    }

    public void setAddresses(List<InetAddress> newValue) {
        // The given list itself is stored, so later changes to it show here; null makes
        // countAddresses return 0.
        _valAddresses = newValue;
    }

    public void unsetAddresses() {
        // Empties the stored list in place, which also empties a list the caller passed to
        // setAddresses.
        if(_valAddresses != null) _valAddresses.clear();
    }

    public static final int FIELD_ID_NAME = 12;

    private String _valName = null;

    public boolean hasName() {
        return _valName != null;
    }

    public String getName() {
        return _valName;
    }

    public void setName(String newValue) {
        _valName = newValue;
    }

    public void unsetName() {
        _valName = null;
    }

    @Override
    public void clear() {
        super.clear();

        // Addresses are emptied in place rather than dropped, as in unsetAddresses.
        if(_valAddresses != null) _valAddresses.clear();
        _valName = null;
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        if(!hasType() || !DEF_TYPE.equals(getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);
        if(!hasIsInitialized()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
        if(!hasIsEnabled()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
        // Addresses are not checked, so a message without any passes.
        if(!hasName()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert (readBuffer != null);
        assert (readBuffer.getOffset() >= 0);

        // The buffer must end exactly at this field: offset 4 with fieldSize 6 requires size 10.
        if((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) throw new CodecException(ErrorCode.InvalidParameter);

        boolean ret;

        switch(hdr.fieldId)
        {
            case FIELD_ID_ADDRESSES:
                // Each address field holds one address and is appended, so three address fields
                // give a list of three in wire order, after any addresses already held.
                InetAddress tmpVal = Codec.readInetAddress(hdr, readBuffer);
                if(_valAddresses == null) _valAddresses = new ArrayList<>();
                _valAddresses.add(_valAddresses.size(), tmpVal);
                ret = true;
                break;

            case FIELD_ID_NAME:
                // A repeated name field replaces the earlier value.
                _valName = Codec.readString(hdr, readBuffer);
                ret = true;
                break;

            default:
                ret = super.deserializeField(hdr, readBuffer);
            break;
        }

        return ret;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);

        // One field is written per address in list order, matching how deserializeField rebuilds
        // the list.
        int lSize = countAddresses();

        for(int i = 0; i < lSize; i++) {
            InetAddress listElem = _valAddresses.get(i);

            Codec.appendField(writeTo, listElem, FIELD_ID_ADDRESSES);
        }

        // The name goes last and only when set; since validate requires it, a validated message
        // always carries it.
        if(hasName()) Codec.appendField(writeTo, _valName, FIELD_ID_NAME);
    }

    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        if(baseMsg == null) throw new CodecException(ErrorCode.InvalidParameter);
        // The type is checked before the superclass parses, so a mismatched base message is
        // refused without parsing.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public TunnelIfaceStateUpdate generate(Message baseMsg) throws CodecException {
        // A new instance is filled, leaving the receiver untouched.
        TunnelIfaceStateUpdate msg = new TunnelIfaceStateUpdate();
        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
