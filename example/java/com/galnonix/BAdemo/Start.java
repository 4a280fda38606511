package com.galnonix.BAdemo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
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

import java.util.ArrayList;
import java.util.List;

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

    private ExposedJsApi bridge;
    private int secret;
    private int calls = 0;

    @Test
    public void run() throws Exception
    {
        String[] args = System.getProperty("start.args", "").split("\u0000");
        Start page = open();

        for (int i = 0; i + 1 < args.length; i += 2)
        {
            if ("wait".equals(args[i]))
            {
                page.poll(Long.parseLong(args[i + 1])).forEach(System.out::println);
                continue;
            }
            System.out.println("> " + args[i] + " " + args[i + 1]);
            page.exec(args[i], args[i + 1]).forEach(System.out::println);
            page.poll(200).forEach(System.out::println);
        }
    }

    /** Starts MainActivity and joins its page's bridge as cordova.js does; the tests use it too. */
    public static Start open() throws Exception
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MasService stops at the licence check in onCreate, so on a device its process dies before
        // a bind connects. Robolectric would connect every bind with a null binder instead.
        shadowOf(activity.getApplication()).declareComponentUnbindable(
                new ComponentName(activity, "com.galvilio.mas.sdk.MasService"));
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        System.out.println("loaded " + page.getLastLoadedUrl());
        page.performSuccessfulPageLoadClientCallbacks();

        // cordova.js's handshake: a prompt "gap_init:0" (polling bridge mode) answers the bridge secret.
        JsPromptResult prompt = new JsPromptResult(r -> { });
        page.getWebChromeClient().onJsPrompt(webView, page.getLastLoadedUrl(), "", "gap_init:0", prompt);
        Start start = new Start();
        start.secret = Integer.parseInt(prompt.getStringResult());
        start.bridge = (ExposedJsApi) page.getJavascriptInterface("_cordovaNative");
        return start;
    }

    /** Passes action and its JSON args to the plugin as cordova.exec does; returns what came back at once. */
    public List<String> exec(String action, String args) throws Exception
    {
        return decode(bridge.exec(secret, "NativeInterface", action, "NativeInterface" + (++calls), args));
    }

    /** Runs the main looper for ms milliseconds and returns what the plugin sent meanwhile. */
    public List<String> poll(long ms) throws Exception
    {
        List<String> lines = new ArrayList<>();
        long end = System.currentTimeMillis() + ms;
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            lines.addAll(decode(bridge.retrieveJsMessages(secret, false)));
            Thread.sleep(20);
        }
        while (System.currentTimeMillis() < end);
        return lines;
    }

    /**
     * Decodes the bridge's messages into lines: each is "LENGTH MESSAGE", and a message is "J" +
     * JavaScript, or S (success) / F (failure), keepCallback, status, callback id and the encoded result.
     */
    private static List<String> decode(String messages)
    {
        List<String> lines = new ArrayList<>();
        int pos = 0;
        while (messages != null && pos < messages.length() && messages.charAt(pos) != '*')
        {
            int space = messages.indexOf(' ', pos);
            int end = space + 1 + Integer.parseInt(messages.substring(pos, space));
            String message = messages.substring(space + 1, end);
            pos = end;

            if (message.charAt(0) == 'J')
            {
                lines.add("javascript: " + message.substring(1));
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
            lines.add(parts[1] + (parts[0].charAt(0) == 'S' ? " success: " : " error: ") + result);
        }
        return lines;
    }
}
