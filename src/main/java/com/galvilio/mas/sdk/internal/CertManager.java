package com.galvilio.mas.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.factory.BoundSocketFactory;
import com.galvilio.socket.factory.PlainSocketFactory;
import com.galvilio.utilities.ExponentialBackoff;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.UrlParser;
import com.galvilio.utilities.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.UUID;

import javax.net.SocketFactory;

/**
 * The purpose of this class is to fetch SSL certs for registering
 * the device with MAS. It will retry fetching the certs until it succeeds or is stopped.
 */
public abstract class CertManager {
    private static final String TAG = CertManager.class.getName();

    private static final String CA_FILE = "ca.crt";
    private static final String CERT_FILE = "device.crt";
    private static final String KEY_FILE = "device.key";

    private static final String CERTMANAGER_UUID_KEY = "CertManagerUUID";

    private final CertificateFactory certFactory;
    private final String dataDir;

    private final String certUrlHostname;

    private final SocketFactory plainSocketFactory;
    private final SocketFactory mobileSocketFactory;
    private final AndroidNetworkManager androidNetworkManager;

    private final FetchCert fetchCert;
    private final ExponentialBackoff retryBackoff;

    private String caData = null;
    private String certData = null;
    private String keyData = null;
    private boolean hasValidData = false;
    private boolean started = false;

    /**
     * Called after the certs were fetched and saved.
     */
    protected abstract void certFetchSucceeded();

    /**
     * Constructs a new instance and immediately tries to read the certs from disk.
     * If the certs are expired or not yet valid, they are discarded
     * and new certs can be fetched via start()
     *
     * @param appContext The Application Context. Make sure it is the application context
     *                   and not an Activity context to avoid memory leak.
     * @param worker A service worker.
     * @param androidNetworkManager An android network manager.
     * @param certificateUrl The cert url.
     * @param dataDir The directory where the certs are written.
     * @param startingInterval The starting interval for attempting to fetch the certs.
     * @param backoffMultiplier The backoff multiplier.
     * @param maxInterval The max interval.
     */
    public CertManager(final Context appContext, ServiceWorker worker, AndroidNetworkManager androidNetworkManager,
                       String certificateUrl, String dataDir,
                       int startingInterval, double backoffMultiplier, int maxInterval)
            throws IllegalArgumentException, CertificateException {

        this.androidNetworkManager = androidNetworkManager;

        // Fall back to the platform default when the shared plain factory has not been set up.
        plainSocketFactory = PlainSocketFactory.INSTANCE != null ? PlainSocketFactory.INSTANCE : SocketFactory.getDefault();
        // Binding sockets to a network type needs API 21; below that, changeNetworkRoute adds a
        // host route over mobile instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mobileSocketFactory = new BoundSocketFactory(androidNetworkManager, InterfaceType.Mobile);
        } else {
            mobileSocketFactory = null;
        }
        certFactory = CertificateFactory.getInstance("X.509");

        certUrlHostname = new UrlParser(certificateUrl).getHost();

        // Get UUID. If not saved, generate a new one
        SharedPreferences prefs = appContext.getSharedPreferences("com.galvilio_installData", Context.MODE_PRIVATE);
        // An empty value means no UUID was ever stored, or clear() removed it.
        String uuid = prefs.getString(CERTMANAGER_UUID_KEY, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            // The UUID is the id sent in every fetch request, so it must stay the same across
            // restarts until clear() runs.
            prefs.edit().putString(CERTMANAGER_UUID_KEY, uuid).apply();
            Logger.d(TAG, "Generated new UUID: " + uuid);
        } else {
            Logger.d(TAG, "Using saved UUID: " + uuid);
        }

        // Callbacks run on the worker while start/stop run on the caller, so state is only touched
        // under the CertManager lock.
        fetchCert = new FetchCert(worker, certificateUrl, uuid) {
            @Override
            public void fetchCertSucceeded(String ca, String cert, String key) {
                synchronized (CertManager.this) {
                    // A late result after stop() or after a first success is dropped, so the certs
                    // are saved and certFetchSucceeded() fires at most once per start.
                    if (!started || hasValidData) {
                        return;
                    }

                    // Checking both certs before any state changes means a bad response leaves the
                    // manager running and retrying.
                    if (!isCertValid(ca)) {
                        Logger.e(TAG, "Received invalid CA data; cert is expired or not yet valid");
                        return;
                    }

                    if (!isCertValid(cert)) {
                        Logger.e(TAG, "Received invalid cert data; cert is expired or not yet valid");
                        return;
                    }

                    Logger.d(TAG, "FetchCert succeeded");

                    // Stop attempting to fetch
                    CertManager.this.stop();

                    // Save data
                    caData = ca;
                    certData = cert;
                    keyData = key;
                    hasValidData = true;
                    writeToFile();

                    certFetchSucceeded();
                }
            }

            @Override
            public void fetchCertFailed(int httpStatusCode) {
                // Every failure flips the route, so successive attempts alternate between the
                // plain and the mobile path.
                changeNetworkRoute();
            }

            @Override
            public void fetchCertFailed(Exception e) {
                changeNetworkRoute();
            }
        };

        // The timer schedules one fetch per tick while the interval grows by backoffMultiplier up
        // to maxInterval; for example 1000 ms with multiplier 2 and max 8000 gives 1000, 2000,
        // 4000, 8000, 8000 ms.
        retryBackoff = new ExponentialBackoff(worker, startingInterval, backoffMultiplier, maxInterval) {
            @Override
            protected void exponentialCallback(ExponentialBackoff expBackoff) {
                synchronized (CertManager.this) {
                    if (!started || hasValidData) {
                        return;
                    }

                    Logger.d(TAG, "Starting FetchCert; next attempt in " + retryBackoff.getCurrentInterval() + " ms");

                    fetchCert.schedule(0, true);
                }
            }
        };

        // The first attempt always uses the plain factory; changeNetworkRoute compares against
        // this exact instance.
        fetchCert.setSocketFactory(plainSocketFactory);

        // dataDir must be set before readFromFile, which builds every path from it.
        this.dataDir = dataDir;
        readFromFile();
    }

    /**
     * Returns true/false if this instance has valid cert data.
     *
     * @return True if this instance has valid cert data
     */
    public synchronized boolean hasValidData() {
        return hasValidData;
    }

    /**
     * Returns the CA certificate data.
     * This will be NULL unless hasValidData() has returned true.
     *
     * @return The CA certificate data
     */
    public synchronized String getCaData() {
        return caData;
    }

    /**
     * Returns the certificate data.
     * This will be NULL unless hasValidData() has returned true.
     *
     * @return The certificate data
     */
    public synchronized String getCertData() {
        return certData;
    }

    /**
     * Returns the private key data.
     * This will be NULL unless hasValidData() has returned true.
     *
     * @return The private key data
     */
    public synchronized String getKeyData() {
        return keyData;
    }

    /**
     * Starts fetching the certs from MAS.
     * The process will stop once the certs are fetched successfully
     * and saved to disk.
     */
    public synchronized void start() {
        // No-op while already running or once valid certs exist, including certs loaded from disk
        // in the constructor.
        if (started || hasValidData) {
            return;
        }

        Logger.d(TAG, "Started");

        started = true;

        Logger.d(TAG, "Starting FetchCert; next attempt in " + retryBackoff.getCurrentInterval() + " ms");
        // The first attempt runs right away; the retry timer covers the later ones.
        fetchCert.schedule(0, true);
        retryBackoff.start();
    }

    /**
     * Stops fetching the certs from MAS.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }

        Logger.d(TAG, "Stopped");

        started = false;

        retryBackoff.stop();
        // Cancelling the pending fetch keeps a queued run from firing after stop; a response that
        // still arrives is dropped by the started check.
        fetchCert.cancel();
    }

    /**
     * Deletes all cert data from memory and from disk, and removes the saved UUID.
     *
     * @param appContext The Application Context. Make sure it is the application context
     *                   and not an Activity context to avoid memory leak.
     */
    public synchronized void clear(Context appContext) {
        // clear() does not call stop(); if it is running, the next successful fetch fills the data
        // again.
        caData = null;
        certData = null;
        keyData = null;
        hasValidData = false;

        new File(dataDir + "/" + CA_FILE).delete();
        new File(dataDir + "/" + CERT_FILE).delete();
        new File(dataDir + "/" + KEY_FILE).delete();

        // Clear UUID. Next time we try to generate new
        SharedPreferences prefs = appContext.getSharedPreferences("com.galvilio_installData", Context.MODE_PRIVATE);
        // Removing the UUID makes the next CertManager instance generate and send a new id.
        prefs.edit().remove(CERTMANAGER_UUID_KEY).apply();
    }

    /**
     * Writes the cert data to files. Will delete the files if this fails.
     */
    private synchronized void writeToFile() {
        // Files are written in a fixed order; if any write throws, all three are deleted so disk
        // never keeps a partial set.
        try {
            writeToFile(caData, CA_FILE);
            writeToFile(certData, CERT_FILE);
            writeToFile(keyData, KEY_FILE);

            Logger.d(TAG, "Successfully wrote certs to file");
        } catch (Exception e) {
            Logger.e(TAG, "Failed to write certs to file: " + e.getMessage());

            new File(dataDir + "/" + CA_FILE).delete();
            new File(dataDir + "/" + CERT_FILE).delete();
            new File(dataDir + "/" + KEY_FILE).delete();
        }
    }

    /**
     * Reads the cert data from files. Will clear the data if this fails.
     */
    private synchronized void readFromFile() {
        try {
            // A missing file throws here and counts as no valid data.
            caData = readFromFile(CA_FILE);
            certData = readFromFile(CERT_FILE);
            keyData = readFromFile(KEY_FILE);

            // The key file is not validated; only the CA and device cert dates are checked.
            if (!isCertValid(caData)) {
                hasValidData = false;
                Logger.e(TAG, "Read invalid CA data; cert is expired or not yet valid");
            } else if (!isCertValid(certData)) {
                hasValidData = false;
                Logger.e(TAG, "Read invalid cert data; cert is expired or not yet valid");
            } else {
                hasValidData = true;
                Logger.d(TAG, "Successfully read certs from file");
            }

        } catch (Exception e) {
            hasValidData = false;
            Logger.e(TAG, "Failed to read certs from file: " + e.getMessage());
        }

        // All three fields are cleared together so the getters never return part of a set.
        if (!hasValidData) {
            caData = null;
            certData = null;
            keyData = null;
        }
    }

    /**
     * Writes a string to a file.
     */
    private void writeToFile(String data, String file) throws IOException {
        // A null value writes no file and leaves any older file in place.
        if (data != null) {
            FileOutputStream out = new FileOutputStream(dataDir + "/" + file);
            out.write(data.getBytes());
            out.close();
        }
    }

    /**
     * Reads a string from file.
     */
    private String readFromFile(String file) throws IOException {
        FileInputStream in = new FileInputStream(dataDir + "/" + file);
        StringBuilder data = new StringBuilder();
        // Bytes are decoded per chunk with the default charset, so a multi-byte character split
        // across a read could decode wrongly; PEM text is ASCII.
        byte[] buffer = new byte[1024 * 1024];
        int len;
        do {
            len = in.read(buffer);
            if (len > 0) {
                data.append(new String(buffer, 0, len));
            }
        } while (len >= 0);

        in.close();
        return data.toString();
    }

    /**
     * Check if the supplied CA certificate or certificate is expired or isn't yet valid.
     */
    private boolean isCertValid(String pem) {
        String certStart = "-----BEGIN CERTIFICATE-----";

        // The pem string may contain other stuff before the certificate;
        // find the beginning of the certificate to make it parsable
        int start = pem.indexOf(certStart);
        if (start < 0) {
            Logger.e(TAG, "Invalid cert data; couldn't find '" + certStart + "'");
            return false;
        }

        String certString = pem.substring(start);
        ByteArrayInputStream in = new ByteArrayInputStream(certString.getBytes());
        X509Certificate cert;
        Date now = new Date();

        try {
            // Only the first certificate after the marker is parsed; later ones in the string are
            // not checked.
            cert = (X509Certificate) certFactory.generateCertificate(in);
        } catch (CertificateException e) {
            return false;
        }

        // Validity is inclusive at both ends: a cert is accepted at exactly notBefore or notAfter.
        return cert != null && !now.after(cert.getNotAfter()) && !now.before(cert.getNotBefore());
    }

    /**
     * There is a problem with fetching the cert.
     * On Android 5.0 and later, toggle FetchCert between the plain and the mobile socket factory.
     * Otherwise try to route the cert host via mobile.
     */
    private void changeNetworkRoute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Toggling relies on identity with plainSocketFactory; any other factory, including
            // mobileSocketFactory, switches back to plain.
            if (fetchCert.getSocketFactory() == plainSocketFactory) {
                Logger.d(TAG, "Using mobile socket factory for FetchCert");
                fetchCert.setSocketFactory(mobileSocketFactory);
            } else {
                Logger.d(TAG, "Using plain socket factory for FetchCert");
                fetchCert.setSocketFactory(plainSocketFactory);
            }
        } else {
            Logger.d(TAG, "Routing FetchCert over mobile");
            try {
                // The hostname is resolved on each failure, so a DNS failure here ends up in the
                // ignored catch.
                InetAddress host = InetAddress.getByName(certUrlHostname);
                androidNetworkManager.setRouteToHostButTryHarder(host, InterfaceType.Mobile);
            }
            catch (Exception e) {
                // Best effort; failures are ignored
            }
        }
    }

}
