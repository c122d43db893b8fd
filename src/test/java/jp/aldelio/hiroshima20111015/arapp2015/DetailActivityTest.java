/*
 * Tests the detail screen in its two modes. With a parcelled place it titles the toolbar with the
 * name and loads the description as HTML. With the information flag it loads a fixed page and
 * passes pause and resume on to its WebView. Load errors, the back key and the up button are
 * checked in information mode.
 */
package jp.aldelio.hiroshima20111015.arapp2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Test
    public void showsThePlaceNameAndItsDescription() {
        DetailActivity activity = open(new Intent().putExtra(MainActivity.PARCEL_CONTENTS,
                new HtmlContents("Peace Bell", "<p>Anyone may ring this bell for peace.</p>"))).get();
        assertEquals("Peace Bell", ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle());
        ShadowWebView.LoadDataWithBaseURL page = webView(activity).getLastLoadDataWithBaseURL();
        // The description is loaded as data with a base URL, not as a page address.
        assertEquals("<p>Anyone may ring this bell for peace.</p>", page.data);
        assertEquals("text/html", page.mimeType);
    }

    @Test
    public void informationModeLoadsTheInformationUrlAndResumesItOnReturn() {
        ActivityController<DetailActivity> controller = open(new Intent().putExtra(MainActivity.EXTRAS_INFORMATION, true));
        DetailActivity activity = controller.get();
        assertEquals("Hiroshima Archive", ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle());
        assertEquals("http://archive.example/", webView(activity).getLastLoadedUrl());
        controller.pause();
        assertTrue(webView(activity).wasOnPauseCalled());
        controller.resume();
        assertTrue(webView(activity).wasOnResumeCalled());
    }

    @Test
    public void aLoadErrorShowsTheFailureTextBackWalksHistoryAndUpCloses() {
        DetailActivity activity = open(new Intent().putExtra(MainActivity.EXTRAS_INFORMATION, true)).get();
        ShadowWebView webView = webView(activity);
        // -2 is WebViewClient's host lookup error, and the test calls the client directly, as the
        // WebView would.
        webView.getWebViewClient().onReceivedError((WebView) activity.findViewById(R.id.webview), -2, "offline", "http://archive.example/");
        // The error replaces the page with the activity's own failure text.
        assertEquals("<p>コンテンツを読み込めませんでした。</p>", webView.getLastLoadDataWithBaseURL().data);

        webView.setCanGoBack(true);
        // While the WebView can go back, the back key steps through its history and the activity
        // stays open.
        pressBack(activity);
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        webView.setCanGoBack(false);
        // With no history left, the back key closes the activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());

        // A new activity is opened because the first one is already finishing.
        DetailActivity other = open(new Intent().putExtra(MainActivity.EXTRAS_INFORMATION, true)).get();
        // android.R.id.home is the up button; the activity reports it handled the item and closes.
        assertTrue(other.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(other.isFinishing());
    }

    private static ActivityController<DetailActivity> open(Intent intent) {
        // setClass fills in the component so that the intent targets DetailActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), DetailActivity.class);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    private static ShadowWebView webView(DetailActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    private static void pressBack(DetailActivity activity) {
        // Both halves of the key press are sent, because Activity handles back on the key-up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
