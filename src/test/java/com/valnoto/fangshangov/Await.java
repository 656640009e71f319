/*
 * Checks the condition before each 25 ms sleep and main-looper idle, at most 200 times, and simply
 * returns on timeout, so callers assert the condition themselves afterwards.
 */
package com.valnoto.fangshangov;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition holds, for work that the app does on background threads
 * (the portal requests) and posts back; gives up after about five seconds.
 */
public final class Await {
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
