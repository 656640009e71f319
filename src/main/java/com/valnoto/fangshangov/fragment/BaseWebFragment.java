/*
 * Contract that lets host activities drive a web fragment without knowing its concrete type:
 * loading URLs and handling Back presses.
 */
package com.valnoto.fangshangov.fragment;

import androidx.fragment.app.Fragment;

public abstract class BaseWebFragment extends Fragment {

    public abstract void loadWithPrefix(String prefix, String value);

    public abstract void loadUrlOrDefault(String url);

    public abstract void loadUrl(String url);

    public abstract boolean handleBackPress();

    /**
     * The empty string asks loadUrlOrDefault for the fragment's default page.
     */
    public void onReselected() {
        loadUrlOrDefault("");
    }
}
