package com.valnoto.fangshangov;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valnoto.fangshangov.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.PortalServer;

import static com.valnoto.fangshangov.WebPagesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J8: a page's file request through the chrome client to MainActivity's handler. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
    private PortalServer portal;
    private MainActivity main;
    private WebView page;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        portal = new PortalServer();
        portal.start();
        main = launch();
        page = web(tab(main, "home.html"));
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private AlertDialog request() {
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        ValueCallback<Uri[]> callback = answers::add;
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, params));
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void chooserDialogAndCancel() {
        AlertDialog dialog = request();
        assertEquals("[拍照, 文件上传]", Arrays.toString(shadowOf(dialog).getItems()));
        dialog.cancel();
        idle();
        assertEquals(Arrays.asList((Object) null), answers);
    }

    @Test
    public void pickedImageReachesPageAsMediaStoreCopy() {
        shadowOf(request()).clickOnItem(1);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://pictures/photo/1");
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Uri[] sent = (Uri[]) answers.get(0);
        assertEquals(1, sent.length);
        assertNotEquals(picked, sent[0]);
        assertTrue(sent[0].toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }
}
