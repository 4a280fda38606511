package com.galvilio.mas.sdk.config;

import android.content.Context;

import com.galvilio.quality.QualityCriteria;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidParameterException;

/**
*
* A Class representing configurations for variety of required and optional
* SDK settings configurable by the developer.
*
*/

public class MasConfig implements Serializable{
    
    /**
     * Both connections must be set together, and only when masServerName is null or empty;
     * validate() rejects any other mix.
     */
    public MasConnection wifiConnection = null;
    public MasConnection mobileConnection = null;
    
    /**
     * This field defines the MAS Server that the Client SDK should
     * connect to.
     */
    public String masServerName = null;
    
    /**
     * This describes the MAS Server connection port reference number
     * that the Client SDK should connect to.
     */
    public int masDefaultPortNumber = 20007;
    
    /**
     * This flag indicates if un-encrypted data transfer is allowed or not.
     * This field cannot be changed after an active connection is established
     * with the MAS server. It can only be changed when a new MasClientService
     * instance is created.
     */
    public boolean preferUnencrypted = false;
    
    /**
     * This is a URL from which the MAS client Cert can be downloaded.
     * This field is mandatory and it must be a valid URL before
     * any connection attempt is made. By default this field is null.
     */
    public String certificateUrl = null;
    
    /**
     * This field defines the list of SSL ciphers for encrypting data
     * traffic. This is an optional field which allows a developer to
     * list the ciphers preferred by him/her from the list of supported
     * ciphers provided by MAS Server. This will depend on the cipher
     * preferences order defined by the MAS server. This field is not
     * applicable for cases where the MAS Server settings do not allow
     * encrypted data transfers.
     */
    public String cipherList = "HIGH:MEDIUM:!kDH:!kEDH:!kECDH:!kEECDH";
    
    /**
     * This field specifies the default scheduler mode for the connection
     * session.  The default value for this field is Seamless.
     */
    public MasSchedulerType defaultScheduler = MasSchedulerType.Seamless;
    
    /**
     * The threshold to use when switching between WiFi and cellular in the
     * Threshold Seamless scheduler, or if masMobileBehaviour = WhenWiFiPoor.
     */
    public QualityCriteria thresholdSeamlessQualityThreshold = new QualityCriteria(QualityCriteria.MatchType.MatchAll, -1, -1, -1, -1, -1, 3.85f, -1);
    
    /**
     * This field is used to specify the timeout in seconds for each TCP connection
     * with the MAS server.
     *
     * The default value for this field is 10 seconds.
     */
    public short connectTimeout = 10;

    /**
     * This field specifies the time, in seconds, that the connection
     * with MAS will be held down before the MAS instance restarts.
     * The default value for this field is 30 seconds.
     * 
     * NOTE: The value of restartDelay must be at least 1 second.
     * No restart will ever be attempted prior to restartDelay seconds.
     */
    public short restartDelay = 30;
    
    /**
     * This field specifies the time that elapses before
     * MAS attempts a connection to the next in priority
     * MAS Server in the MAS Server list.
     * The default value for this field is 40 seconds.
     * 
     * NOTE: The value of nextMasServerDelay must be at least 1 second.
     * No attempts to connect to new IP address will ever be attempted
     * prior to nextMasServerDelay seconds.
     */
    public int nextMasServerDelay = 40;
    
    /**
     * This field specifies the duration in seconds after which a MAS
     * Server failure event is generated if the cause of MAS Server
     * not responding persists for that long.
     */
    public int masServerFailDuration = 300;
    
    /**
     * This value defines a grace period for the MAS connectivity to be in
     * non meshed state after no connectivity is available to MAS server.
     * The unit is seconds.
     * The default value for this field is 60 seconds.
     */
    public int masConnectivityGracePeriod = 60;
    
    /**
     * This parameter represents the behaviour of the mobile interface.
     *
     * The default value is Normal.
     */
    public MasMobileBehaviour masMobileBehaviour = MasMobileBehaviour.Normal;

    /**
     * Validates the given config.
     * @throws InvalidParameterException
     */
    public void validate() throws InvalidParameterException {
        // A missing certificate URL is rejected first, so this message wins even when the server
        // settings are also invalid.
        if (certificateUrl == null) {
            throw new InvalidParameterException("Config is missing certificate URL");
        }

        // An empty masServerName counts as unset, so "" with connections set passes this check.
        if (masServerName != null && !masServerName.isEmpty() && (wifiConnection != null || mobileConnection != null)) {
            throw new InvalidParameterException("Config cannot have both masServer and wifiConnection/mobileConnection set!");
        }

        // With no server name, both wifiConnection and mobileConnection are required; one of them
        // alone still fails here.
        if ((masServerName == null || masServerName.isEmpty()) && (wifiConnection == null || mobileConnection == null)) {
            throw new InvalidParameterException("Config missing valid MAS server configuration");
        }
    }

    /**
     * Saves the config object to the file specified
     * @param context used to open the file.
     * @param fileName file name to save the configuration to.
     */
    public void serializeTo(Context context, String fileName) throws IOException {
        FileOutputStream fos;

        // MODE_PRIVATE replaces any existing file of that name rather than appending to it.
        fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

        ObjectOutputStream os;

        os = new ObjectOutputStream(fos);

        // Writes the whole object graph, including both MasConnection objects and the
        // QualityCriteria, so every one of them must stay Serializable.
        os.writeObject(this);
        // Closing the ObjectOutputStream flushes buffered data to the file and also closes fos, so
        // the later fos.close() only repeats it.
        os.close();

        // If writeObject throws, neither stream is closed here and the exception goes to the
        // caller.
        fos.close();
    }

    /**
     * Returns null instead of throwing when writing fails, so callers have to check the result for
     * null.
     */
    public byte [] serialize() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos;

        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            // Closing before toByteArray() flushes the stream's internal buffer; reading bos
            // before close could give a truncated array.
            oos.close();
        } catch (IOException e) {
            return null;
        }

        return bos.toByteArray();
    }

    /**
     * Creates a MasConfig object from the byte array
     * @param src serialized MasConfig object.
     * @return deserialized MasConfig object.
     */
    public static MasConfig deserialize(byte [] src) {
        // A null src throws NullPointerException here, outside the try, rather than returning
        // null.
        ByteArrayInputStream bis = new ByteArrayInputStream(src);
        ObjectInputStream ois;

        MasConfig mc = null;

        try {
            ois = new ObjectInputStream(bis);
            // A stream holding some other class throws ClassCastException, which is not caught and
            // so reaches the caller.
            mc = (MasConfig) ois.readObject();
            ois.close();
        } catch (IOException e) {
            // Corrupt or truncated bytes give null rather than an exception.
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }

        return mc;
    }

    /**
     * Creates a MasConfig object from the file specified
     * @param context context used to load configuration from file
     * @param fileName file name containing serialized object.
     * @return deserialized MasConfig object.
     */
    public static MasConfig deserializeFrom(Context context, String fileName) throws IOException {
        // Unlike deserialize(), this reports failure by throwing IOException instead of returning
        // null.
        FileInputStream fis;

        fis = context.openFileInput(fileName);

        ObjectInputStream is;

        is = new ObjectInputStream(fis);

        MasConfig mc;

        try {
            // Files are written by serializeTo(), so any change to the class's serialized form can
            // make files saved earlier unreadable here.
            mc = (MasConfig) is.readObject();
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is wrapped so callers only need to handle IOException; the
            // original cause is not kept.
            throw new IOException("Failed to read MasConfig");
        } finally {
            // The finally block runs when reading fails too, so both streams are closed on every
            // path after the ObjectInputStream is created.
            is.close();
            fis.close();
        }

        return mc;
    }

    /**
     * Compares every field that hashCode() uses; a field added later must go into both methods to
     * keep them consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance can equal a MasConfig, unlike MasConnection,
        // which requires the exact same class.
        if (!(o instanceof MasConfig)) return false;

        MasConfig that = (MasConfig) o;

        return masDefaultPortNumber == that.masDefaultPortNumber
                && preferUnencrypted == that.preferUnencrypted
                && connectTimeout == that.connectTimeout
                && restartDelay == that.restartDelay
                && nextMasServerDelay == that.nextMasServerDelay
                && masServerFailDuration == that.masServerFailDuration
                && masConnectivityGracePeriod == that.masConnectivityGracePeriod
                && !(wifiConnection != null ? !wifiConnection.equals(that.wifiConnection) : that.wifiConnection != null)
                && !(mobileConnection != null ? !mobileConnection.equals(that.mobileConnection) : that.mobileConnection != null)
                && !(masServerName != null ? !masServerName.equals(that.masServerName) : that.masServerName != null)
                && !(certificateUrl != null ? !certificateUrl.equals(that.certificateUrl) : that.certificateUrl != null)
                && !(cipherList != null ? !cipherList.equals(that.cipherList) : that.cipherList != null)
                && defaultScheduler == that.defaultScheduler
                && !(thresholdSeamlessQualityThreshold != null ? !thresholdSeamlessQualityThreshold.equals(that.thresholdSeamlessQualityThreshold) : that.thresholdSeamlessQualityThreshold != null)
                && masMobileBehaviour == that.masMobileBehaviour;
    }

    /**
     * A field-by-field 31-multiplier hash where null fields count as 0, so two equal configs
     * always give the same value.
     */
    @Override
    public int hashCode() {
        int result = wifiConnection != null ? wifiConnection.hashCode() : 0;
        result = 31 * result + (mobileConnection != null ? mobileConnection.hashCode() : 0);
        result = 31 * result + (masServerName != null ? masServerName.hashCode() : 0);
        result = 31 * result + masDefaultPortNumber;
        result = 31 * result + (preferUnencrypted ? 1 : 0);
        result = 31 * result + (certificateUrl != null ? certificateUrl.hashCode() : 0);
        result = 31 * result + (cipherList != null ? cipherList.hashCode() : 0);
        result = 31 * result + (defaultScheduler != null ? defaultScheduler.hashCode() : 0);
        result = 31 * result + (thresholdSeamlessQualityThreshold != null ? thresholdSeamlessQualityThreshold.hashCode() : 0);
        result = 31 * result + connectTimeout;
        result = 31 * result + restartDelay;
        result = 31 * result + nextMasServerDelay;
        result = 31 * result + masServerFailDuration;
        result = 31 * result + masConnectivityGracePeriod;
        result = 31 * result + (masMobileBehaviour != null ? masMobileBehaviour.hashCode() : 0);
        return result;
    }
}
