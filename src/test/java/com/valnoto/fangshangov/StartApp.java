/*
 * Starts the app as a user would, against a running PortalServer. It goes through the splash,
 * agrees in the consent dialog, then builds MainActivity from the intent the splash started. It
 * asserts nothing; it prints each tab's title and the URL the first tab loaded.
 */
package com.valnoto.fangshangov;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnoto.fangshangov.activity.MainActivity;
import com.valnoto.fangshangov.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host would: the portal stand-in, the splash, 同意 in the consent dialog,
 * then prints what MainActivity shows. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        PortalServer portal = new PortalServer();
        portal.start();
        try {
            SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
            AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // The negative button is the agree button in this dialog.
            consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // The splash starts the next screen only after two seconds of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            ViewGroup bar = main.findViewById(R.id.ll_bottom_contain);
            // Waits until the menu has produced at least one tab.
            Await.until(() -> bar.getChildCount() > 0);
            for (int i = 0; i < bar.getChildCount(); i++) {
                TextView name = bar.getChildAt(i).findViewById(R.id.tv_bottom_title_bar);
                System.out.println("tab " + (i + 1) + ": " + name.getText());
            }
            // Takes the first WebView in the activity's view tree as the first tab's page.
            WebView page = main.findViewById(R.id.webview_content);
            System.out.println("first tab loads: " + shadowOf(page).getLastLoadedUrl());
        } finally {
            portal.stop();
        }
    }
}
