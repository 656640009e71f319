/*
 * Activity that shows one web page: it reads the "url" extra and places a WebViewFragment for that
 * URL into the fl_show_fragment container.
 */
package com.valnoto.fangshangov.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.qrscan.FragmentStack;

import com.valnoto.fangshangov.R;
import com.valnoto.fangshangov.fragment.WebViewFragment;

public class WebViewItemActivity extends FragmentActivity {
    private FragmentStack fragmentSwitcher = null;
    private WebViewFragment fragment = null;

    private String url = "http://";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webviewactivity);
        
            if(getIntent()!=null){
                // getStringExtra returns null when the extra is absent and that replaces the
                // initial value, so the fragment then gets null as its home URL.
                url = getIntent().getStringExtra("url");
            }

            fragmentSwitcher = new FragmentStack();
            fragment = WebViewFragment.newInstance(url);
            fragmentSwitcher.addFragment(getSupportFragmentManager(), R.id.fl_show_fragment, fragment, "showFrg");

    }
}
