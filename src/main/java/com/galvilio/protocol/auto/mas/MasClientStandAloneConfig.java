package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.network.QualityCriteria;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * MAS Client Configuration
 *
 */
public class MasClientStandAloneConfig extends Serializable {
    /**
     * Field ids are wire tags, so changing a value breaks decoding of data written earlier. They
     * are not contiguous, and ids not listed here fall to the default branch of deserializeField.
     */
    public static final int FIELD_ID_DATA_DIR = 2;
    public static final int FIELD_ID_DEFAULT_SCHEDULER = 6;
    public static final int FIELD_ID_TAG_CONFIG = 7;
    public static final int FIELD_ID_SCHEDULER_CONFIG = 8;
    public static final int FIELD_ID_VTUN_SERVER_SOCK_NAME = 11;
    public static final int FIELD_ID_MAS_CTRL_CLIENT_SOCK_NAME = 12;
    public static final int FIELD_ID_MAS_CTRL_SERVER_SOCK_NAME = 13;
    public static final int FIELD_ID_REQUESTED_HOST_ID = 14;
    private String _valDataDir = null;
    private com.galvilio.protocol.auto.mas.Scheduler _valDefaultScheduler = null;

    /** Holds Tag-Scheduler configuration */
    private List<com.galvilio.protocol.auto.mas.MasClientStandAloneConfig.TagConfig> _valTagConfig = null;
    /**
     * A null list and an empty list read the same through countSchedulerConfig and
     * hasSchedulerConfig, so nothing is written for this field either way.
     */
    private List<com.galvilio.protocol.auto.mas.MasClientStandAloneConfig.SchedulerConfig> _valSchedulerConfig = null;
    private String _valVtunServerSockName = null;
    private String _valMasCtrlClientSockName = null;
    private String _valMasCtrlServerSockName = null;
    /**
     * A null value means unset, so no requested host id field is serialized.
     */
    private Short _valRequestedHostId = null;

    /** Scheduler configuration for a traffic tag */
    public static class TagConfig extends Serializable {
        public static final int FIELD_ID_TAG = 1;
        public static final int FIELD_ID_SCHEDULER = 2;
        public static final int FIELD_ID_HIGH_PRIORITY = 3;
        private Integer _valTag = null;
        private com.galvilio.protocol.auto.mas.Scheduler _valScheduler = null;
        private Byte _valHighPriority = null;

        /**
         * Checks whether there is a value of 'tag' set
         *  'tag' is required.
         *  @return true if set, false otherwise
         */
        public boolean hasTag() {
            return _valTag != null;
        }

        /**
         * Gets the value of 'tag'.
         *  'tag' is required.
         *  @return 'tag' field
         */
        public Integer getTag() {
            return _valTag;
        }

        /**
         * Sets the value of 'tag'.
         *  'tag' is required.
         *  @param newValue Value to set
         */
        public void setTag(Integer newValue) {
            _valTag = newValue;
        }

        /**
         * Unsets the 'tag' field.
         *  'tag' is required.
         */
        public void unsetTag() {
            _valTag = null;
        }

        /**
         * Checks whether there is a value of 'scheduler' set
         *  'scheduler' is required.
         *  @return true if set, false otherwise
         */
        public boolean hasScheduler() {
            return _valScheduler != null;
        }

        /**
         * Gets the value of 'scheduler'.
         *  'scheduler' is required.
         *  @return 'scheduler' field
         */
        public com.galvilio.protocol.auto.mas.Scheduler getScheduler() {
            return _valScheduler;
        }

        /**
         * Sets the value of 'scheduler'.
         *  'scheduler' is required.
         *  @param newValue Value to set
         */
        public void setScheduler(com.galvilio.protocol.auto.mas.Scheduler newValue) {
            _valScheduler = newValue;
        }

        /**
         * Unsets the 'scheduler' field.
         *  'scheduler' is required.
         */
        public void unsetScheduler() {
            _valScheduler = null;
        }

        /**
         * Checks whether there is a value of 'high_priority' set
         * @return true if set, false otherwise
         */
        public boolean hasHighPriority() {
            return _valHighPriority != null;
        }

        /**
         * Gets the value of 'high_priority'.
         *  When true, traffic tagged with this tag will be treated with HIGH priority
         *  Default is false.
         *  @return 'high_priority' field
         */
        public Byte getHighPriority() {
            // Reports 0 when the field is unset, but hasHighPriority still returns false, so the
            // default is never serialized.
            return !hasHighPriority() ? ((byte)0) : _valHighPriority;
        }

        /**
         * Sets the value of 'high_priority'.
         *  When true, traffic tagged with this tag will be treated with HIGH priority
         *  @param newValue Value to set
         */
        public void setHighPriority(Byte newValue) {
            _valHighPriority = newValue;
        }

        /**
         * Unsets the 'high_priority' field.
         *  When true, traffic tagged with this tag will be treated with HIGH priority
         */
        public void unsetHighPriority() {
            _valHighPriority = null;
        }

        /** {@inheritDoc} **/
        @Override
        public void clear() {
            _valTag = null;
            _valScheduler = null;
            _valHighPriority = null;
        }

        /** {@inheritDoc} **/
        @Override
        public void validate() throws CodecException {
            // Checks run in field order, so a config missing both required fields fails on the tag
            // first, with the same error code.
            if (!hasTag()) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

            if (!hasScheduler()) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }
        }

        /** {@inheritDoc} **/
        @Override
        public void setupDefines() {
        }

        /** {@inheritDoc} **/
        @Override
        protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
            assert readBuffer != null;
            assert readBuffer.getOffset() >= 0;

            // Each field is handed a buffer whose remaining bytes are exactly this field's
            // payload. Any other size is rejected here, before the switch reads anything.
            if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0
                    || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
                throw new CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
            }

            switch (hdr.fieldId) {
                case FIELD_ID_TAG: {
                    _valTag = Codec.readInteger(hdr, readBuffer);
                    return true;
                }

                case FIELD_ID_SCHEDULER: {
                    // deserializeEnum returns null for a raw value with no matching constant. That
                    // is turned into InvalidData so an unknown scheduler is never stored as unset.
                    _valScheduler = com.galvilio.protocol.auto.mas.Scheduler.deserializeEnum(hdr, readBuffer);
                    if (_valScheduler == null) {
                        throw new CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidData);
                    }
                    return true;
                }

                case FIELD_ID_HIGH_PRIORITY: {
                    _valHighPriority = Codec.readByte(hdr, readBuffer);
                    return true;
                }

                // Returning false tells the caller the field id was not recognised. What the
                // caller does with it is decided in Serializable.
                default: {
                    break;
                }
            }

            return false;
        }

        /** {@inheritDoc} **/
        @Override
        protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
            // Unset fields are skipped, so output from an object that failed validation simply
            // lacks those fields.
            if (hasTag()) {
                Codec.appendField(writeTo, _valTag, FIELD_ID_TAG);
            }

            if (hasScheduler()) {
                _valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
            }

            if (hasHighPriority()) {
                Codec.appendField(writeTo, _valHighPriority, FIELD_ID_HIGH_PRIORITY);
            }
        }
    }

    /**
     * Configuration of MAS scheduler
     *
     */
    public static class SchedulerConfig extends Serializable {
        public static final int FIELD_ID_SCHEDULER = 1;
        public static final int FIELD_ID_LINK_PRIORITIES = 2;
        public static final int FIELD_ID_QUALITY_THRESHOLD = 3;
        private com.galvilio.protocol.auto.mas.Scheduler _valScheduler = null;
        /**
         * A repeated field. Each element travels as its own FIELD_ID_LINK_PRIORITIES field, and
         * the list order is the wire order.
         */
        private List<Byte> _valLinkPriorities = null;
        private QualityCriteria _valQualityThreshold = null;

        /**
         * Checks whether there is a value of 'scheduler' set
         *  'scheduler' is required.
         *  @return true if set, false otherwise
         */
        public boolean hasScheduler() {
            return _valScheduler != null;
        }

        /**
         * Gets the value of 'scheduler'.
         *  'scheduler' is required.
         *  @return 'scheduler' field
         */
        public com.galvilio.protocol.auto.mas.Scheduler getScheduler() {
            return _valScheduler;
        }

        /**
         * Sets the value of 'scheduler'.
         *  'scheduler' is required.
         *  @param newValue Value to set
         */
        public void setScheduler(com.galvilio.protocol.auto.mas.Scheduler newValue) {
            _valScheduler = newValue;
        }

        /**
         * Unsets the 'scheduler' field.
         *  'scheduler' is required.
         */
        public void unsetScheduler() {
            _valScheduler = null;
        }

        /**
         * Checks whether there are entries in 'link_priorities'
         * @return true if set, false otherwise
         */
        public boolean hasLinkPriorities() {
            return countLinkPriorities() > 0;
        }

        /**
         * Gets the value of 'link_priorities'.
         * @return 'link_priorities' field
         */
        public List<Byte> getLinkPriorities() {
            // Creates the list on first access so callers can add to it directly. After this,
            // hasLinkPriorities is still false until an element is added.
            if (_valLinkPriorities == null) {
                _valLinkPriorities = new ArrayList<Byte>();
            }

            return _valLinkPriorities;
        }

        /**
         * Checks how many 'link_priorities' entries are set
         * @return Count of 'link_priorities' entries
         */
        public int countLinkPriorities() {
            return _valLinkPriorities == null ? 0 : _valLinkPriorities.size();
        }

        /**
         * Sets the value of 'link_priorities'.
         *  @param newValue Value to set
         */
        public void setLinkPriorities(List<Byte> newValue) {
            // Stores the caller's list reference itself, so later changes to that list show up
            // here. A null value is allowed and reads as empty.
            _valLinkPriorities = newValue;
        }

        /**
         * Unsets the 'link_priorities' field.
         */
        public void unsetLinkPriorities() {
            // Empties the list but keeps the instance, so a list reference obtained earlier from
            // getLinkPriorities sees the clear.
            if (_valLinkPriorities != null) {
                _valLinkPriorities.clear();
            }
        }

        /**
         * Checks whether there is a value of 'quality_threshold' set
         * @return true if set, false otherwise
         */
        public boolean hasQualityThreshold() {
            return _valQualityThreshold != null;
        }

        /**
         * Gets the value of 'quality_threshold'.
         * @return 'quality_threshold' field
         */
        public QualityCriteria getQualityThreshold() {
            return _valQualityThreshold;
        }

        /**
         * Sets the value of 'quality_threshold'.
         *  @param newValue Value to set
         */
        public void setQualityThreshold(QualityCriteria newValue) {
            _valQualityThreshold = newValue;
        }

        /**
         * Unsets the 'quality_threshold' field.
         */
        public void unsetQualityThreshold() {
            _valQualityThreshold = null;
        }

        /** {@inheritDoc} **/
        @Override
        public void clear() {
            _valScheduler = null;
            if (_valLinkPriorities != null) {
                _valLinkPriorities.clear();
            }

            _valQualityThreshold = null;
        }

        /** {@inheritDoc} **/
        @Override
        public void validate() throws CodecException {
            if (!hasScheduler()) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

            if (hasQualityThreshold()) {
                _valQualityThreshold.validate();
            }
        }

        /** {@inheritDoc} **/
        @Override
        public void setupDefines() {
            if (_valQualityThreshold != null) {
                _valQualityThreshold.setupDefines();
            }
        }

        /** {@inheritDoc} **/
        @Override
        protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
            assert readBuffer != null;
            assert readBuffer.getOffset() >= 0;

            if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0
                    || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
                throw new CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
            }

            switch (hdr.fieldId) {
                case FIELD_ID_SCHEDULER: {
                    _valScheduler = com.galvilio.protocol.auto.mas.Scheduler.deserializeEnum(hdr, readBuffer);
                    if (_valScheduler == null) {
                        throw new CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidData);
                    }
                    return true;
                }

                case FIELD_ID_LINK_PRIORITIES: {
                    // Each occurrence of this field id adds one element at the end of the list, so
                    // repeated fields keep their order.
                    Byte element = Codec.readByte(hdr, readBuffer);
                    if (_valLinkPriorities == null) {
                        _valLinkPriorities = new ArrayList<Byte>();
                    }

                    // Appending at size() is the same as add(element).
                    _valLinkPriorities.add(_valLinkPriorities.size(), element);
                    return true;
                }

                case FIELD_ID_QUALITY_THRESHOLD: {
                    // A nested message must not arrive as a variable-length field. Such a header
                    // is reported as ProtocolError instead of being decoded.
                    if (hdr.isVarLen()) {
                        throw new CodecException(com.galvilio.protocol.auto.ErrorCode.ProtocolError);
                    }

                    QualityCriteria value = new QualityCriteria();
                    // The value is stored even when deserializeData returns false. The returned
                    // flag is passed up unchanged.
                    boolean result = value.deserializeData(readBuffer);
                    _valQualityThreshold = value;
                    return result;
                }

                default: {
                    break;
                }
            }

            return false;
        }

        /** {@inheritDoc} **/
        @Override
        protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
            if (hasScheduler()) {
                _valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
            }

            {
                int count = countLinkPriorities();
                for (int i = 0; i < count; ++i) {
                    // Each element is written separately under the same field id, which is how
                    // deserializeField rebuilds the list.
                    Byte element = _valLinkPriorities.get(i);
                    Codec.appendField(writeTo, element, FIELD_ID_LINK_PRIORITIES);
                }
            }

            if (hasQualityThreshold()) {
                // The nested message is built in a buffer first so appendField can write it as a
                // single field containing those bytes.
                ByteArrayOutputStream fieldOut = new ByteArrayOutputStream();
                _valQualityThreshold.serializeData(fieldOut);
                Codec.appendField(writeTo, fieldOut, FIELD_ID_QUALITY_THRESHOLD);
            }
        }
    }

    /**
     * Checks whether there is a value of 'data_dir' set
     *  'data_dir' is required
     * @return true if set, false otherwise
     */
    public boolean hasDataDir() {
        return _valDataDir != null;
    }

    /**
     * Gets the value of 'data_dir'.
     *  'data_dir' is required
     *  @return 'data_dir' field
     */
    public String getDataDir() {
        return _valDataDir;
    }

    /**
     * Sets the value of 'data_dir'.
     *  'data_dir' is required
     *  @param newValue Value to set
     */
    public void setDataDir(String newValue) {
        _valDataDir = newValue;
    }

    /**
     * Unsets the 'data_dir' field.
     *  'data_dir' is required
     */
    public void unsetDataDir() {
        _valDataDir = null;
    }

    /**
     * Checks whether there is a value of 'default_scheduler' set
     * @return true if set, false otherwise
     */
    public boolean hasDefaultScheduler() {
        return _valDefaultScheduler != null;
    }

    /**
     * Gets the value of 'default_scheduler'.
     *  Default scheduler to use for all traffic
     *  Default is seamless.
     *  @return 'default_scheduler' field
     */
    public com.galvilio.protocol.auto.mas.Scheduler getDefaultScheduler() {
        // Reports Seamless when the field is unset, but the default is not serialized and
        // hasDefaultScheduler still returns false.
        return !hasDefaultScheduler() ? Scheduler.Seamless : _valDefaultScheduler;
    }

    /**
     * Sets the value of 'default_scheduler'.
     *  Default scheduler to use for all traffic
     *  @param newValue Value to set
     */
    public void setDefaultScheduler(com.galvilio.protocol.auto.mas.Scheduler newValue) {
        _valDefaultScheduler = newValue;
    }

    /**
     * Unsets the 'default_scheduler' field.
     *  Default scheduler to use for all traffic
     */
    public void unsetDefaultScheduler() {
        _valDefaultScheduler = null;
    }

    /**
     * Checks whether there are entries in 'tag_config'
     * @return true if set, false otherwise
     */
    public boolean hasTagConfig() {
        return countTagConfig() > 0;
    }

    /**
     * Gets the value of 'tag_config'.
     * @return 'tag_config' field
     */
    public List<com.galvilio.protocol.auto.mas.MasClientStandAloneConfig.TagConfig> getTagConfig() {
        if (_valTagConfig == null) {
            _valTagConfig = new ArrayList<com.galvilio.protocol.auto.mas.MasClientStandAloneConfig.TagConfig>();
        }

        return _valTagConfig;
    }

    /**
     * Checks how many 'tag_config' entries are set
     * @return Count of 'tag_config' entries
     */
    public int countTagConfig() {
        return _valTagConfig == null ? 0 : _valTagConfig.size();
    }

    /**
     * Sets the value of 'tag_config'.
     *  @param newValue Value to set
     */
    public void setTagConfig(List<com.galvilio.protocol.auto.mas.MasClientStandAloneConfig.TagConfig> newValue) {
        // Keeps the caller's list by reference rather than copying it. A null value is treated the
        // same as an empty list.
        _valTagConfig = newValue;
    }

    /**
     * Unsets the 'tag_config' field.
     */
    public void unsetTagConfig() {
        // Clears the existing list in place rather than dropping it, so lists already handed out
        // by getTagConfig become empty too.
        if (_valTagConfig != null) {
            _valTagConfig.clear();
        }
    }

    /**
     * Checks whether there are entries in 'scheduler_config'
     * @return true if set, false otherwise
     */
    public boolean hasSchedulerConfig() {
        return countSchedulerConfig() > 0;
    }

    /**
     * Gets the value of 'scheduler_config'.
     * @return 'scheduler_config' field
     */
    public List<com.galvilio.protocol.auto.mas.MasClientStandAloneConfig.SchedulerConfig> getSchedulerConfig() {
        if (_valSchedulerConfig == null) {
            _valSchedulerConfig = new ArrayList<com.galvilio.protocol.auto.mas.MasClientStandAloneConfig.SchedulerConfig>();
        }

        return _valSchedulerConfig;
    }

    /**
     * Checks how many 'scheduler_config' entries are set
     * @return Count of 'scheduler_config' entries
     */
    public int countSchedulerConfig() {
        return _valSchedulerConfig == null ? 0 : _valSchedulerConfig.size();
    }

    /**
     * Sets the value of 'scheduler_config'.
     *  @param newValue Value to set
     */
    public void setSchedulerConfig(List<com.galvilio.protocol.auto.mas.MasClientStandAloneConfig.SchedulerConfig> newValue) {
        _valSchedulerConfig = newValue;
    }

    /**
     * Unsets the 'scheduler_config' field.
     */
    public void unsetSchedulerConfig() {
        if (_valSchedulerConfig != null) {
            _valSchedulerConfig.clear();
        }
    }

    /**
     * Checks whether there is a value of 'vtun_server_sock_name' set
     *  Name of the vtun server socket, e.g.:
     *  127.0.0.1:45678
     *  /tmp/vtun-client.sock
     *  'vtun_server_sock_name' is required
     * @return true if set, false otherwise
     */
    public boolean hasVtunServerSockName() {
        return _valVtunServerSockName != null;
    }

    /**
     * Gets the value of 'vtun_server_sock_name'.
     *  Name of the vtun server socket, e.g.:
     *  127.0.0.1:45678
     *  /tmp/vtun-client.sock
     *  'vtun_server_sock_name' is required
     *  @return 'vtun_server_sock_name' field
     */
    public String getVtunServerSockName() {
        return _valVtunServerSockName;
    }

    /**
     * Sets the value of 'vtun_server_sock_name'.
     *  Name of the vtun server socket, e.g.:
     *  127.0.0.1:45678
     *  /tmp/vtun-client.sock
     *  'vtun_server_sock_name' is required
     *  @param newValue Value to set
     */
    public void setVtunServerSockName(String newValue) {
        _valVtunServerSockName = newValue;
    }

    /**
     * Unsets the 'vtun_server_sock_name' field.
     *  Name of the vtun server socket, e.g.:
     *  127.0.0.1:45678
     *  /tmp/vtun-client.sock
     *  'vtun_server_sock_name' is required
     */
    public void unsetVtunServerSockName() {
        _valVtunServerSockName = null;
    }

    /**
     * Checks whether there is a value of 'mas_ctrl_client_sock_name' set
     *  Name of the MAS control client socket, e.g.:
     *  127.0.0.1:45678
     *  /tmp/mas_ctrl_client.sock
     * @return true if set, false otherwise
     */
    public boolean hasMasCtrlClientSockName() {
        return _valMasCtrlClientSockName != null;
    }

    /**
     * Gets the value of 'mas_ctrl_client_sock_name'.
     *  Name of the MAS control client socket, e.g.:
     *  127.0.0.1:45678
     *  /tmp/mas_ctrl_client.sock
     *  @return 'mas_ctrl_client_sock_name' field
     */
    public String getMasCtrlClientSockName() {
        return _valMasCtrlClientSockName;
    }

    /**
     * Sets the value of 'mas_ctrl_client_sock_name'.
     *  Name of the MAS control client socket, e.g.:
     *  127.0.0.1:45678
     *  /tmp/mas_ctrl_client.sock
     *  @param newValue Value to set
     */
    public void setMasCtrlClientSockName(String newValue) {
        _valMasCtrlClientSockName = newValue;
    }

    /**
     * Unsets the 'mas_ctrl_client_sock_name' field.
     *  Name of the MAS control client socket, e.g.:
     *  127.0.0.1:45678
     *  /tmp/mas_ctrl_client.sock
     */
    public void unsetMasCtrlClientSockName() {
        _valMasCtrlClientSockName = null;
    }

    /**
     * Checks whether there is a value of 'mas_ctrl_server_sock_name' set
     *  Name of the MAS control server socket
     * @return true if set, false otherwise
     */
    public boolean hasMasCtrlServerSockName() {
        return _valMasCtrlServerSockName != null;
    }

    /**
     * Gets the value of 'mas_ctrl_server_sock_name'.
     *  Name of the MAS control server socket
     *  @return 'mas_ctrl_server_sock_name' field
     */
    public String getMasCtrlServerSockName() {
        return _valMasCtrlServerSockName;
    }

    /**
     * Sets the value of 'mas_ctrl_server_sock_name'.
     *  Name of the MAS control server socket
     *  @param newValue Value to set
     */
    public void setMasCtrlServerSockName(String newValue) {
        _valMasCtrlServerSockName = newValue;
    }

    /**
     * Unsets the 'mas_ctrl_server_sock_name' field.
     *  Name of the MAS control server socket
     */
    public void unsetMasCtrlServerSockName() {
        _valMasCtrlServerSockName = null;
    }

    /**
     * Checks whether there is a value of 'requested_host_id' set
     *  Optional host id to request
     * @return true if set, false otherwise
     */
    public boolean hasRequestedHostId() {
        return _valRequestedHostId != null;
    }

    /**
     * Gets the value of 'requested_host_id'.
     *  Optional host id to request
     *  @return 'requested_host_id' field
     */
    public Short getRequestedHostId() {
        return _valRequestedHostId;
    }

    /**
     * Sets the value of 'requested_host_id'.
     *  Optional host id to request
     *  @param newValue Value to set
     */
    public void setRequestedHostId(Short newValue) {
        _valRequestedHostId = newValue;
    }

    /**
     * Unsets the 'requested_host_id' field.
     *  Optional host id to request
     */
    public void unsetRequestedHostId() {
        _valRequestedHostId = null;
    }

    /** {@inheritDoc} **/
    @Override
    public void clear() {
        _valDataDir = null;
        _valDefaultScheduler = null;
        if (_valTagConfig != null) {
            _valTagConfig.clear();
        }

        if (_valSchedulerConfig != null) {
            _valSchedulerConfig.clear();
        }

        _valVtunServerSockName = null;
        _valMasCtrlClientSockName = null;
        _valMasCtrlServerSockName = null;
        _valRequestedHostId = null;
    }

    /** {@inheritDoc} **/
    @Override
    public void validate() throws CodecException {
        // Only data_dir and vtun_server_sock_name are required at this level. Each nested entry is
        // validated in list order, so the first failing entry's error is the one thrown.
        if (!hasDataDir()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        {
            int count = countTagConfig();
            for (int i = 0; i < count; ++i) {
                TagConfig element = _valTagConfig.get(i);
                element.validate();
            }
        }

        {
            int count = countSchedulerConfig();
            for (int i = 0; i < count; ++i) {
                SchedulerConfig element = _valSchedulerConfig.get(i);
                element.validate();
            }
        }

        // Checked after the nested lists, so an invalid entry is reported before a missing socket
        // name.
        if (!hasVtunServerSockName()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

    }

    /** {@inheritDoc} **/
    @Override
    public void setupDefines() {
        {
            // Null entries can only come from lists supplied through a setter. They are skipped
            // here, but validate and serializeAllFields would dereference them.
            int count = countTagConfig();
            for (int i = 0; i < count; ++i) {
                if (_valTagConfig.get(i) != null) {
                    _valTagConfig.get(i).setupDefines();
                }
            }
        }

        {
            int count = countSchedulerConfig();
            for (int i = 0; i < count; ++i) {
                if (_valSchedulerConfig.get(i) != null) {
                    _valSchedulerConfig.get(i).setupDefines();
                }
            }
        }
    }

    /** {@inheritDoc} **/
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0
                || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            throw new CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_DATA_DIR: {
                _valDataDir = Codec.readString(hdr, readBuffer);
                return true;
            }

            case FIELD_ID_DEFAULT_SCHEDULER: {
                _valDefaultScheduler = com.galvilio.protocol.auto.mas.Scheduler.deserializeEnum(hdr, readBuffer);
                if (_valDefaultScheduler == null) {
                    throw new CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidData);
                }
                return true;
            }

            // Each TagConfig field yields one list entry. Its result flag is passed up as the
            // result of this call.
            case FIELD_ID_TAG_CONFIG: {
                if (hdr.isVarLen()) {
                    throw new CodecException(com.galvilio.protocol.auto.ErrorCode.ProtocolError);
                }

                TagConfig value = new TagConfig();
                boolean result = value.deserializeData(readBuffer);
                if (_valTagConfig == null) {
                    _valTagConfig = new ArrayList<com.galvilio.protocol.auto.mas.MasClientStandAloneConfig.TagConfig>();
                }

                // Appends in arrival order. Duplicate tags are not merged, and every entry is
                // kept.
                _valTagConfig.add(_valTagConfig.size(), value);
                return result;
            }

            case FIELD_ID_SCHEDULER_CONFIG: {
                if (hdr.isVarLen()) {
                    throw new CodecException(com.galvilio.protocol.auto.ErrorCode.ProtocolError);
                }

                SchedulerConfig value = new SchedulerConfig();
                boolean result = value.deserializeData(readBuffer);
                if (_valSchedulerConfig == null) {
                    _valSchedulerConfig = new ArrayList<com.galvilio.protocol.auto.mas.MasClientStandAloneConfig.SchedulerConfig>();
                }

                _valSchedulerConfig.add(_valSchedulerConfig.size(), value);
                return result;
            }

            case FIELD_ID_VTUN_SERVER_SOCK_NAME: {
                _valVtunServerSockName = Codec.readString(hdr, readBuffer);
                return true;
            }

            case FIELD_ID_MAS_CTRL_CLIENT_SOCK_NAME: {
                _valMasCtrlClientSockName = Codec.readString(hdr, readBuffer);
                return true;
            }

            case FIELD_ID_MAS_CTRL_SERVER_SOCK_NAME: {
                _valMasCtrlServerSockName = Codec.readString(hdr, readBuffer);
                return true;
            }

            case FIELD_ID_REQUESTED_HOST_ID: {
                _valRequestedHostId = Codec.readShort(hdr, readBuffer);
                return true;
            }

            default: {
                break;
            }
        }

        return false;
    }

    /** {@inheritDoc} **/
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        if (hasDataDir()) {
            Codec.appendField(writeTo, _valDataDir, FIELD_ID_DATA_DIR);
        }

        if (hasDefaultScheduler()) {
            _valDefaultScheduler.serializeEnum(writeTo, FIELD_ID_DEFAULT_SCHEDULER);
        }

        {
            int count = countTagConfig();
            for (int i = 0; i < count; ++i) {
                TagConfig element = _valTagConfig.get(i);
                // Each entry gets its own buffer and its own FIELD_ID_TAG_CONFIG field, mirroring
                // how deserializeField appends one entry per field.
                ByteArrayOutputStream fieldOut = new ByteArrayOutputStream();
                element.serializeData(fieldOut);
                Codec.appendField(writeTo, fieldOut, FIELD_ID_TAG_CONFIG);
            }
        }

        {
            int count = countSchedulerConfig();
            for (int i = 0; i < count; ++i) {
                SchedulerConfig element = _valSchedulerConfig.get(i);
                ByteArrayOutputStream fieldOut = new ByteArrayOutputStream();
                element.serializeData(fieldOut);
                Codec.appendField(writeTo, fieldOut, FIELD_ID_SCHEDULER_CONFIG);
            }
        }

        if (hasVtunServerSockName()) {
            Codec.appendField(writeTo, _valVtunServerSockName, FIELD_ID_VTUN_SERVER_SOCK_NAME);
        }

        if (hasMasCtrlClientSockName()) {
            Codec.appendField(writeTo, _valMasCtrlClientSockName, FIELD_ID_MAS_CTRL_CLIENT_SOCK_NAME);
        }

        if (hasMasCtrlServerSockName()) {
            Codec.appendField(writeTo, _valMasCtrlServerSockName, FIELD_ID_MAS_CTRL_SERVER_SOCK_NAME);
        }

        if (hasRequestedHostId()) {
            Codec.appendField(writeTo, _valRequestedHostId, FIELD_ID_REQUESTED_HOST_ID);
        }

    }
}
