/*
 * Shows a row of bottom tabs with one paged web fragment per tab, built from a menu list fetched
 * over HTTP. It also handles the web pages' file-upload requests through a chooser dialog, the
 * system file picker or the camera, and it passes QR scan results back to the current page. On
 * create, the views are bound and loadMenuData fetches the menu JSON. On success the entries fill
 * titleBarModels, the first entry is marked selected, and setupTabs inflates one tab view and one
 * WebViewFragment for each entry, all three lists sharing the same index. Other code posts to the
 * handler to open the chooser or the scanner; the pending upload callbacks stay in fields until a
 * dialog cancel, a permission denial or an activity result answers them and sets them back to
 * null.
 */
package com.valnoto.fangshangov.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.qrscan.core.adapter.PageAdapter;
import app.qrscan.ActivityTask;
import app.qrscan.AnalyticsAgent;
import app.qrscan.ApiUrls;
import app.qrscan.AppLogger;
import app.qrscan.BitmapCompressor;
import app.qrscan.BitmapUtilsFactory;
import com.google.gson.Gson;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valnoto.fangshangov.R;
import com.valnoto.fangshangov.fragment.BaseWebFragment;
import com.valnoto.fangshangov.fragment.WebViewFragment;
import com.valnoto.fangshangov.model.MenuItemModel;
import com.valnoto.fangshangov.model.OpenFileChooserModel;
import com.valnoto.fangshangov.model.TitleBarModel;
import com.valnoto.fangshangov.view.NoScrollViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements OnClickListener {

    /**
     * Serves both as a handler message code and as the request code for the scanner activity, so
     * one value starts the scan and also recognises its result.
     */
    public static int SCAN_REQUEST_CODE = 1000;
    /**
     * Index i here matches titleBarModels and fragments, and equals the tab view's id and its
     * pager page.
     */
    private List<View> titleBarViews = new ArrayList<View>();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Single-URI upload callback, taken from a handler message 1 and cleared to null once it is
     * answered.
     */
    private ValueCallback<Uri> uploadMsg;
    /**
     * Array form of the upload callback; when both are set, the file-chooser result is sent here
     * instead of to uploadMsg.
     */
    private ValueCallback<Uri[]> fileCallbackArray;
    private LayoutInflater inflater;
    private NoScrollViewPager viewPager;
    private PageAdapter pagerAdapter;
    private LinearLayout bottomContainer;
    private LinearLayout bottomContainerBack;
    /**
     * Request code for the file picker, checked both in onActivityResult and in
     * handleFileChooserResult.
     */
    private static int FILE_CHOOSER_REQUEST_CODE = 1002;
    private LinearLayout netErrorLayout;
    private RelativeLayout contentLayout;
    private Button reloadButton;
    // 进度框
    private ProgressDialog progressDialog = null;
    /**
     * Time of the back press that last showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Menu entries; replaced as a whole on each successful menu load.
     */
    public ArrayList<TitleBarModel> titleBarModels = new ArrayList<TitleBarModel>();
    /**
     * Created lazily on the first bindTitleBar call.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Pressed and normal display configs for each of the five tab positions, filled only when tabs
     * are first built.
     */
    private BitmapDisplayConfig homeConfigPressed;//首页 按下
    private BitmapDisplayConfig homeConfig;
    private BitmapDisplayConfig newsConfigPressed;
    private BitmapDisplayConfig newsConfig;
    private BitmapDisplayConfig appointmentConfigPressed;
    private BitmapDisplayConfig appointmentConfig;
    private BitmapDisplayConfig askConfigPressed;
    private BitmapDisplayConfig askConfig;
    private BitmapDisplayConfig mePressedConfig;
    private BitmapDisplayConfig meConfig;


    /**
     * Fixed camera output file in the app's internal files directory, so each capture overwrites
     * the previous one.
     */
    private File tempImageFile = null;
    /**
     * URI given to the camera app as its output, read back when CAMERA_REQUEST_CODE returns.
     */
    private Uri tempImageUri = null;
    private static int CAMERA_REQUEST_CODE = 1003;
    /**
     * Kept in a field so its own button handlers can cancel it.
     */
    private AlertDialog permissionDialog;
    /**
     * Points to this activity only after onCreate has run; the permission, camera and scan code
     * reads it.
     */
    private Context context;

    /**
     * Returns the URI of a new compressed media store copy, or null when the image cannot be read.
     * A file whose type is known and not an image is returned unchanged, to be uploaded as it is.
     */
    private Uri saveImageToMediaStore(Uri imgUri) {
        String type = getContentResolver().getType(imgUri);
        // A null MIME type is not treated as non-image, so it falls through to decoding; if
        // decoding throws IOException the method returns null.
        if (type != null && !type.startsWith("image/")) {
            return imgUri;
        }
        Uri newImgUri = null;
        try {
            // The full image is decoded first and then compressed, so the stored copy is the
            // compressed version rather than the original file.
            Bitmap bitmap = BitmapCompressor.compressBitmap(MediaStore.Images.Media.getBitmap(this.getContentResolver(), imgUri));
            // insertImage returns the new row's content URI as a string.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            newImgUri = Uri.parse(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newImgUri;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Ignores other request codes and returns at once when no array callback is waiting,
        // leaving any callbacks untouched.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || fileCallbackArray == null) {
            return;
        }
        // Stays null on cancel or when no intent came back, and that null is what the callback
        // receives.
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // Multi-selection arrives as ClipData items, one URI for each item.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // When the intent also carries a data URI, that single URI replaces the ClipData list;
            // for example, three clip items plus a data string give a one-element array.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        if (results != null) {
            for (int i = 0; i < results.length; i++) {
                // Each chosen image is swapped for a new media store copy, other files stay as
                // chosen; a failed copy leaves null in that slot.
                results[i] = saveImageToMediaStore(results[i]);
            }
        }

        // The callback is answered and then cleared, so a later result cannot reach the same
        // callback a second time.
        fileCallbackArray.onReceiveValue(results);
        fileCallbackArray = null;
    }

    /**
     * On failure the same URI is requested once more with the config stored in the view's tag, so
     * the tag must be set before display is called; the tag is cleared for that retry, so a second
     * failure keeps the placeholder.
     */
    BitmapLoadCallBack<ImageView> imageLoadCallback = new DefaultBitmapLoadCallBack<ImageView>() {
        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
            super.onLoadFailed(container, uri, drawable);
            // The tag holds the display config that was set before display was called.
            BitmapDisplayConfig config = (BitmapDisplayConfig) container.getTag();
            if (config != null) {
                container.setTag(null);
                bitmapUtils.display(container, uri, config, imageLoadCallback);
            }
        }
    };

    // 绑定底部菜单项；isLoad为0时按位置设置图标
    private void bindTitleBar(View view, TitleBarModel model, int isLoad, int index) {

        // The cache is cleared right after creation, so the first binds fetch the icons again from
        // the model URLs.
        if (null == bitmapUtils) {
            bitmapUtils = BitmapUtilsFactory.create(getApplicationContext());
            bitmapUtils.clearCache();
        }
        // Each tab layout holds two stacked halves: the top half shows the selected look and the
        // bottom half the normal look, and selection only toggles which half is visible.
        TextView textViewTop = view.findViewById(R.id.tv_top_title_bar);
        TextView textViewBottom = view.findViewById(R.id.tv_bottom_title_bar);
        ImageView imageViewTop = view.findViewById(R.id.img_top_title_bar);
        ImageView imageViewBottom = view.findViewById(R.id.img_bottom_title_bar);
        LinearLayout linearLayoutTop = view.findViewById(R.id.ll_top);
        LinearLayout linearLayoutBottom = view.findViewById(R.id.ll_bottom);


        // Only setupTabs passes 0; click handling passes 1, so icons are not reloaded and only
        // text and visibility are refreshed. An index above 4 gets no icon config and keeps the
        // layout's own images.
        if (isLoad == 0) {
            if (index == 0) {
                //首页 图标设置
                homeConfigPressed = new BitmapDisplayConfig();
                homeConfigPressed.setBitmapConfig(Bitmap.Config.RGB_565);
                // RGB_565 drops alpha to use two bytes per pixel, and the decode size is capped at
                // the screen size.
                homeConfigPressed.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
                homeConfigPressed.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_home_press));
                homeConfigPressed.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_home_press));

                homeConfig = new BitmapDisplayConfig();
                homeConfig.setBitmapConfig(Bitmap.Config.RGB_565);
                homeConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
                homeConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_home));
                homeConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_home));

                // Tags must be set before display so the failure retry can find the config.
                imageViewTop.setTag(homeConfigPressed);
                imageViewBottom.setTag(homeConfig);
                bitmapUtils.display(imageViewTop, model.imageS, homeConfigPressed, imageLoadCallback);
                bitmapUtils.display(imageViewBottom, model.image, homeConfig, imageLoadCallback);
            } else if (index == 1) {
                //资讯 图标设置
                newsConfigPressed = new BitmapDisplayConfig();
                newsConfigPressed.setBitmapConfig(Bitmap.Config.RGB_565);
                newsConfigPressed.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
                newsConfigPressed.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_news_press));
                newsConfigPressed.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_news_press));

                newsConfig = new BitmapDisplayConfig();
                newsConfig.setBitmapConfig(Bitmap.Config.RGB_565);
                newsConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
                newsConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_news));
                newsConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_news));

                imageViewTop.setTag(newsConfigPressed);
                imageViewBottom.setTag(newsConfig);
                bitmapUtils.display(imageViewTop, model.imageS, newsConfigPressed, imageLoadCallback);
                bitmapUtils.display(imageViewBottom, model.image, newsConfig, imageLoadCallback);
            } else if (index == 2) {
                //预约我的 图标设置
                appointmentConfigPressed = new BitmapDisplayConfig();
                appointmentConfigPressed.setBitmapConfig(Bitmap.Config.RGB_565);
                appointmentConfigPressed.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
                appointmentConfigPressed.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_appointment_press));
                appointmentConfigPressed.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_appointment_press));
                appointmentConfig = new BitmapDisplayConfig();
                appointmentConfig.setBitmapConfig(Bitmap.Config.RGB_565);
                appointmentConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
                appointmentConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_appointment));
                appointmentConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_appointment));
                imageViewTop.setTag(appointmentConfigPressed);
                imageViewBottom.setTag(appointmentConfig);
                bitmapUtils.display(imageViewTop, model.imageS, appointmentConfigPressed, imageLoadCallback);
                bitmapUtils.display(imageViewBottom, model.image, appointmentConfig, imageLoadCallback);
            } else if (index == 3) {
                //咨询我的 图标设置
                askConfigPressed = new BitmapDisplayConfig();
                askConfigPressed.setBitmapConfig(Bitmap.Config.RGB_565);
                askConfigPressed.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
                askConfigPressed.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_ask_press));
                askConfigPressed.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_ask_press));
                askConfig = new BitmapDisplayConfig();
                askConfig.setBitmapConfig(Bitmap.Config.RGB_565);
                askConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
                askConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_ask));
                askConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_ask));
                imageViewTop.setTag(askConfigPressed);
                imageViewBottom.setTag(askConfig);
                bitmapUtils.display(imageViewTop, model.imageS, askConfigPressed, imageLoadCallback);
                bitmapUtils.display(imageViewBottom, model.image, askConfig, imageLoadCallback);

            } else if (index == 4) {
                //个人中心 图标设置
                mePressedConfig = new BitmapDisplayConfig();
                mePressedConfig.setBitmapConfig(Bitmap.Config.RGB_565);
                mePressedConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
                mePressedConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_me_press));
                mePressedConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_me_press));
                meConfig = new BitmapDisplayConfig();
                meConfig.setBitmapConfig(Bitmap.Config.RGB_565);
                meConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
                meConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_me));
                meConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_me));
                imageViewTop.setTag(mePressedConfig);
                imageViewBottom.setTag(meConfig);
                bitmapUtils.display(imageViewTop, model.imageS, mePressedConfig, imageLoadCallback);
                bitmapUtils.display(imageViewBottom, model.image, meConfig, imageLoadCallback);
            }

        }

        textViewTop.setText(model.name);
        textViewBottom.setText(model.name);
        textViewTop.setTextColor(getResources().getColor(R.color.menu_text_press));
        textViewBottom.setTextColor(getResources().getColor(R.color.menu_text));
        // The selected flag picks which half is visible: the pressed icon (imageS) for the
        // selected tab, the normal icon for the others.
        if (model.isSelected) {
            linearLayoutTop.setVisibility(View.VISIBLE);
            linearLayoutBottom.setVisibility(View.GONE);
        } else {
            linearLayoutTop.setVisibility(View.GONE);
            linearLayoutBottom.setVisibility(View.VISIBLE);
        }

    }

    @SuppressLint("ShowToast")
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // 1、修改Model
            int clickTabId = view.getId();
            // Exactly one model ends up selected; all others are reset.
            for (int i = 0; i < titleBarModels.size(); i++) {
                if (i == clickTabId) {
                    titleBarModels.get(i).isSelected = true;
                } else {
                    titleBarModels.get(i).isSelected = false;
                }
            }
            // 2、修改titleBar
            for (int i = 0; i < titleBarViews.size(); i++) {
                // Passes 1 so existing icons stay and only visibility and text change.
                bindTitleBar(titleBarViews.get(i), titleBarModels.get(i), 1, i);
            }
            // 3、滚动ViewPager
            viewPager.setCurrentItem(view.getId(), false);

            ((BaseWebFragment) fragments.get(viewPager.getCurrentItem())).loadUrlOrDefault("");
        }
    };

    /**
     * Selects the first tab whose link equals targetUrl once the query part is removed from both,
     * then has that page load the full targetUrl, query included. For example, "/news?id=7"
     * matches a tab linked to "/news". With no match, nothing changes.
     */
    public void selectTabByUrl(String targetUrl) {
        for (int i = 0; i < titleBarModels.size(); i++) {
            TitleBarModel model = titleBarModels.get(i);

            String currQueryStrippedLink = stripQuery(targetUrl);
            String linkQueryStrippedLink = stripQuery(model.link);

            if (!currQueryStrippedLink.equals(linkQueryStrippedLink)) {
                continue;
            }
            // 1、修改Model
            for (int j = 0; j < titleBarModels.size(); j++) {
                if (i == j) {
                    titleBarModels.get(j).isSelected = true;
                } else {
                    titleBarModels.get(j).isSelected = false;
                }
            }
            // 2、修改titleBar
            for (int j = 0; j < titleBarViews.size(); j++) {
                bindTitleBar(titleBarViews.get(j), titleBarModels.get(j), 1, j);
            }
            // 3、滚动ViewPager
            viewPager.setCurrentItem(i, false);
            ((BaseWebFragment) fragments.get(viewPager.getCurrentItem())).loadUrlOrDefault(targetUrl);
            // Stops after the first matching tab, so later tabs with the same path are never
            // chosen.
            break;
        }
    }

    /**
     * Cuts at the first '?', so "a/b?c=1#d" becomes "a/b"; a URL without '?' is returned
     * unchanged, fragment included.
     */
    private String stripQuery(String url) {
        if (url.contains("?")) {
            return url.substring(0, url.indexOf("?"));
        }
        return url;
    }

    /**
     * 0 shows content, 1 shows the network error view; any other value changes nothing.
     */
    private void switchContent(int status) {
        switch (status) {
            case 0:
                contentLayout.setVisibility(View.VISIBLE);
                netErrorLayout.setVisibility(View.GONE);
                break;
            case 1:
                contentLayout.setVisibility(View.GONE);
                netErrorLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Created on the thread that builds the activity, so messages posted through getHandler run on
     * the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                bottomContainer.setVisibility(View.VISIBLE);
                bottomContainerBack.setVisibility(View.VISIBLE);
            } else if (msg.what == 1) {
                OpenFileChooserModel chooserModel = (OpenFileChooserModel) msg.obj;
                // Both callbacks are copied from the message; either may be null, and later code
                // answers whichever is not.
                uploadMsg = chooserModel.getUploadMsg();
                fileCallbackArray = chooserModel.getUploadMsgL();

                String acceptType = chooserModel.getAcceptType();
                // When capture is requested, the dialog is skipped and the flow goes straight to
                // the camera permission check.
                if (chooserModel.getIsCaptureEnabled()) {
                    // 使用照相机
                    requestCameraPermission();
                } else {
                    // 显示文件选择Dialog
                    showChooserDialog(acceptType);
                }
            } else if (msg.what == SCAN_REQUEST_CODE) {

                Intent intent = new Intent(context, ErcodeScanActivity.class);
                startActivityForResult(intent, SCAN_REQUEST_CODE);
            }
        }
    };

    // 文件选择
    private void showChooserDialog(final String acceptType) {
        // Item 0 goes to the camera; any other choice opens the file picker.
        final String[] items = {"拍照", "文件上传"};
        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        requestCameraPermission();
                                        break;
                                    default:
                                        startFileChooser(acceptType);
                                }
                            }
                        }).create();
        // Only a cancel, such as back or an outside tap, answers here. Picking an item leaves the
        // callbacks pending until the camera or picker result arrives.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (uploadMsg != null) {
                    uploadMsg.onReceiveValue(null);
                    uploadMsg = null;
                }

                if (fileCallbackArray != null) {
                    fileCallbackArray.onReceiveValue(null);
                    fileCallbackArray = null;
                }
            }
        });
        dialog.show();
    }

    private void startFileChooser(String acceptType) {
        Intent mimeTypeIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mimeTypeIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // A null or empty accept type falls back to any type.
        if (TextUtils.isEmpty(acceptType))
            mimeTypeIntent.setType("*/*");
        else
            mimeTypeIntent.setType(acceptType);
        // Wrapped in a system chooser, and the result comes back under FILE_CHOOSER_REQUEST_CODE.
        startActivityForResult(Intent.createChooser(mimeTypeIntent, "上传文件"), FILE_CHOOSER_REQUEST_CODE);
    }

    private void dismissProgress() {
        progressDialog.dismiss();
    }

    // 退出程序
    private void handleBackExit() {
        // Two presses within 2000 ms exit. For example, a press at 10000 shows the toast; one at
        // 11500 (gap 1500) finishes; one at 12500 instead (gap 2500) shows the toast again and
        // resets the time.
        if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Gives each model a 1-based string id ("1" to "n") and selects only the first entry; tab
     * clicks rely on the 0-based view ids, not on these ids.
     */
    private void initTitleBarSelection() {
        for (int i = 0; i < titleBarModels.size(); i++) {
            TitleBarModel model = titleBarModels.get(i);
            model.id = "" + (i + 1);
            if (i == 0) {
                model.isSelected = true;
            } else {
                model.isSelected = false;
            }
        }
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout.
     */
    private void bindViews() {
        bottomContainer = findViewById(R.id.ll_bottom_contain);
        bottomContainerBack = findViewById(R.id.ll_bottom_contain_back);
        viewPager = findViewById(R.id.nsv_content);
        inflater = LayoutInflater.from(this);

        contentLayout = findViewById(R.id.ll_content);
        netErrorLayout = findViewById(R.id.ll_net_error);
        reloadButton = findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
    }

    private void setupTabs() {
        // Zero width with weight 1 makes all tabs share the bar's width equally.
        LayoutParams params = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1);
        // Both lists restart empty, so each index lines up again with titleBarModels.
        titleBarViews.clear();
        fragments.clear();
        for (int i = 0; i < titleBarModels.size(); i++) {
            TitleBarModel model = titleBarModels.get(i);
            View view = inflater.inflate(R.layout.layout_title_bar, null);
            // The view id equals the index, which tabClickListener reads as the tab position.
            view.setId(i);
            view.setOnClickListener(tabClickListener);
            bindTitleBar(view, model, 0, i);
            bottomContainer.addView(view, params);
            titleBarViews.add(view);

            // One fragment per menu entry, created with that entry's link.
            WebViewFragment fragment = WebViewFragment.newInstance(model.link);
            fragments.add(fragment);
        }
        pagerAdapter = new PageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to 10 pages on each side alive, so switching tabs does not destroy their web
        // views.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setCurrentItem(0, false);

        new ActivityTask(this, 1).execute();
    }

    /**
     * The callbacks run in order onStart, then onSuccess or onFailure, so the progress dialog is
     * shown before any dismiss.
     */
    private void loadMenuData() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.appMenuUrl, null, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgress();
                switchContent(1);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgress();
                // An empty body counts as a failure and shows the error view.
                if (!"".equals(responseInfo.result)) {
                    try {
                        MenuItemModel menuItemModel = new Gson().fromJson(responseInfo.result, MenuItemModel.class);
                        // A null model, or missing or empty data, also shows the error view
                        // instead of an empty tab bar.
                        if (menuItemModel == null || null == menuItemModel.data || menuItemModel.data.size() <= 0) {
                            switchContent(1);
                            return;
                        }
                        // The list must be filled and the selection set before setupTabs, which
                        // reads titleBarModels to build the views and fragments.
                        titleBarModels.clear();
                        titleBarModels.addAll(menuItemModel.data);
                        switchContent(0);
                        initTitleBarSelection();
                        setupTabs();
                    } catch (Exception ex) {
                        switchContent(1);
                    }
                } else {
                    switchContent(1);
                }
            }
        });
    }

    private void showProgress() {
        //使用ProgressDialog 显示是否尚有未完成的耗时操作正在执行
        progressDialog = ProgressDialog.show(MainActivity.this, "提示", "正在加载数据...");
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempImageFile = new File(context.getFilesDir().getAbsolutePath(), "tmp.png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + ".fileprovider";
            tempImageUri = FileProvider.getUriForFile(context, authority, tempImageFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            tempImageUri = Uri.fromFile(tempImageFile);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * Lets other code post message 0 (show the bottom bar), 1 (file chooser) or SCAN_REQUEST_CODE
     * (scanner).
     */
    public Handler getHandler() {
        return this.mHandler;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1001 matches the request made in requestCameraPermission.
        if (requestCode == 1001) {
            // Any denied permission makes grantType nonzero; values 1 and 2 take the same branch
            // here.
            int grantType = 0;//grantType=0表示权限打开，否则表示权限被拒绝
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(((Activity) context), permissions[i]);
                    if (canAskAgain) {//可再次申请
                        grantType = 1;
                    } else if (!canAskAgain)//不再询问
                    {
                        grantType = 2;
                    }
                }

            }
            if (grantType == 0) {
                launchCamera();
            } else {
                //禁用了权限  给你吱声
                if (null != uploadMsg) {
                    uploadMsg.onReceiveValue(null);
                    uploadMsg = null;
                }

                if (null != fileCallbackArray) {
                    fileCallbackArray.onReceiveValue(null);
                    fileCallbackArray = null;
                }


                // The dialog cannot be dismissed by tapping outside. Its positive button opens
                // this app's system settings page with request code 1, which onActivityResult has
                // no branch for.
                permissionDialog = new AlertDialog.Builder(this)
                        .setMessage("拍照功能需要您同意相机权限")
                        .setCancelable(false)
                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                permissionDialog.cancel();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //跳转到应用设置页面
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + getPackageName());
                                intent.setData(uri);
                                startActivityForResult(intent, 1);
                                permissionDialog.cancel();
                            }
                        }).create();
                permissionDialog.show();
            }

        }
    }

    /**
     * With the permission already granted the camera opens at once; otherwise the answer comes
     * back through onRequestPermissionsResult under code 1001.
     */
    public void requestCameraPermission() {
        String permissions[] = {Manifest.permission.CAMERA};
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            ActivityCompat.requestPermissions(this, permissions, 1001);
        } else {
            launchCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 二维码扫描结果
        if (requestCode == SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            BaseWebFragment baseWebFragment = (BaseWebFragment) fragments
                    .get(viewPager.getCurrentItem());
            String method = data.getStringExtra("method");
            if ("post".equals(method)) {
                String dataStr = data.getStringExtra("data");
                AppLogger.logToFile("扫码结果：" + dataStr);
                baseWebFragment.loadWithPrefix(data.getStringExtra("url"), TextUtils.isEmpty(dataStr) ? "" : dataStr);
            } else {
                baseWebFragment.loadUrl(data.getStringExtra("url"));
            }
        } else if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // Without a pending callback there is nothing to answer, so the result is dropped.
            if (null != this.uploadMsg || null != this.fileCallbackArray) {
                // null when the picker was cancelled or returned no intent.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null
                        : data.getData();
                // The array callback takes priority and is handled through ClipData; the single
                // callback gets one URI, replaced by its compressed copy when it is an image.
                if (null != this.fileCallbackArray) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (null != this.uploadMsg) {
                    Uri newImgUri = null == result ? null : saveImageToMediaStore(result);
                    uploadMsg.onReceiveValue(newImgUri);
                    uploadMsg = null;
                }
            } else {
                return;
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            //该Uri就是拍完后存储照片的Uri,对应标准的MediaStore数据库；取消拍照时不读取上次留下的照片
            Uri imgUri = resultCode == Activity.RESULT_OK ? saveImageToMediaStore(tempImageUri) : null;
            if (null != uploadMsg) {
                uploadMsg.onReceiveValue(imgUri);
                uploadMsg = null;
            }

            if (null != fileCallbackArray) {
                // The array callback receives an empty array when no image is available, while the
                // single callback receives null.
                Uri[] imgUris = null == imgUri ? new Uri[0] : new Uri[]{imgUri};
                fileCallbackArray.onReceiveValue(imgUris);
                fileCallbackArray = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Before the menu loads there are no fragments, so back goes straight to the exit logic.
        if (fragments.size() > 0) {
            // When the current page's fragment reports the press as handled, the activity neither
            // shows the toast nor exits.
            if (((BaseWebFragment) fragments.get(viewPager.getCurrentItem())).handleBackPress()) {
                return;
            }
        }
        handleBackExit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Shows the content area again before refetching; a new failure brings the error view
        // back.
        if (id == R.id.btn_reload) {
            switchContent(0);
            loadMenuData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // context is set before loadMenuData and the later permission and camera code that read
        // it.
        context = this;
        bindViews();
        switchContent(0);
        loadMenuData();
        AnalyticsAgent.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page period that onResume opened under the same name.
        AnalyticsAgent.onPageEnd(context, "MainActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the page period for analytics; it pairs with onPause.
        AnalyticsAgent.onPageStart(context, "MainActivity");

    }

}
