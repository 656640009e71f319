/*
 * Drives a page's file request through the WebChromeClient that each host activity sets on its
 * first tab, once for each host class from hosts(). In setUp every test starts a PortalServer and
 * launches the host. request() fires onShowFileChooser and returns the dialog the client shows.
 * pick() goes on through the second dialog item and an answered system chooser. Every value the
 * page's callback receives collects in answers in arrival order, and tearDown stops the server.
 */
package com.valnoto.fangshangov;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.valnoto.fangshangov.activity.MainActivity;
import com.valnoto.fangshangov.activity.MyWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.PortalServer;

import static com.valnoto.fangshangov.PortalTabsTest.page;
import static com.valnoto.fangshangov.WebPagesTest.idle;
import static com.valnoto.fangshangov.WebPagesTest.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A page's file request through the chrome client to the handler of each host activity. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FileUploadTest {
    /**
     * The {0} name labels each run with its host class, so a failure shows which activity it came
     * from.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> hosts() {
        return Arrays.asList(new Object[]{MainActivity.class}, new Object[]{MyWebViewActivity.class});
    }

    private final Class<? extends Activity> hostClass;
    private PortalServer portal;
    private Activity host;
    private WebView page;
    /**
     * Every value handed to a page callback, in order: a test reads null, a Uri array or the
     * newest entry from here.
     */
    private final List<Object> answers = new ArrayList<>();

    public FileUploadTest(Class<? extends Activity> hostClass) {
        this.hostClass = hostClass;
    }

    @Before
    public void setUp() throws Exception {
        // Clears the FileProvider roots held from earlier tests before this test's host is
        // launched.
        DownloadServiceTest.clearFileProviderRoots();
        portal = new PortalServer();
        portal.start();
        host = launch(hostClass);
        // Tab 0's WebView, whose chrome client is the one under test.
        page = page(host, 0);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private AlertDialog request(boolean capture) {
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        // Each answer is appended to answers, so a test can count how often the callback fired.
        ValueCallback<Uri[]> callback = answers::add;
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, params));
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Uri[] pick(Uri picked) {
        // Item 1 is the second entry, the file upload choice, and it must start a system chooser
        // for a result. Answering that chooser RESULT_OK with the picked Uri makes the host answer
        // the page. The newest entry of answers is returned because one test picks twice.
        shadowOf(request(false)).clickOnItem(1);
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return (Uri[]) answers.get(answers.size() - 1);
    }

    @Test
    public void chooserDialogAndCancel() {
        AlertDialog dialog = request(false);
        assertEquals("[拍照, 文件上传]", Arrays.toString(shadowOf(dialog).getItems()));
        dialog.cancel();
        idle();
        // Cancelling the dialog must answer the callback exactly once, with null.
        assertEquals(Arrays.asList((Object) null), answers);
    }

    @Test
    public void pickedImageBecomesMediaStoreCopyAndOtherFileStaysAsPicked() {
        Uri picked = Uri.parse("content://pictures/photo/1");
        Uri[] sent = pick(picked);
        assertEquals(1, sent.length);
        // A picked image is not passed on as it stands: the page gets a new Uri under MediaStore's
        // external images.
        assertNotEquals(picked, sent[0]);
        assertTrue(sent[0].toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        Uri document = FileProvider.getUriForFile(host, host.getPackageName() + ".fileprovider", new File(host.getFilesDir(), "form.pdf"));
        // A FileProvider document of this app comes back unchanged.
        assertArrayEquals(new Uri[]{document}, pick(document));
    }

    @Test
    public void singleFileCallbackAnswersNullWhenThePickerIsCancelled() throws Exception {
        WebChromeClient client = shadowOf(page).getWebChromeClient();
        // The three-argument openFileChooser is looked up by reflection on the installed client's
        // class and called with a single-Uri callback.
        Method open = client.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        open.setAccessible(true);
        open.invoke(client, (ValueCallback<Uri>) answers::add, "image/*", "");
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        // RESULT_CANCELED with no data must still answer the single-file callback, with null.
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList((Object) null), answers);
    }

    @Test
    public void cancelledCameraSendsNoEarlierPhoto() throws Exception {
        // With camera permission granted and capture on, the request starts an image-capture
        // intent.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        request(true);
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // a photo left from an earlier capture
        Files.write(new File(host.getFilesDir(), "tmp.png").toPath(), new byte[64]);
        // Cancelling the capture must answer an empty array, not null and not the file just
        // written.
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, ((Uri[]) answers.get(0)).length);
    }
}
