/*
 * Launches SplashScreen from the preferences of a fresh application and follows each branch of the
 * consent step. Agreeing stores the agreement and opens MainActivity. An earlier agreement with
 * the old app type skips the dialog and opens MyWebViewActivity. Declining finishes with no next
 * screen. nextScreen advances the main looper by two seconds, since the next activity starts only
 * after that delay, then reads which activity was started.
 */
package com.valnoto.fangshangov;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnoto.fangshangov.activity.CommonWebActivity;
import com.valnoto.fangshangov.activity.MainActivity;
import com.valnoto.fangshangov.activity.MyWebViewActivity;
import com.valnoto.fangshangov.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Launch and consent, and the agreement pages, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The app's own preference file, read and written directly to set up or check the consent
     * state.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.valnoto.fangshangov.sp", Context.MODE_PRIVATE);
    }

    private static String nextScreen(SplashScreen splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchAgreeIsRememberedThenMainOpens() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        // The agree button is the negative one.
        consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 同意
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("is_version_click_ok", false));
        // Agreeing records both the flag and the version it was given for; the next test sets both
        // to skip the dialog.
        assertEquals("1.0.0", prefs().getString("version_name", null));
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreedOldModeSkipsDialogAndOpensElderScreen() {
        prefs().edit().putString("version_name", "1.0.0").putBoolean("is_version_click_ok", true)
                .putString("fst_app_type", "old").commit();
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // No dialog is shown at all when this version was already agreed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MyWebViewActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void notNowClosesTheApp() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // The positive button declines.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 暂不使用
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Declining starts nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void eachLinkOpensItsPageInTheWebScreen() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        TextView text = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        Spanned spanned = (Spanned) text.getText();
        // The label of each agreement link and the page it opens.
        String[][] links = {{"《用户协议》", "yhxy.html"}, {"《隐私政策》", "yszc.html"}};
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            String label = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
            // A label other than the first is taken as the second, and the assertion fails if it
            // is neither.
            String[] link = label.equals(links[0][0]) ? links[0] : links[1];
            assertEquals(link[0], label);
            span.onClick(text);
            // Builds the web screen from the intent the link started.
            CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class,
                    shadowOf(splash).getNextStartedActivity()).setup().get();
            WebView page = web.findViewById(R.id.webview_content);
            assertEquals("https://www.gov-portal.example/appweb/html/mine/" + link[1], shadowOf(page).getLastLoadedUrl());
            // The agreement pages never allow mixed content.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        }
    }
}
