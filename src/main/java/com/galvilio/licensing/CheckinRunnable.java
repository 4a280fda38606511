package com.galvilio.licensing;

import android.content.Context;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.Payload;
import com.galvilio.utilities.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One check-in with the licensing server. Each run adds the current subscriber ID and environment
 * to the check-in JSON, signs it as a JWS and POSTs its compact form to the server on a thread of
 * its own. The reply must be a JWS that the verifier accepts; then the check-in succeeded,
 * otherwise it failed. Exactly one of the two is reported per run.
 */
class CheckinRunnable implements Runnable {
    private static final String TAG = CheckinRunnable.class.getName();

    /**
     * Applied separately to connecting and to each read, so one check-in can wait up to 30 s for
     * each.
     */
    private static final int TIMEOUT_MS = 30000;

    private final LicensingCheckin checkin;
    private final JSONObject checkinJson;
    private final Context context;
    private final JWSSigner signer;
    private final JWSVerifier verifier;
    private final JWSHeader header;
    private final URL url;

    CheckinRunnable(LicensingCheckin checkin, JSONObject checkinJson, Context context, JWSSigner signer,
                    JWSVerifier verifier, JWSHeader header, URL url) {
        this.checkin = checkin;
        this.checkinJson = checkinJson;
        this.context = context;
        this.signer = signer;
        this.verifier = verifier;
        this.header = header;
        this.url = url;
    }

    @Override
    public void run() {
        // run() returns at once. The network I/O, with its timeouts, runs on a thread of its own,
        // so the caller's thread is never blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean succeeded = false;
                try {
                    succeeded = doCheckin();
                } finally {
                    if (succeeded) {
                        checkin.checkinSucceeded();
                    } else {
                        checkin.checkinFailed();
                    }
                }
            }
        }, "LicensingCheckin").start();
    }

    private boolean doCheckin() {
        HttpURLConnection conn = null;
        try {
            // A copy, so the values of this run do not stay in the shared JSON; put() with a null
            // value leaves the key out.
            final JSONObject json = new JSONObject(checkinJson.toString());
            json.put("subscriberId", LicensingCheckin.getSubscriberId(context));
            json.put("environment", LicensingCheckin.getEnvironment(context));

            final JWSObject request = new JWSObject(header, new Payload(json.toString()));
            request.sign(signer);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/jose");

            final OutputStream out = conn.getOutputStream();
            out.write(request.serialize().getBytes("UTF-8"));
            out.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, "Checkin failed; HTTP " + conn.getResponseCode());
                return false;
            }

            final InputStream in = conn.getInputStream();
            final ByteArrayOutputStream reply = new ByteArrayOutputStream();
            final byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream. With a non-empty buffer it never returns 0, so the
            // loop stops only at the end or on an IOException.
            while ((n = in.read(buf)) > 0) {
                reply.write(buf, 0, n);
            }
            in.close();

            // trim drops surrounding whitespace, such as a trailing newline, before the compact
            // form is parsed.
            if (!JWSObject.parse(reply.toString("UTF-8").trim()).verify(verifier)) {
                Logger.e(TAG, "Checkin failed; Reply verification failed");
                return false;
            }

            Logger.d(TAG, "Checkin succeeded");
            return true;
        } catch (final JSONException | JOSEException | IOException | ParseException e) {
            Logger.e(TAG, "Checkin failed; " + e.toString());
            return false;
        } finally {
            // Runs on every path, including the early returns for a bad HTTP status or a bad
            // reply.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
