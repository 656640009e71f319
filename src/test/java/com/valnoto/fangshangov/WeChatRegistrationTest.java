/*
 * Checks that, with the app running under Robolectric, exactly one receiver is registered for
 * WeChat's refresh action, and that sending that broadcast is delivered without throwing. What the
 * receiver does is not asserted.
 */
package com.valnoto.fangshangov;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** App start registers a receiver for WeChat's refresh broadcast, which re-registers with the SDK. */
@RunWith(RobolectricTestRunner.class)
public class WeChatRegistrationTest {
    @Test
    public void refreshBroadcastReachesTheAppsReceiver() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh);
        assertEquals(1, receivers.size());
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        // Idling the main looper runs the receiver, so an exception in it fails the test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
