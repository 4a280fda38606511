package com.galnonix.BAdemo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the demo app under Robolectric and plays the part of the page's cordova.js: it hands
 * each action on the command line, with its JSON args, to the NativeInterface plugin through
 * Cordova's bridge, as cordova.exec does, and prints every callback result and every piece of
 * JavaScript the plugin sends to the page.
 *
 * Arguments: ACTION ARGS [ACTION ARGS ...], e.g. startTest '["download","127.0.0.1:8080","native",2]'.
 * "wait MS" keeps collecting what the plugin sends for MS milliseconds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    private static final String PLUGIN = "com.galvilio.bandwidthAggregation.NativeInterface";

    public static void main(String[] args)
    {
        // The test below runs in Robolectric's sandbox; system properties reach it.
        System.setProperty("start.args", String.join("\u0000", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
        {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception
    {
        String[] args = System.getProperty("start.args", "").split("\u0000");

        try
        {
            Class.forName(PLUGIN);
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("NativeInterface plugin unavailable: " + PLUGIN + " is not built");
            return;
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        System.out.println("loaded " + page.getLastLoadedUrl());
        page.performSuccessfulPageLoadClientCallbacks();

        // cordova.js's handshake: a prompt "gap_init:0" (polling bridge mode) answers the bridge secret.
        JsPromptResult prompt = new JsPromptResult(r -> { });
        page.getWebChromeClient().onJsPrompt(webView, page.getLastLoadedUrl(), "", "gap_init:0", prompt);
        int secret = Integer.parseInt(prompt.getStringResult());
        ExposedJsApi bridge = (ExposedJsApi) page.getJavascriptInterface("_cordovaNative");

        for (int i = 0; i + 1 < args.length; i += 2)
        {
            if ("wait".equals(args[i]))
            {
                poll(bridge, secret, Long.parseLong(args[i + 1]));
                continue;
            }
            System.out.println("> " + args[i] + " " + args[i + 1]);
            print(bridge.exec(secret, "NativeInterface", args[i], "NativeInterface" + (i / 2 + 1), args[i + 1]));
            poll(bridge, secret, 200);
        }
    }

    /** Runs the main looper and prints what the plugin sends, for ms milliseconds. */
    private static void poll(ExposedJsApi bridge, int secret, long ms) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            print(bridge.retrieveJsMessages(secret, false));
            Thread.sleep(20);
        }
        while (System.currentTimeMillis() < end);
    }

    /**
     * Prints the bridge's messages: each is "LENGTH MESSAGE", and a message is "J" + JavaScript,
     * or S (success) / F (failure), keepCallback, status, callback id and the encoded result.
     */
    private static void print(String messages)
    {
        int pos = 0;
        while (messages != null && pos < messages.length() && messages.charAt(pos) != '*')
        {
            int space = messages.indexOf(' ', pos);
            int end = space + 1 + Integer.parseInt(messages.substring(pos, space));
            String message = messages.substring(space + 1, end);
            pos = end;

            if (message.charAt(0) == 'J')
            {
                System.out.println("javascript: " + message.substring(1));
                continue;
            }
            String[] parts = message.split(" ", 3);
            String result = parts[2];
            if (result.startsWith("s"))
            {
                result = JSONObject.quote(result.substring(1));
            }
            else if (result.equals("N"))
            {
                result = "null";
            }
            else if (result.startsWith("n"))
            {
                result = result.substring(1);
            }
            System.out.println(parts[1] + (parts[0].charAt(0) == 'S' ? " success: " : " error: ") + result);
        }
    }
}
