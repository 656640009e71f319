/*
 * Checks GuideActivity's onboarding in real time. Await.until polls first until the start button
 * turns visible on the last page, then until the guide starts its next activity.
 */
package com.valnoto.fangshangov;

import android.view.View;

import com.valnoto.fangshangov.activity.GuideActivity;
import com.valnoto.fangshangov.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The guide advances every 2 s (real time), shows the start button on its last page, then opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Test
    public void autoAdvanceShowsStartOnLastPageThenOpensMain() throws Exception {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        View start = guide.findViewById(R.id.btn_start);
        // The button stays hidden before the last page. Each Await.until is followed by an
        // assertion because the wait itself returns without failing.
        assertEquals(View.GONE, start.getVisibility());
        Await.until(() -> start.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, start.getVisibility());
        Await.until(() -> shadowOf(guide).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Opening MainActivity also finishes the guide.
        assertTrue(guide.isFinishing());
    }
}
