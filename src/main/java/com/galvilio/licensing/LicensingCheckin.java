/*
 * Validates a signed parameter bundle and prepares a repeating checkin with a licensing server.
 * The constructor splits the compact JWS string into its three parts and verifies it against an
 * embedded RSA public key. It then reads the customer ID, key ID, HMAC key and server URL from the
 * JSON payload and builds the checkin JSON from install and device data. It hands that JSON, an
 * HS256 signer and verifier, a header and the URL to a CheckinRunnable. start() schedules that
 * runnable on the ServiceWorker, and checkinSucceeded and checkinFailed reschedule it with a long
 * or short delay; static helpers keep the subscriber ID and environment in SharedPreferences.
 */
package com.galvilio.licensing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.util.Base64URL;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.StringUtils;
import com.galvilio.utilities.logger.Logger;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LicensingCheckin {
    private static final String TAG = LicensingCheckin.class.getName();

    /**
     * Base64 text of an X.509-encoded RSA public key; the constructor decodes it and builds the
     * RSASSAVerifier that must accept the checkin parameters' signature.
     */
    private static final String RESOURCE_VERIFICATION_KEY = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAv+6IKGubp1jd6P" +
            "aHpveGMuih+z1NDhvsHgC6H+0XgbC8tP31lXkkipG4ANUI5Pjn+E05dYGhLzxZQ7h9ItWyCKQOyiB1CxjF0epI6nza8dYQbIM/xPTofUKu5VK" +
            "+siTgi5nSeYFBuhbdQwFnoYUH1PmwqOO+SmWyU2ivQx5DQ5x+ZrnQezxyhjL+Qvobt19x6vtKnjdGMMDo2nrG5fPElQc5375+x/nEVMH3ejmp5" +
            "5JwBvpIoDS29m+UpkbckbLfyV2acgjeyUFvr43LXPC7Z2cGeL+1LRA1nXIOa1hx3IOGmqHAqwP/l4syOLSkMnOJmJ9MzWJcEt9KlsHuVLjWr4" +
            "komZmgUT3UV45iV3nNpRnrhaf1qPvOlGVc0hKu47LbtBDLw+E3hiPIOkwnBEopbbZxS2XUunXvFplq1rdEBDvguhRyuxhU3h8cr3Kb3tG4sbYs" +
            "150t/ab05VF/RFjSPBlBKxfx7ML0LYwUD0htXJ4fXoA8rEuuD3mYGZDeOGmDZBQrbtmJA8aREtYwvdEcpEIRIVaXJhfYkYO0sdQP8WITjf95zi5" +
            "htaALOBb9RzZRVUj8UUbnldEtQtvnGzv9mZnGReu/b9QEWRAfPPWZ9mBhf+O/EKrI2qWKWcTgtYBRkq0lcahs3mWlitWvjtpA0PaGPNHIbxZAI" +
            "IvKWED6ebsCAwEAAQ==";

    private static final String LICENSING_CLASS_NAME = "com.galvilio.licensing.CheckinParams";

    // Loads the named checkin parameters by reflection from the CheckinParams class
    // throws SecurityException if there was an error loading the checkin parameters
    public static String getCheckinParams(String checkinParamsName) {
        try {
            // Looks up a public field by name and passes the class object to Field.get, which
            // ignores the argument for a static field. A missing class or field, a non-String
            // value or an inaccessible field each become a SecurityException with no cause
            // attached, so callers only learn that loading failed.
            final Class licenseClass = Class.forName(LICENSING_CLASS_NAME);
            final Field checkinParams = licenseClass.getField(checkinParamsName);
            final String checkinParamsString = (String) checkinParams.get(licenseClass);
            return checkinParamsString;
        } catch (final ClassNotFoundException | NoSuchFieldException | ClassCastException | IllegalAccessException e) {
            throw new SecurityException("Unable to load checkin params");
        }
    }

    /**
     * HMAC-SHA256 signs each checkin; the library rejects HS256 secrets shorter than 256 bits,
     * hence the 32-byte minimum used for padding in the constructor.
     */
    private static final JWSAlgorithm JWS_ALGORITHM = JWSAlgorithm.HS256;
    private static final int JWS_ALGORITHM_MIN_KEY_LENGTH = 32;

    /**
     * Maximum lengths in characters for fields sent in the checkin; depending on the field, an
     * oversized value either throws or is truncated.
     */
    private static final int OS_FAMILY_MAX_LENGTH = 16;
    private static final String OS_FAMILY = "Android";

    private static final int LICENSING_LIBRARY_VERSION_MAX_LENGTH = 32;
    private static final String LICENSING_LIBRARY_VERSION = "android-1.2";

    private static final int CUSTOMER_ID_MAX_LENGTH = 64;

    private static final int INSTALL_ID_MAX_LENGTH = 64;
    /**
     * Key under which the generated install UUID persists, so each checkin from one install
     * reports the same installId.
     */
    private static final String UUID_SHARED_PREFS_KEY = "galvilioCheckinUUID";

    private static final int DEVICE_MODEL_MAX_LENGTH = 32;

    private static final int PRODUCT_MAX_LENGTH = 32;
    private static final int PRODUCT_VERSION_MAX_LENGTH = 32;

    private static final int SUBSCRIBER_ID_MAX_LENGTH = 64;
    private static final String SUBSCRIBER_ID_SHARED_PREFS_KEY = "galvilioSubscriberID";

    private static final int ENVIRONMENT_MAX_LENGTH = 32;
    private static final String ENVIRONMENT_SHARED_PREFS_KEY = "galvilioEnvironment";

    private static final int CHECKIN_START_DELAY_MINUTES = 5;
    /**
     * Minutes and hours are multiplied in int arithmetic before widening to long: 5 × 60000 =
     * 300000 ms and 20 × 3600000 = 72000000 ms, both within int range.
     */
    private static final long CHECKIN_START_DELAY_MS = CHECKIN_START_DELAY_MINUTES * 60000;
    private static final int CHECKIN_FAILURE_DELAY_MINUTES = 5;
    private static final long CHECKIN_FAILURE_DELAY_MS = CHECKIN_FAILURE_DELAY_MINUTES * 60000;
    private static final int CHECKIN_SUCCESS_DELAY_HOURS = 20;
    private static final long CHECKIN_SUCCESS_DELAY_MS = CHECKIN_SUCCESS_DELAY_HOURS * 3600000;

    static {
        // Checks at class load that the OS family and library version literals fit their limits;
        // 'Android' (7 chars) and 'android-1.2' (11 chars) are within 16 and 32, so neither check
        // throws.
        if ("Android".length() > OS_FAMILY_MAX_LENGTH) {
            throw new IllegalStateException("OS family '" + "Android" + "' is longer than the max length of " + OS_FAMILY_MAX_LENGTH);
        }
        if ("android-1.2".length() > LICENSING_LIBRARY_VERSION_MAX_LENGTH) {
            throw new IllegalStateException(" Licensing library version '" + "android-1.2" + "' is longer than the max length of " + LICENSING_LIBRARY_VERSION_MAX_LENGTH);
        }
    }

    /**
     * Static, so it is shared by every instance in the process: once any instance records a
     * success, hasCheckinSucceeded returns true on all of them.
     */
    private static boolean hasSucceeded = false;

    /* Sets up a checkin with licensing server given checkin parameters
     * Throws InvalidParameterException if licensing server URL is malformed
     * Throws SecurityException if license file verification failed
     * Throws NullPointerException if any parameters are null */
    public LicensingCheckin(String productName, String productVersion, String checkinParams, Context context, ServiceWorker serviceWorker) {

        // productName and productVersion are not part of this check; a null one still throws
        // NullPointerException at its length() call below, before verification starts.
        if (checkinParams == null || context == null || serviceWorker == null) {
            Logger.e(TAG, "Error constructing checkin; Arguments cannot be null");
            throw new NullPointerException();
        }

        // Validate length of product name & product version
        if (productName.length() > PRODUCT_MAX_LENGTH) {
            // Oversized product fields throw here, whereas the device model and install ID are
            // truncated.
            throw new InvalidParameterException("Product name '" + productName + "' is longer than the max length of " + PRODUCT_MAX_LENGTH);
        }

        if (productVersion.length() > PRODUCT_VERSION_MAX_LENGTH) {
            throw new InvalidParameterException("Product version '" + productVersion + "' is longer than the max length of " + PRODUCT_VERSION_MAX_LENGTH);
        }

        // Splits checkin parameters signed object into header, payload and signature base64url objects
        Base64URL resourcePayload;

        // Verify checkin parameters signed object
        try {
            // Split checkin parameters into header, payload and signature
            final String[] params = checkinParams.split("\\.");
            // The compact JWS form is header.payload.signature. Fewer than three dot-separated
            // parts throws ArrayIndexOutOfBoundsException, which is caught below and rethrown as
            // SecurityException; any parts beyond the third are ignored.
            final Base64URL resourceHeader = new Base64URL(params[0]);
            resourcePayload = new Base64URL(params[1]);
            final Base64URL resourceSignature = new Base64URL(params[2]);

            final JWSObject resourceJwsObject =  new JWSObject(resourceHeader, resourcePayload, resourceSignature);

            // Rebuilds the RSA public key from the embedded encoding on every construction.
            final byte[] decodedRSAString = Base64.decode(RESOURCE_VERIFICATION_KEY.getBytes(), Base64.DEFAULT);
            final KeyFactory RSAKeyFact = KeyFactory.getInstance("RSA");
            final X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodedRSAString);
            final RSAPublicKey resourceVerificationKey = (RSAPublicKey) RSAKeyFact.generatePublic(x509KeySpec);
            resourceVerifier = new RSASSAVerifier(resourceVerificationKey);

            // A signature mismatch throws SecurityException, and parse, key and JOSE errors in
            // this block end the same way, so an unverified bundle never yields a runnable.
            if (!resourceJwsObject.verify(resourceVerifier)) {
                Logger.e(TAG, "Resource verification failed");
                throw new SecurityException();
            } else Logger.d(TAG, "Resource verification succeeded");

        } catch (final ParseException | JOSEException | NoSuchAlgorithmException | InvalidKeySpecException |
                ArrayIndexOutOfBoundsException e) {

            Logger.e(TAG, e.toString());
            throw new SecurityException();
        }

        String customerId, keyId, signingKey, url;
        try {
            // Decode checkin parameters
            final JSONObject resourceJson = new JSONObject(resourcePayload.decodeToString());
            customerId = resourceJson.getString("customerId");
            keyId = resourceJson.getString("keyId");
            signingKey = resourceJson.getString("key");
            url = resourceJson.getString("url");
        } catch (final JSONException e) {
            Logger.e(TAG, "Error getting checkin parameters from resource payload; " + e.toString());
            return;
        }

        // An oversized customer ID from the signed payload is fatal rather than truncated.
        if (customerId.length() > CUSTOMER_ID_MAX_LENGTH) {
            throw new IllegalStateException("Customer ID '" + customerId + "' is longer than the max length of " + CUSTOMER_ID_MAX_LENGTH);
        }

        final JSONObject object = new JSONObject();
        JSONObject checkinJson;
        try {
            // org.json put returns the same object, so checkinJson and object are one JSONObject
            // filled in field by field.
            checkinJson = object.put("customerId", customerId);
            // Mode 0 is MODE_PRIVATE; the environment setting uses this same prefs file.
            final SharedPreferences prefs = context.getSharedPreferences("com.galvilio_installData", 0);
            String uuid;

            // The UUID is generated once and reused afterwards; a random UUID string is 36
            // characters, so the 64-character truncation never applies to a freshly generated one.
            if (prefs.contains(UUID_SHARED_PREFS_KEY)) {
                uuid = prefs.getString(UUID_SHARED_PREFS_KEY, "");
            } else {
                uuid = UUID.randomUUID().toString();
                if (uuid.length() > INSTALL_ID_MAX_LENGTH) {
                    Logger.d(TAG, "Install ID '" + uuid + "' longer than max " + INSTALL_ID_MAX_LENGTH);
                    uuid = StringUtils.truncate(uuid, INSTALL_ID_MAX_LENGTH);
                    Logger.d(TAG, "Shortening install ID to " + uuid);
                }
                // apply writes to disk asynchronously, but the new value is already visible to
                // later reads in this process.
                prefs.edit().putString(UUID_SHARED_PREFS_KEY, uuid).apply();
            }

            checkinJson = checkinJson.put("installId", uuid);

            // If manufacturer plus model exceeds 32 characters, it is logged and passed to
            // StringUtils.truncate with that limit instead of being rejected.
            String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
            if (deviceModel.length() > DEVICE_MODEL_MAX_LENGTH) {
                Logger.d(TAG, "Device model '" + deviceModel + "' longer than max " + DEVICE_MODEL_MAX_LENGTH);
                deviceModel = StringUtils.truncate(deviceModel, DEVICE_MODEL_MAX_LENGTH);
                Logger.d(TAG, "Shortening device model to " + deviceModel);
            }

            checkinJson = checkinJson.put("deviceModel", deviceModel);
            checkinJson = checkinJson.put("product", productName);
            checkinJson = checkinJson.put("productVersion", productVersion);
            checkinJson = checkinJson.put("licensingLibraryVersion", LICENSING_LIBRARY_VERSION);
            checkinJson = checkinJson.put("osFamily", OS_FAMILY);

        } catch (final JSONException e) {
            Logger.e(TAG, "Error initializing checkin; Error populating JSON object; " + e.toString());
            return;
        }

        final JWSSigner payloadSigner;
        final JWSVerifier payloadVerifier;

        // Initialize MAC signer & verifier
        try {
            final byte[] paddedSigningKey;
            // getBytes counts bytes, not characters. For example, a 20-byte key becomes 32 bytes,
            // with Arrays.copyOf adding 12 trailing zero bytes, while keys of 32 bytes or more are
            // used unchanged.
            if (signingKey.getBytes().length < JWS_ALGORITHM_MIN_KEY_LENGTH) {
                paddedSigningKey = Arrays.copyOf(signingKey.getBytes(), JWS_ALGORITHM_MIN_KEY_LENGTH);
            } else paddedSigningKey = signingKey.getBytes();

            // Signer and verifier are built from the same padded secret.
            payloadSigner = new MACSigner(paddedSigningKey);
            payloadVerifier = new MACVerifier(paddedSigningKey);

        } catch (final JOSEException e) {
            Logger.e(TAG, "Error initializing checkin; Failed to create MAC signer & verifier; " + e.toString());
            return;
        }

        // Initialize licensing server checkin URL
        URL checkinUrl;
        try {
            // A malformed URL is the one payload problem reported as InvalidParameterException, as
            // the constructor's comment states.
            checkinUrl = new URL(url);
        } catch (final MalformedURLException e) {
            Logger.e(TAG, "Error initializing checkin; Licensing server URL malformed; " + e.toString());
            throw new InvalidParameterException();
        }

        // Set up JWS Header with key ID
        final JWSHeader jwsHeader = new JWSHeader.Builder(JWS_ALGORITHM).keyID(keyId).build();

        // These fields are set only after every earlier step succeeds, so a non-null
        // checkinRunnable marks a fully initialised instance.
        this.serviceWorker = serviceWorker;
        checkinRunnable = new CheckinRunnable(this, checkinJson, context, payloadSigner, payloadVerifier,
                jwsHeader, checkinUrl);

        Logger.d(TAG, "Checkin initialized successfully");
    }

    public void start() {
        // The first checkin runs after the 5-minute start delay (300000 ms).
        if (checkinRunnable == null) {
            Logger.e(TAG, "Can't start checkin; Not successfully initialized");
        } else serviceWorker.schedule(checkinRunnable, CHECKIN_START_DELAY_MS, false);
    }

    public void stop() {
        if (checkinRunnable != null) {
            // Cancels any pending run of the runnable; an instance whose constructor returned
            // early does nothing here.
            serviceWorker.cancel(checkinRunnable, false);
        }
    }

    public static void setSubscriberId(Context context, String subscriberId) {
        Logger.d(TAG, "Setting subscriber ID to " + subscriberId);
        // The subscriber ID lives in its own prefs file, separate from install data; passing null
        // leaves the stored value unchanged.
        setPrefsString(context, "com.galvilio_subscriberID", "Subscriber ID", SUBSCRIBER_ID_SHARED_PREFS_KEY, subscriberId,
                SUBSCRIBER_ID_MAX_LENGTH);
    }

    public static void setEnvironment(Context context, String environment) {
        Logger.d(TAG, "Setting environment to " + environment);
        // Stored in the same prefs file as the install UUID.
        setPrefsString(context, "com.galvilio_installData", "Environment", ENVIRONMENT_SHARED_PREFS_KEY, environment, ENVIRONMENT_MAX_LENGTH);
    }

    private static void setPrefsString(Context context, String prefsFileName, String prefName, String prefKey, String prefValue, int maxLen) {
        // A null value is ignored rather than clearing the key, and an oversized value is
        // truncated to maxLen rather than rejected. commit writes synchronously before returning.
        if (prefValue != null) {
            final SharedPreferences prefs = context.getSharedPreferences(prefsFileName, 0);

            if (prefValue.length() > maxLen) {
                Logger.e(TAG, prefName + " '" + prefValue + "' longer than max " + maxLen);
                prefValue = StringUtils.truncate(prefValue, maxLen);
                Logger.e(TAG, "Shortening " + prefName + " to " + prefValue);
            }

            prefs.edit().putString(prefKey, prefValue).commit();
        }
    }

    protected static String getSubscriberId(Context context) {
        return getPrefsString(context, "com.galvilio_subscriberID", SUBSCRIBER_ID_SHARED_PREFS_KEY);
    }

    protected static String getEnvironment(Context context) {
        return getPrefsString(context, "com.galvilio_installData", ENVIRONMENT_SHARED_PREFS_KEY);
    }

    private static String getPrefsString(Context context, String prefsFileName, String prefKey) {
        // Returns null when the key was never set.
        return context.getSharedPreferences(prefsFileName, 0).getString(prefKey, null);
    }

    private JWSVerifier resourceVerifier;
    private ServiceWorker serviceWorker;
    private CheckinRunnable checkinRunnable;

    public boolean hasCheckinSucceeded() {
        return hasSucceeded;
    }

    protected void checkinSucceeded() {
        // Records success for all instances, then schedules the next checkin 20 hours (72000000
        // ms) later.
        hasSucceeded = true;
        // Schedules next checkin
        serviceWorker.schedule(checkinRunnable, CHECKIN_SUCCESS_DELAY_MS, false);
    }

    protected void checkinFailed() {
        // Retries after 5 minutes (300000 ms) and leaves hasSucceeded unchanged, so an earlier
        // success still counts.
        serviceWorker.schedule(checkinRunnable, CHECKIN_FAILURE_DELAY_MS, false);
    }
}
