/*
 * Launch screen that makes entry depend on privacy consent, which is stored per app version in
 * private SharedPreferences. checkVersion compares the running version name with the stored one. A
 * new version resets consent and shows the dialog; an unchanged version either schedules the jump
 * or shows the dialog again. Agreeing records consent and schedules a delayed navigateNext, which
 * opens the web-view or main activity based on the saved app type and then finishes this screen.
 */
package com.valnoto.fangshangov.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.qrscan.AppUtils;

import com.valnoto.fangshangov.R;

public class SplashScreen extends Activity {
    /**
     * Created on the main thread, so the posted jump runs there. onDestroy removes a pending jump,
     * so a destroyed splash does not start the next activity.
     */
    private Handler handler = new Handler();

    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            // 跳转
            navigateNext();
        }
    };

    private String versionName = "";
    private SharedPreferences prefs = null;


    private void navigateNext() {
        Intent intent;
        // Reads the app type that the page writes through changeType. Only the exact value "old"
        // picks the web-view activity; a missing key or any other value falls back to the main
        // activity.
        if ("old".equals(getSharedPreferences("com.valnoto.fangshangov.sp", MODE_PRIVATE).getString("fst_app_type", null))) {
            intent = new Intent(this, MyWebViewActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        checkVersion();

    }

    private void showPrivacyDialog(Activity activity) {
        PrivacyDialog privacyDialog = new PrivacyDialog();
        AlertDialog alertDialog = privacyDialog.createDialog(activity);
        alertDialog.show();
    }

    private void checkVersion() {
        versionName = AppUtils.getAppVersionName(this);

        prefs = getSharedPreferences("com.valnoto.fangshangov.sp", MODE_PRIVATE);

        String psVersionName = prefs.getString("version_name", "");
        // The compare ignores case. On first launch nothing is stored yet, so the default differs
        // from any non-empty version name and the dialog is shown.
        if (!versionName.equalsIgnoreCase(psVersionName)) {
            // commit writes synchronously before the dialog appears, so if the process dies during
            // the dialog, consent stays false for this version.
            prefs.edit().putString("version_name", versionName).putBoolean("is_version_click_ok", false).commit(); //更新版本号
            showPrivacyDialog(this);
        } else {
            boolean isVersionClickOk = prefs.getBoolean("is_version_click_ok", false);
            if (isVersionClickOk) {
                scheduleJump();
            } else {
                showPrivacyDialog(this);
            }
        }
    }

    private void scheduleJump() {
        // Waits 2000 ms. The runnable is one shared instance, which is why removeCallbacks in
        // onDestroy can cancel it.
        handler.postDelayed(jumpRunnable, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null && jumpRunnable != null) {
            handler.removeCallbacks(jumpRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inner, non-static class, so its button handlers can write prefs and versionName and call
     * scheduleJump on the enclosing splash.
     */
    public class PrivacyDialog {
        public AlertDialog createDialog(Activity activity) {
            TextView tv = new TextView(activity);
            tv.setPadding(50, 20, 50, 20);
            tv.setTextSize(18.0f);
            tv.setTextColor(Color.WHITE);

            // The clickable range is the last six characters of this text; for a 40-character
            // string that is characters 34 to 39. The resource needs at least six characters, or
            // setSpan throws.
            SpannableString span1 = new SpannableString(activity.getString(R.string.privacy_policy_content1));//第一部分文字
            span1.setSpan(new ClickableSpan() { //可点击文字
                @Override
                public void onClick(View widget) {
                    String url = "https://www.gov-portal.example/appweb/html/mine/yhxy.html";
                    Intent intent = new Intent(activity, CommonWebActivity.class);

                    intent.putExtra("common_web_url", url);
                    activity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, span1.length() - 6, span1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // This link covers characters 1 through 6, because end index 7 is exclusive, so the
            // string needs at least seven characters.
            SpannableString span2 = new SpannableString(activity.getString(R.string.privacy_policy_content2));//第二部分文字
            span2.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    String url = "https://www.gov-portal.example/appweb/html/mine/yszc.html";
                    Intent intent = new Intent(activity, CommonWebActivity.class);

                    intent.putExtra("common_web_url", url);
                    activity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, 1, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder span = new SpannableStringBuilder();
            span.append(span1);
            span.append(span2);

            // The transparent highlight hides the press flash on the links. LinkMovementMethod is
            // what makes the ClickableSpans respond to taps.
            tv.setHighlightColor(Color.TRANSPARENT);
            tv.setText(span);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // The dialog is not cancelable, so Back or a tap outside cannot dismiss it; the user
            // has to pick one of the two buttons.
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.privacy_title)
                    .setCancelable(false)
                    .setNegativeButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saves the version together with consent true, so the next launch of
                            // the same version skips the dialog and goes straight to scheduleJump.
                            prefs.edit().putString("version_name", versionName).putBoolean("is_version_click_ok", true).commit(); //更新版本号与状态
                            scheduleJump();
                        }
                    }).setPositiveButton("暂不使用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining finishes the splash without saving anything, so consent
                            // stays false and the dialog comes back on the next launch.
                            activity.finish();
                        }
                    })
                    .setView(tv)
                    .create();

            return alertDialog;
        }
    }
}
