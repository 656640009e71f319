/*
 * Inflates activity_nav_host and adds no behaviour of its own, so whatever that layout declares
 * does all the screen switching.
 */
package com.valnoto.fangshangov.activity;

// Hosts the navigation graph of the template screens (FirstFragment, SecondFragment).

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.valnoto.fangshangov.R;

public class NavHostActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_host);
    }
}
