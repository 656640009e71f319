/*
 * Checks the two-screen navigation template: NavHostActivity's nav host starts on FirstFragment,
 * and each screen's button leads to the other. shown() idles the main looper first, because
 * navigation commits its fragment transactions there, then reads the nav host's primary navigation
 * fragment.
 */
package com.valnoto.fangshangov;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valnoto.fangshangov.activity.FirstFragment;
import com.valnoto.fangshangov.activity.NavHostActivity;
import com.valnoto.fangshangov.activity.SecondFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The host starts on FirstFragment; its button leads to SecondFragment, whose button leads back. */
@RunWith(RobolectricTestRunner.class)
public class NavTemplateTest {
    /**
     * Returns the fragment now on screen in the nav host.
     */
    private static Fragment shown(FragmentActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void buttonsLeadBetweenTheTwoScreens() {
        NavHostActivity host = Robolectric.setupActivity(NavHostActivity.class);
        Fragment first = shown(host);
        assertTrue(first instanceof FirstFragment);
        first.requireView().findViewById(R.id.button_first).performClick();
        Fragment second = shown(host);
        assertTrue(second instanceof SecondFragment);
        second.requireView().findViewById(R.id.button_second).performClick();
        // The second screen's button must lead back to FirstFragment.
        assertTrue(shown(host) instanceof FirstFragment);
    }
}
