/*
 * Robolectric smoke tests of the demo app. One test launches MainActivity through its full
 * lifecycle and checks the first page its WebView loads. The other resolves a string through the
 * application's built resources.
 */
package com.galnonix.BAdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * config.xml loads NativeInterface on start, so the launch also creates the plugin and runs its
     * pluginInitialize, which loads the native libraries.
     */
    @Test
    public void launchLoadsIndexPage()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks queued on the main looper during startup, so the page load has been
        // issued before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Relies on the WebView being the first child of the activity's content view.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void stringsResolveFromBuiltResources()
    {
        assertEquals("Modify system settings",
                RuntimeEnvironment.getApplication().getString(R.string.write_settings_permissions_title));
    }
}
