package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Extends QualityMetrics, with counters for each metric
 *
 */
public class CountedQualityMetrics extends QualityMetrics
{
    /**
     * Latency count
     *
     * Field ID: 21
     * Field type: Integer (0)
     */
    public static final int FIELD_ID_LATENCY_COUNT = 21;

    /**
     * Jitter count
     *
     * Field ID: 22
     * Field type: Integer (0)
     */
    public static final int FIELD_ID_JITTER_COUNT = 22;

    /**
     * Active Packet Loss count
     *
     * Field ID: 23
     * Field type: Integer (0)
     */
    public static final int FIELD_ID_ACTIVE_PKT_LOSS_COUNT = 23;

    /**
     * Wi-Fi RSSI count
     *
     * Field ID: 24
     * Field type: Integer (0)
     */
    public static final int FIELD_ID_WIFI_RSSI_COUNT = 24;

    /**
     * Mobile Signal Strength count
     *
     * Field ID: 25
     * Field type: Integer (0)
     */
    public static final int FIELD_ID_MOBILE_SIGNAL_STRENGTH_COUNT = 25;

    /**
     * Mobile Error Rate count
     *
     * Field ID: 26
     * Field type: Integer (0)
     */
    public static final int FIELD_ID_MOBILE_ERROR_RATE_COUNT = 26;

    /**
     * Stored value of LatencyCount field
     */
    private Integer _valLatencyCount = null;

    /**
     * Stored value of JitterCount field
     */
    private Integer _valJitterCount = null;

    /**
     * Stored value of ActivePktLossCount field
     */
    private Integer _valActivePktLossCount = null;

    /**
     * Stored value of WifiRssiCount field
     */
    private Integer _valWifiRssiCount = null;

    /**
     * Stored value of MobileSignalStrengthCount field
     */
    private Integer _valMobileSignalStrengthCount = null;

    /**
     * Stored value of MobileErrorRateCount field
     */
    private Integer _valMobileErrorRateCount = null;

    /**
     * @see CountedQualityMetrics#hasLatencyCount()
     * @see CountedQualityMetrics#getLatencyCount()
     * @see CountedQualityMetrics#setLatencyCount(Integer)
     * @see CountedQualityMetrics#unsetLatencyCount()
     */
    public boolean hasLatencyCount()
    {
        return _valLatencyCount != null;
    }

    /**
     * Latency count
     *
     * Field ID: 21
     * Field type: Integer (0)
     *
     * @return The stored value of Latency count, or null if it hasn't been set yet.
     */
    public Integer getLatencyCount()
    {
        // Unlike the SchedulerLinkStats counters, all count getters in this class return null when
        // the count is unset, never 0.
        return _valLatencyCount;
    }

    /**
     * Sets Latency count
     *
     * Field ID: 21
     * Field type: Integer (0)
     *
     * @param newValue New value for Latency count
     * @see CountedQualityMetrics#hasLatencyCount()
     * @see CountedQualityMetrics#getLatencyCount()
     * @see CountedQualityMetrics#setLatencyCount(Integer)
     * @see CountedQualityMetrics#unsetLatencyCount()
     */
    public void setLatencyCount(Integer newValue)
    {
        // Passing null unsets the count, and it is then left out of serialization.
        _valLatencyCount = newValue;
    }

    /**
     * Unsets the stored value of Latency count
     *
     * Field ID: 21
     *
     * @see CountedQualityMetrics#hasLatencyCount()
     * @see CountedQualityMetrics#getLatencyCount()
     * @see CountedQualityMetrics#setLatencyCount(Integer)
     * @see CountedQualityMetrics#unsetLatencyCount()
     */
    public void unsetLatencyCount()
    {
        _valLatencyCount = null;
    }

    /**
     * @see CountedQualityMetrics#hasJitterCount()
     * @see CountedQualityMetrics#getJitterCount()
     * @see CountedQualityMetrics#setJitterCount(Integer)
     * @see CountedQualityMetrics#unsetJitterCount()
     */
    public boolean hasJitterCount()
    {
        return _valJitterCount != null;
    }

    /**
     * Jitter count
     *
     * Field ID: 22
     * Field type: Integer (0)
     *
     * @return The stored value of Jitter count, or null if it hasn't been set yet.
     */
    public Integer getJitterCount()
    {
        return _valJitterCount;
    }

    /**
     * Sets Jitter count
     *
     * Field ID: 22
     * Field type: Integer (0)
     *
     * @param newValue New value for Jitter count
     * @see CountedQualityMetrics#hasJitterCount()
     * @see CountedQualityMetrics#getJitterCount()
     * @see CountedQualityMetrics#setJitterCount(Integer)
     * @see CountedQualityMetrics#unsetJitterCount()
     */
    public void setJitterCount(Integer newValue)
    {
        _valJitterCount = newValue;
    }

    /**
     * Unsets the stored value of Jitter count
     *
     * Field ID: 22
     *
     * @see CountedQualityMetrics#hasJitterCount()
     * @see CountedQualityMetrics#getJitterCount()
     * @see CountedQualityMetrics#setJitterCount(Integer)
     * @see CountedQualityMetrics#unsetJitterCount()
     */
    public void unsetJitterCount()
    {
        _valJitterCount = null;
    }

    /**
     * @see CountedQualityMetrics#hasActivePktLossCount()
     * @see CountedQualityMetrics#getActivePktLossCount()
     * @see CountedQualityMetrics#setActivePktLossCount(Integer)
     * @see CountedQualityMetrics#unsetActivePktLossCount()
     */
    public boolean hasActivePktLossCount()
    {
        return _valActivePktLossCount != null;
    }

    /**
     * Active Packet Loss count
     *
     * Field ID: 23
     * Field type: Integer (0)
     *
     * @return The stored value of Active Packet Loss count, or null if it hasn't been set yet.
     */
    public Integer getActivePktLossCount()
    {
        return _valActivePktLossCount;
    }

    /**
     * Sets Active Packet Loss count
     *
     * Field ID: 23
     * Field type: Integer (0)
     *
     * @param newValue New value for Active Packet Loss count
     * @see CountedQualityMetrics#hasActivePktLossCount()
     * @see CountedQualityMetrics#getActivePktLossCount()
     * @see CountedQualityMetrics#setActivePktLossCount(Integer)
     * @see CountedQualityMetrics#unsetActivePktLossCount()
     */
    public void setActivePktLossCount(Integer newValue)
    {
        _valActivePktLossCount = newValue;
    }

    /**
     * Unsets the stored value of Active Packet Loss count
     *
     * Field ID: 23
     *
     * @see CountedQualityMetrics#hasActivePktLossCount()
     * @see CountedQualityMetrics#getActivePktLossCount()
     * @see CountedQualityMetrics#setActivePktLossCount(Integer)
     * @see CountedQualityMetrics#unsetActivePktLossCount()
     */
    public void unsetActivePktLossCount()
    {
        _valActivePktLossCount = null;
    }

    /**
     * @see CountedQualityMetrics#hasWifiRssiCount()
     * @see CountedQualityMetrics#getWifiRssiCount()
     * @see CountedQualityMetrics#setWifiRssiCount(Integer)
     * @see CountedQualityMetrics#unsetWifiRssiCount()
     */
    public boolean hasWifiRssiCount()
    {
        return _valWifiRssiCount != null;
    }

    /**
     * Wi-Fi RSSI count
     *
     * Field ID: 24
     * Field type: Integer (0)
     *
     * @return The stored value of Wi-Fi RSSI count, or null if it hasn't been set yet.
     */
    public Integer getWifiRssiCount()
    {
        return _valWifiRssiCount;
    }

    /**
     * Sets Wi-Fi RSSI count
     *
     * Field ID: 24
     * Field type: Integer (0)
     *
     * @param newValue New value for Wi-Fi RSSI count
     * @see CountedQualityMetrics#hasWifiRssiCount()
     * @see CountedQualityMetrics#getWifiRssiCount()
     * @see CountedQualityMetrics#setWifiRssiCount(Integer)
     * @see CountedQualityMetrics#unsetWifiRssiCount()
     */
    public void setWifiRssiCount(Integer newValue)
    {
        _valWifiRssiCount = newValue;
    }

    /**
     * Unsets the stored value of Wi-Fi RSSI count
     *
     * Field ID: 24
     *
     * @see CountedQualityMetrics#hasWifiRssiCount()
     * @see CountedQualityMetrics#getWifiRssiCount()
     * @see CountedQualityMetrics#setWifiRssiCount(Integer)
     * @see CountedQualityMetrics#unsetWifiRssiCount()
     */
    public void unsetWifiRssiCount()
    {
        _valWifiRssiCount = null;
    }

    /**
     * @see CountedQualityMetrics#hasMobileSignalStrengthCount()
     * @see CountedQualityMetrics#getMobileSignalStrengthCount()
     * @see CountedQualityMetrics#setMobileSignalStrengthCount(Integer)
     * @see CountedQualityMetrics#unsetMobileSignalStrengthCount()
     */
    public boolean hasMobileSignalStrengthCount()
    {
        return _valMobileSignalStrengthCount != null;
    }

    /**
     * Mobile Signal Strength count
     *
     * Field ID: 25
     * Field type: Integer (0)
     *
     * @return The stored value of Mobile Signal Strength count, or null if it hasn't been set yet.
     */
    public Integer getMobileSignalStrengthCount()
    {
        return _valMobileSignalStrengthCount;
    }

    /**
     * Sets Mobile Signal Strength count
     *
     * Field ID: 25
     * Field type: Integer (0)
     *
     * @param newValue New value for Mobile Signal Strength count
     * @see CountedQualityMetrics#hasMobileSignalStrengthCount()
     * @see CountedQualityMetrics#getMobileSignalStrengthCount()
     * @see CountedQualityMetrics#setMobileSignalStrengthCount(Integer)
     * @see CountedQualityMetrics#unsetMobileSignalStrengthCount()
     */
    public void setMobileSignalStrengthCount(Integer newValue)
    {
        _valMobileSignalStrengthCount = newValue;
    }

    /**
     * Unsets the stored value of Mobile Signal Strength count
     *
     * Field ID: 25
     *
     * @see CountedQualityMetrics#hasMobileSignalStrengthCount()
     * @see CountedQualityMetrics#getMobileSignalStrengthCount()
     * @see CountedQualityMetrics#setMobileSignalStrengthCount(Integer)
     * @see CountedQualityMetrics#unsetMobileSignalStrengthCount()
     */
    public void unsetMobileSignalStrengthCount()
    {
        _valMobileSignalStrengthCount = null;
    }

    /**
     * @see CountedQualityMetrics#hasMobileErrorRateCount()
     * @see CountedQualityMetrics#getMobileErrorRateCount()
     * @see CountedQualityMetrics#setMobileErrorRateCount(Integer)
     * @see CountedQualityMetrics#unsetMobileErrorRateCount()
     */
    public boolean hasMobileErrorRateCount()
    {
        return _valMobileErrorRateCount != null;
    }

    /**
     * Mobile Error Rate count
     *
     * Field ID: 26
     * Field type: Integer (0)
     *
     * @return The stored value of Mobile Error Rate count, or null if it hasn't been set yet.
     */
    public Integer getMobileErrorRateCount()
    {
        return _valMobileErrorRateCount;
    }

    /**
     * Sets Mobile Error Rate count
     *
     * Field ID: 26
     * Field type: Integer (0)
     *
     * @param newValue New value for Mobile Error Rate count
     * @see CountedQualityMetrics#hasMobileErrorRateCount()
     * @see CountedQualityMetrics#getMobileErrorRateCount()
     * @see CountedQualityMetrics#setMobileErrorRateCount(Integer)
     * @see CountedQualityMetrics#unsetMobileErrorRateCount()
     */
    public void setMobileErrorRateCount(Integer newValue)
    {
        _valMobileErrorRateCount = newValue;
    }

    /**
     * Unsets the stored value of Mobile Error Rate count
     *
     * Field ID: 26
     *
     * @see CountedQualityMetrics#hasMobileErrorRateCount()
     * @see CountedQualityMetrics#getMobileErrorRateCount()
     * @see CountedQualityMetrics#setMobileErrorRateCount(Integer)
     * @see CountedQualityMetrics#unsetMobileErrorRateCount()
     */
    public void unsetMobileErrorRateCount()
    {
        _valMobileErrorRateCount = null;
    }

    @Override
    public void clear()
    {
        // QualityMetrics clears its own metrics first; these six counts are cleared after, so no
        // count survives a clear().
        super.clear();

        _valLatencyCount = null;
        _valJitterCount = null;
        _valActivePktLossCount = null;
        _valWifiRssiCount = null;
        _valMobileSignalStrengthCount = null;
        _valMobileErrorRateCount = null;
    }

    @Override
    public void validate() throws CodecException
    {
        // No count is required, so validation is whatever QualityMetrics requires.
        super.validate();
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
            throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        boolean ret = true;

        // The payload must end exactly at the buffer's end; anything else raises InvalidParameter
        // before the id is looked at.
        if (readBuffer == null ||
            hdr.fieldSize < 0 ||
            readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Ids 21 to 26 are handled here; every other id, including the metric values themselves,
        // goes to QualityMetrics.
        switch(hdr.fieldId) {
        case FIELD_ID_LATENCY_COUNT:
            // A repeated id overwrites the earlier count.
            _valLatencyCount = Codec.readInteger(hdr, readBuffer);
            break;

        case FIELD_ID_JITTER_COUNT:
            _valJitterCount = Codec.readInteger(hdr, readBuffer);
            break;

        case FIELD_ID_ACTIVE_PKT_LOSS_COUNT:
            _valActivePktLossCount = Codec.readInteger(hdr, readBuffer);
            break;

        case FIELD_ID_WIFI_RSSI_COUNT:
            _valWifiRssiCount = Codec.readInteger(hdr, readBuffer);
            break;

        case FIELD_ID_MOBILE_SIGNAL_STRENGTH_COUNT:
            _valMobileSignalStrengthCount = Codec.readInteger(hdr, readBuffer);
            break;

        case FIELD_ID_MOBILE_ERROR_RATE_COUNT:
            _valMobileErrorRateCount = Codec.readInteger(hdr, readBuffer);
            break;

        default:
            ret = super.deserializeField(hdr, readBuffer);
            break;
        }

        return ret;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo)
            throws IOException, CodecException
    {
        // The parent's metrics are written before the counts, and each count is written only when
        // it is set, in id order 21 to 26.
        super.serializeAllFields(writeTo);

        if (hasLatencyCount()) {
            Codec.appendField(writeTo, _valLatencyCount, FIELD_ID_LATENCY_COUNT);
        }

        if (hasJitterCount()) {
            Codec.appendField(writeTo, _valJitterCount, FIELD_ID_JITTER_COUNT);
        }

        if (hasActivePktLossCount()) {
            Codec.appendField(writeTo, _valActivePktLossCount, FIELD_ID_ACTIVE_PKT_LOSS_COUNT);
        }

        if (hasWifiRssiCount()) {
            Codec.appendField(writeTo, _valWifiRssiCount, FIELD_ID_WIFI_RSSI_COUNT);
        }

        if (hasMobileSignalStrengthCount()) {
            Codec.appendField(writeTo, _valMobileSignalStrengthCount, FIELD_ID_MOBILE_SIGNAL_STRENGTH_COUNT);
        }

        if (hasMobileErrorRateCount()) {
            Codec.appendField(writeTo, _valMobileErrorRateCount, FIELD_ID_MOBILE_ERROR_RATE_COUNT);
        }
    }
}
