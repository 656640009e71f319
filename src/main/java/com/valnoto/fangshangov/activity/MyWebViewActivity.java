/*
 * Hosts a row of web-page tabs built from a menu fetched over HTTP, and answers page requests for
 * QR scanning, photo capture and file upload. onCreate requests the menu JSON. A non-empty data
 * list replaces titleBarModels, selects the first entry and builds one title bar view and one
 * WebViewFragment per entry, while any failure swaps the content for the reload screen.
 * titleBarModels, titleBarViews and fragments share indexes, and each title bar view's id is its
 * index, which the tab listener and selectTabByUrl rely on. Upload requests arrive as handler
 * messages that store the page's callback, go through the camera permission check or a chooser
 * dialog, and end in onActivityResult, which compresses images before answering and clearing the
 * callback.
 */
package com.valnoto.fangshangov.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import app.qrscan.BitmapUtilsFactory;
import app.qrscan.BitmapCompressor;
import app.qrscan.AppLogger;
import app.qrscan.ApiUrls;
import app.qrscan.ActivityTask;
import app.qrscan.AnalyticsAgent;
import app.qrscan.core.adapter.PageAdapter;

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

public class MyWebViewActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Serves both as the scan activity's request code and as the Message.what the handler treats
	 * as a scan request, so it must differ from the message codes 0 and 1.
	 */
	public static int REQUEST_CODE_SCAN = 1000; // 扫码请求码
	/**
	 * The request codes 1000 to 1003 must stay distinct, because onActivityResult and
	 * onRequestPermissionsResult dispatch on the code alone.
	 */
	private static int REQUEST_CODE_FILE_CHOOSER = 1002; // 选择文件请求码
	private static int REQUEST_CODE_CAMERA = 1003; // 拍照请求码


	// UI 控件
	private Context context;
	private LayoutInflater inflater;
	private NoScrollViewPager viewPager;
	private RelativeLayout contentLayout;
	private LinearLayout netErrorLayout;
	private Button reloadButton;

	/**
	 * Index i in titleBarViews, fragments and titleBarModels describes the same tab; setupTabs
	 * refills the first two from the third, and the loops that rebind views index the models by
	 * view position.
	 */
	private List<View> titleBarViews = new ArrayList<>();
	private List<Fragment> fragments = new ArrayList<>();
	private PageAdapter pageAdapter;
	/**
	 * Replaced on each showProgress call; dismissProgress closes whichever dialog was shown last.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Pending upload callbacks taken from an OpenFileChooserModel: this one takes a single Uri,
	 * uploadMessageArray a Uri array. Each path that answers one sets it back to null so it is
	 * answered at most once, and onActivityResult uses their nullness to tell whether a chooser
	 * result is still awaited.
	 */
	private ValueCallback uploadMessage;
	private ValueCallback<Uri[]> uploadMessageArray;
	private AlertDialog permissionDialog;
	/**
	 * Starts at 0, so the first back press always shows the exit toast.
	 */
	private long lastBackPressTime;//退出程序计时
	/**
	 * Filled only from the menu response; the isSelected flags decide which half of each title bar
	 * bindTitleBar shows.
	 */
	public ArrayList<TitleBarModel> titleBarModels = new ArrayList<>();

	// 图片网络加载。
	private BitmapUtils bitmapUtils;
	/**
	 * Each config is rebuilt on every type-0 bind for its tab index and also stored as the image
	 * view's tag, so loadCallback can retry with it.
	 */
	private BitmapDisplayConfig newsConfig;
	private BitmapDisplayConfig meConfig;
	private BitmapDisplayConfig appointmentConfig;
	private BitmapDisplayConfig askConfig;
	private BitmapDisplayConfig homeConfig;
	private BitmapDisplayConfig newsPressedConfig;
	private BitmapDisplayConfig mePressedConfig;
	private BitmapDisplayConfig askPressedConfig;
	private BitmapDisplayConfig appointmentPressedConfig;
	private BitmapDisplayConfig homePressedConfig;

	BitmapLoadCallBack<ImageView> loadCallback = new DefaultBitmapLoadCallBack<ImageView>() {
		@Override
		public void onLoadFailed(ImageView imageView, String image, Drawable drawable) {
			super.onLoadFailed(imageView, image, drawable);
			// The tag must be set to the view's BitmapDisplayConfig before display is called (see
			// bindTitleBar), because a failed load is displayed once more with that same config;
			// the tag is cleared for that retry, so a second failure keeps the placeholder.
			BitmapDisplayConfig config = (BitmapDisplayConfig) imageView.getTag();
			if (config != null) {
				imageView.setTag(null);
				bitmapUtils.display(imageView, image, config, loadCallback);
			}
		}
	};

	// 切换tab的时候进行响应。
	@SuppressLint("ShowToast")
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A view's id equals its tab index (see setupTabs), so only the clicked tab is marked;
			// clicking id 2 of five tabs clears flags 0, 1, 3 and 4.
			for (int i = 0; i < titleBarModels.size(); i++) {
				if (i == view.getId()) {
					titleBarModels.get(i).isSelected = true;
				} else {
					titleBarModels.get(i).isSelected = false;
				}
			}

			// Type 1 refreshes names, colours and visible halves without reloading icons.
			for (int i = 0; i < titleBarViews.size(); i++) {
				bindTitleBar(titleBarViews.get(i), titleBarModels.get(i), 1, i);
			}

			// Switches without the page animation, then reads the position back so the fragment
			// matches the pager.
			viewPager.setCurrentItem(view.getId(), false);
			BaseWebFragment fragment = (BaseWebFragment) fragments.get(viewPager
					.getCurrentItem());
			// Passes an empty link rather than the tab's configured link; which page then loads is
			// decided inside the fragment.
			fragment.loadUrlOrDefault("");
		}


	};

	/**
	 * 选择Tab
	 *
	 * @param varLink 链接
	 */
	public void selectTabByUrl(String varLink) {
		// Compares links with their query strings removed and takes the first match, e.g.
		// "/news?id=5" selects a tab whose link is "/news" or "/news?page=1"; with no match
		// nothing changes. Both links must be non-null, since stripQuery calls contains on them.
		for (int position = 0; position < titleBarModels.size(); position++) {
			TitleBarModel menu = titleBarModels.get(position);
			if (stripQuery(varLink).equals(stripQuery(menu.link))) { // 如果找到匹配的菜单项。
				// 设置标题栏的显示状态
				for (int i = 0; i < titleBarModels.size(); i++) {
					TitleBarModel menu2 = titleBarModels.get(i);
					if (position == i) {
						menu2.isSelected = true;
					} else {
						menu2.isSelected = false;
					}
				}
				for (int i = 0; i < titleBarViews.size(); i++) {
					bindTitleBar(titleBarViews.get(i), titleBarModels.get(i), 1, i);
				}
				// 设置ViewPager的位置
				viewPager.setCurrentItem(position, false);
				// 载入目标URL
				BaseWebFragment fragment = (BaseWebFragment) fragments.get(viewPager.getCurrentItem());
				// The full link, query included, is loaded; the query only plays no part in
				// matching.
				fragment.loadUrlOrDefault(varLink);
				break;
			}
		}
	}

	/**
	 * Lets other objects post messages to the handler below: what 1 with an OpenFileChooserModel
	 * starts an upload, what REQUEST_CODE_SCAN opens the scanner, and what 0 is accepted and
	 * ignored.
	 */
	public Handler getHandler() {
		return this.handler;
	}

	/**
	 * 处理文件选择和扫码请求的消息。
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Built with the no-argument constructor during activity construction, so messages run
			// on the main looper, where dialogs and activities may be started.
			if (msg.what == 0) {
			} else if(msg.what == 1) {
				// Both callbacks are stored before any prompt, because the answer comes later from
				// onActivityResult, onRequestPermissionsResult or the dialog's cancel listener.
				// With capture enabled the chooser dialog is skipped and the camera is requested
				// directly.
				OpenFileChooserModel model = (OpenFileChooserModel) msg.obj;
				uploadMessage = model.getUploadMsg();
				uploadMessageArray = model.getUploadMsgL();

				String acceptType = model.getAcceptType();
				boolean captureEnabled = model.getIsCaptureEnabled();

				if (captureEnabled) {
					checkCameraPermission();
				} else {
					showChooserDialog(acceptType);
				}
			} else if(msg.what == REQUEST_CODE_SCAN) {
				// 打开扫码Activity
				Intent intent = new Intent(context,
						ErcodeScanActivity.class);
				// The result returns to onActivityResult under the same code, where the current
				// fragment loads the returned url.
				startActivityForResult(intent, REQUEST_CODE_SCAN);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_web_view);
		this.context = this;
		// initViews must run first, because showContentOrError and the reload listener use the
		// views it looks up.
		initViews();
		// 显示内容区域，隐藏网络错误界面。
		showContentOrError(SHOW_CONTENT);
		// 加载菜单列表
		loadMenuData();

		AnalyticsAgent.init(this);
	}

	@Override
	public void onClick(View view) {
		// Only the reload button is registered with this listener; it shows the content area again
		// and repeats the menu request, whose failure brings the error screen back.
		if(view.getId()== R.id.btn_reload) {
			// 显示网站内容页面，隐藏网络错误页面。
			showContentOrError(SHOW_CONTENT);
			// 重新加载菜单项。
			loadMenuData();
		}
	}

	private void initViews() {
		this.viewPager = findViewById(R.id.nsv_content);
		this.inflater = LayoutInflater.from(this);
		this.contentLayout = findViewById(R.id.ll_content);
		this.netErrorLayout = findViewById(R.id.ll_net_error);
		this.reloadButton = findViewById(R.id.btn_reload);
		this.reloadButton.setOnClickListener(this);
	}

	// 加载菜单数据。
	private void loadMenuData() {
		// A new HttpUtils per request; onStart shows the progress dialog and both onSuccess and
		// onFailure dismiss it, so it closes on either outcome.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				ApiUrls.appMenuUrl,
				null,
				new RequestCallBack<String>() {
					@Override
					public void  onStart() {
						showProgress();
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgress();
						// A null body is passed to Gson, which returns null for it, so it ends in
						// the error branch like an empty body; malformed JSON throws and is caught
						// below.
						if (!"".equals(responseInfo.result)) {
							try {
								Gson jsonParser = new Gson();
								MenuItemModel menuItem = jsonParser.fromJson(responseInfo.result, MenuItemModel
										.class);
								if (null != menuItem && null != menuItem.data && menuItem.data.size() > 0) {
									/**
									 * 数据绑定
									 */
									titleBarModels.clear();
									titleBarModels.addAll(menuItem.data);

									showContentOrError(SHOW_CONTENT);
									// updateTitleBarSelection must run before setupTabs, which
									// binds each view from the isSelected flags it sets.
									updateTitleBarSelection();
									setupTabs();
								} else {
									// A response with no menu entries is shown as the network
									// error screen too.
									showContentOrError(SHOW_NET_ERROR);
								}
							} catch (Exception e) {
								showContentOrError(SHOW_NET_ERROR);
							}
						} else {
							showContentOrError(SHOW_NET_ERROR);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgress();
						showContentOrError(SHOW_NET_ERROR);
					}
				});
	}

	/**
	 * 绑定菜单项目到标题栏控件上
	 *
	 * @param view  控件
	 * @param model 数据
	 * @param type  0：加载图标 1：只刷新文字和选中状态
	 * @param index 菜单位置
	 */
	private void bindTitleBar(View view, TitleBarModel model, int type, int index) {
		// Created on the first bind of either type, and its cache is cleared only then, right
		// after creation.
		if (null == bitmapUtils) {
			if (type == 0) {
				bitmapUtils = BitmapUtilsFactory.create(getApplicationContext());
			} else {
				bitmapUtils= BitmapUtilsFactory.create(getApplicationContext());
			}
			bitmapUtils.clearCache();
		}

		// Each title bar has two halves: the top shows the pressed icon (imageS) in the pressed
		// text colour, the bottom the normal icon (image) in the normal colour; selection only
		// toggles which half is visible.
		TextView titleTop = view.findViewById(R.id.tv_top_title_bar);
		TextView titleBottom = view.findViewById(R.id.tv_bottom_title_bar);
		ImageView imgTop = view.findViewById(R.id.img_top_title_bar);
		ImageView imgBottom = view.findViewById(R.id.img_bottom_title_bar);
		LinearLayout lineLayoutTop = view.findViewById(R.id.ll_top);
		LinearLayout lineLayoutBottom = view.findViewById(R.id.ll_bottom);
		// Type 0 builds configs and starts icon loads for indexes 0 to 4 only, so a tab at index 5
		// or later gets its name and selection but no icon. Type 1 goes straight to texts and
		// visibility.
		if (type == 0) {

			// For every index the loading and failed drawables are the same bundled icon, so a
			// missing network icon leaves the built-in one; RGB_565 and the screen-size cap limit
			// bitmap memory. Tags are set before display so loadCallback can retry.
			if (index ==0) {
				//首页 -1
				homePressedConfig = new BitmapDisplayConfig();
				homePressedConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				homePressedConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
				homePressedConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_home_press));
				homePressedConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_home_press));
				homeConfig = new BitmapDisplayConfig();
				homeConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				homeConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
				homeConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_home));
				homeConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_home));
				imgTop.setTag(homePressedConfig);
				imgBottom.setTag(homeConfig);
				bitmapUtils.display(imgTop, model.imageS, homePressedConfig, loadCallback);
				bitmapUtils.display(imgBottom, model.image, homeConfig, loadCallback);

			}else if (index ==1) {
				//资讯 -2
				newsPressedConfig = new BitmapDisplayConfig();
				newsPressedConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				newsPressedConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
				newsPressedConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_news_press));
				newsPressedConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_news_press));
				newsConfig = new BitmapDisplayConfig();
				newsConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				newsConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
				newsConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_news));
				newsConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_news));
				imgTop.setTag(newsPressedConfig);
				imgBottom.setTag(newsConfig);
				bitmapUtils.display(imgTop, model.imageS, newsPressedConfig, loadCallback);
				bitmapUtils.display(imgBottom, model.image, newsConfig, loadCallback);
			}else if (index ==2) {
				//预约 -3
				appointmentPressedConfig = new BitmapDisplayConfig();
				appointmentPressedConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				appointmentPressedConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
				appointmentPressedConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_appointment_press));
				appointmentPressedConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_appointment_press));
				appointmentConfig = new BitmapDisplayConfig();
				appointmentConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				appointmentConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
				appointmentConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_appointment));
				appointmentConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_appointment));
				imgTop.setTag(appointmentPressedConfig);
				imgBottom.setTag(appointmentConfig);
				bitmapUtils.display(imgTop, model.imageS, appointmentPressedConfig,loadCallback);
				bitmapUtils.display(imgBottom, model.image, appointmentConfig,loadCallback);
			}else if (index ==3) {
				//问答  -4
				askPressedConfig = new BitmapDisplayConfig();
				askPressedConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				askPressedConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
				askPressedConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_ask_press));
				askPressedConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_ask_press));
				askConfig = new BitmapDisplayConfig();
				askConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				askConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
				askConfig.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.icon_menu_ask));
				askConfig.setLoadingDrawable(getResources().getDrawable(R.mipmap.icon_menu_ask));
				imgTop.setTag(askPressedConfig);
				imgBottom.setTag(askConfig);
				bitmapUtils.display(imgTop, model.imageS, askPressedConfig, loadCallback);
				bitmapUtils.display(imgBottom, model.image, askConfig, loadCallback);
			}else if (index ==4) {
				//我的  -5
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
				imgTop.setTag(mePressedConfig);
				imgBottom.setTag(meConfig);
				bitmapUtils.display(imgTop, model.imageS, mePressedConfig, loadCallback);
				bitmapUtils.display(imgBottom, model.image, meConfig, loadCallback);
			}

		}
		/**
		 * 菜单名称
		 */
		titleTop.setText(model.name);
		titleBottom.setText(model.name);
		// Colours are reset on every bind, type 1 included, so the pressed and normal colours
		// never swap between halves.
		titleTop.setTextColor(getResources().getColor(
				R.color.menu_text_press));
		titleBottom.setTextColor(getResources().getColor(
				R.color.menu_text));
		if (model.isSelected){
			lineLayoutTop.setVisibility(View.VISIBLE);
			lineLayoutBottom.setVisibility(View.GONE);
		}else {
			lineLayoutTop.setVisibility(View.GONE);
			lineLayoutBottom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 去掉URL中"?"后面的查询字符串。
	 *
	 * @param url URL字符串。
	 * @return 去掉查询字符串后的URL。
	 */
	private String stripQuery(String url) {
		// Cuts at the first '?', e.g. "/a?b=1?c=2" becomes "/a"; a link without '?' comes back
		// unchanged, and a null link throws.
		if (url.contains("?")) {
			return url.substring(0, url.indexOf("?"));
		}
		return url;
	}

	// 显示内容界面
	private static final int SHOW_CONTENT = 0;
	// 显示网络错误界面
	private static final int SHOW_NET_ERROR = 1;

	// 显示网站内容或显示网络错误提示。
	private void showContentOrError(int showWhat) {
		// Any value other than the two constants leaves both layouts as they are.
		if (showWhat == SHOW_CONTENT) {
			contentLayout.setVisibility(View.VISIBLE);
			netErrorLayout.setVisibility(View.GONE);
		} else if (showWhat == SHOW_NET_ERROR) {
			contentLayout.setVisibility(View.GONE);
			netErrorLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 装配菜单。
	 */
	private void setupTabs() {
		LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		// 加载菜单项目。
		titleBarViews.clear();
		// Both lists are emptied before rebuilding, so a reload after an error starts from
		// scratch; the adapter set below is a new one over fresh fragments.
		fragments.clear();
		for (int i = 0; i < titleBarModels.size(); i++) {
			TitleBarModel model = titleBarModels.get(i);

			// 获取菜单布局。
			View view = inflater.inflate(R.layout.layout_title_bar,null);

			// The id is the tab index, which tabClickListener reads back to find the model and the
			// pager page.
			view.setId(i);
			view.setOnClickListener(tabClickListener);

			// The view is added after binding, keeping its position in titleBarViews equal to i.
			bindTitleBar(view, model, 0, i);
			// 添加到列表中
			titleBarViews.add(view);

			// 创建Fragment
			WebViewFragment fragment = WebViewFragment.newInstance(model.link);
			// Each fragment gets the tab's link as configured, query string included.
			fragments.add(fragment);
		}

		pageAdapter = new PageAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pageAdapter);
		// Asks the pager to keep up to ten pages on each side of the current one, which covers
		// every tab bindTitleBar has icons for.
		viewPager.setOffscreenPageLimit(10);
		viewPager.setCurrentItem(0, false);

		new ActivityTask(this, 1).execute();
	}

	/**
	 * 显示进度条。
	 */
	private void showProgress() {
		// Each call creates a new dialog and overwrites the field; it is called from the menu
		// request's onStart.
		progressDialog = ProgressDialog.show(this, "提示", "正在加载数据...");
	}

	/**
	 * 隐藏进度条。
	 */
	private void dismissProgress() {
		// Relies on showProgress having run before; a null field here would throw.
		progressDialog.dismiss();
	}

	/**
	 * 两次退出程序
	 */
	private void exitOnDoubleBack() {
		// Example: a press at 10,000 ms shows the toast and stores 10,000; a second press at
		// 11,500 ms is 1,500 later and finishes the activity, while one at 12,500 ms shows the
		// toast again and restarts the window.
		if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * 更新标题栏中各个标签的选中状态，默认选中第一项。
	 */
	private void updateTitleBarSelection() {
		for (int i = 0; i < titleBarModels.size(); i++) {
			TitleBarModel item = titleBarModels.get(i);
			// Ids become the 1-based position as a string, "1" to "n", overwriting any id from the
			// response; only the first entry starts selected.
			item.id = "" + (i + 1);
			if (i == 0) {
				item.isSelected = true;
			} else {
				item.isSelected = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Before the menu loads no fragments exist, so back goes straight to the double-press
		// exit.
		if (fragments.size() <= 0) {
			exitOnDoubleBack();
		} else {
			BaseWebFragment fragment = (BaseWebFragment) fragments.get(viewPager.getCurrentItem());
			// The current page gets the press first; only when handleBackPress returns false does
			// the exit logic run.
			boolean handled = fragment.handleBackPress();
			if (!handled) {
				exitOnDoubleBack();
			}
		}
	}

	// 压缩拍照的图片后，保存到本地位图并返回图片的URI。
	private Uri saveCompressedImage(Uri originalImageUri) {
		// Returns null if the source bitmap cannot be read. Each successful call adds a new image
		// to the device's MediaStore. A file whose type is known and not an image is returned
		// unchanged, to be uploaded as it is.
		String type = getContentResolver().getType(originalImageUri);
		// A null type, when the resolver cannot tell, falls through and is treated as an image.
		if (type != null && !type.startsWith("image/")) {
			return originalImageUri;
		}
		Uri targetImageUri = null;
		try {
			// 加载原图片并压缩
			Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(
					getContentResolver(), originalImageUri);
			// The bitmap is read in full before compression, and only the compressed copy is
			// inserted.
			Bitmap compressedBitmap = BitmapCompressor
					.compressBitmap(originalBitmap);
			// 保存压缩后的图片到本地
			String targetImagePath = MediaStore.Images.Media.insertImage(
					getContentResolver(), compressedBitmap, null, null);
			targetImageUri = Uri.parse(targetImagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return targetImageUri;
	}

	/**
	 * The camera app writes each photo to one fixed file in internal storage, overwritten by every
	 * capture; tempImageUri is kept for onActivityResult, which compresses from it.
	 */
	private void openCamera() {
		// 使用系统内置相机进行拍照。
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 将拍摄的图片保存为内部文件
		tempImageFile = new File(context.getFilesDir().getAbsolutePath(),
				"tmp.png");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// 通过FileProvider创建一个content类型的Uri
			String pkgName = context.getPackageName();
			tempImageUri = FileProvider.getUriForFile(context,pkgName
					+ ".fileprovider", tempImageFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			tempImageUri = Uri.fromFile(tempImageFile);
		}
		// 设置拍照图片文件输出地址
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
		// 拍摄图片
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}


	/**
	 * Set by openCamera and read when REQUEST_CODE_CAMERA returns; both stay null until a capture
	 * starts.
	 */
	private File tempImageFile = null;
	private Uri tempImageUri = null;

	/**
	 * Only CAMERA is checked; when it is missing the user is asked and the flow resumes in
	 * onRequestPermissionsResult, otherwise the camera opens at once.
	 */
	public void checkCameraPermission() {
		String[] permissions = { Manifest.permission.CAMERA };

		boolean haveAllPermission = true;
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				haveAllPermission = false;
			}
		}

		if (!haveAllPermission) {
			ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
		} else {
			// 打开相机
			openCamera();
		}
	}

	// 申请权限的请求码
	private static final int REQUEST_CODE_PERMISSIONS = 1001;

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {

		if (requestCode == REQUEST_CODE_PERMISSIONS) {

			// 0：全部授权 1：被拒绝，可再次申请 2：被拒绝，不再提示
			int permissionState = 0;
			// A later denied permission overwrites an earlier one's state, and states 1 and 2 are
			// handled alike below; an empty grantResults array leaves the state at 0.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					permissionState = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i]) ? 1 : 2;
				}
			}
			if (permissionState == 0) {
				openCamera();
			} else {// 跳转到系统设置权限页面
				// On denial the page's pending callbacks are answered with null before the
				// settings dialog appears, so the upload request ends.
				if (null != uploadMessage) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
				if (null != uploadMessageArray) {
					uploadMessageArray.onReceiveValue(null);
					uploadMessageArray = null;
				}

				// Kept in a field because its own button listeners cancel it; back and outside
				// taps cannot dismiss it.
				permissionDialog = new AlertDialog.Builder(this)
						.setMessage("拍照功能需要您同意相机权限")
						.setCancelable(false)
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										permissionDialog.cancel();
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// Opens this app's details page in system settings, where
										// the camera permission can be granted.
										Intent intent = new Intent(
												Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										intent.setData(Uri
												.parse("package:"
														+ getPackageName()));
										startActivityForResult(intent, 1);
										permissionDialog.cancel();
									}
								}).create();
				permissionDialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 处理扫码界面返回的结果
		 */
		if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
			// On RESULT_OK the scanner returns an Intent with "method" and "url" extras, plus
			// "data" for post, and the current page loads the result.
			BaseWebFragment fragment = (BaseWebFragment) fragments.get(viewPager.getCurrentItem());
			String method = data.getStringExtra("method");
			// For "post" the scanned data, or an empty string when absent, goes with the url to
			// loadWithPrefix; any other method loads the url directly.
			if("post".equals(method)) {
				String page = data.getStringExtra("data");
				AppLogger.logToFile("扫码结果："+page);
				if(TextUtils.isEmpty(page)) {
					page = "";
				}
				fragment.loadWithPrefix(data.getStringExtra("url"), page);
			} else {
				fragment.loadUrl(data.getStringExtra("url"));
			}
		} else if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
			// 处理文件选择程序返回的文件路径。
			if (null == uploadMessage && null == uploadMessageArray) {
				return;
			}
			// A cancelled chooser or missing Intent gives null. The array callback wins when both
			// are set and reads the Intent itself in handleFileChooserResult; the single callback
			// gets one compressed Uri or null.
			Uri result = data == null || resultCode != RESULT_OK ? null
					: data.getData();
			if (uploadMessageArray != null) {
				handleFileChooserResult(requestCode, resultCode, data);
			} else if (uploadMessage != null) {
				Uri targetImageUri = null == result ? null : saveCompressedImage(result);
				uploadMessage.onReceiveValue(targetImageUri);
				uploadMessage = null;
			}
		} else if (requestCode == REQUEST_CODE_CAMERA) {
			// 处理系统相机应用返回的图片文件；取消拍照时不读取上次留下的照片。
			Uri targetImageUri = resultCode == RESULT_OK ? saveCompressedImage(tempImageUri) : null;
			// The single callback receives the compressed capture, or null.
			if (null != uploadMessage) {
				uploadMessage.onReceiveValue(targetImageUri);
				uploadMessage = null;
			}
			if (null != uploadMessageArray) {
				// targetImageUri is null when the camera was cancelled or the capture file cannot
				// be read.
				if (null == targetImageUri) { // 用户未拍照
					uploadMessageArray.onReceiveValue(new Uri[0]);
				} else {
					uploadMessageArray.onReceiveValue(new Uri[] { targetImageUri });
				}
				uploadMessageArray = null;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileChooserResult(int requestCode, int resultCode,
										 Intent intent) {
		// Repeats the caller's checks, so nothing is answered unless an array callback is pending.
		if (requestCode != REQUEST_CODE_FILE_CHOOSER
				|| uploadMessageArray == null) {
			return;
		}
		// Stays null on cancel or a missing Intent, and null is then delivered.
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				// Multiple selections arrive as ClipData, one Uri per item, e.g. three picked
				// files give a three-element array.
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				// A non-null data string replaces any ClipData result with a single-element array.
				if (dataString != null) {
					results = new Uri[] { Uri.parse(dataString) };
				}
			}
		}
		// Each picked image is replaced by a compressed copy inserted into MediaStore; other
		// files stay as picked. An entry becomes null if that copy fails with an IOException.
		if (results != null && results.length > 0) {
			for (int i = 0; i < results.length; i++) {
				results[i] = saveCompressedImage(results[i]);
			}
		}
		// Answered once and cleared, so a later result under the same code returns early in
		// onActivityResult.
		uploadMessageArray.onReceiveValue(results);
		uploadMessageArray = null;
	}

	private void openFileChooser(String acceptType) {

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		String type = TextUtils.isEmpty(acceptType) ? "*/*" : acceptType;
		intent.setType(type);

		Intent chooserIntent = Intent.createChooser(intent, "上传文件");
		// Wrapped in a chooser titled for upload, and the result returns under
		// REQUEST_CODE_FILE_CHOOSER.
		startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER);
	}

	private void showChooserDialog(final String acceptType) {
		// Item 0 takes a photo through the permission check, item 1 opens the file picker with the
		// page's accept type.
		String[] items = { "拍照", "文件上传" };
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							checkCameraPermission();
						} else {
							openFileChooser(acceptType);
						}
					}
				}).create();
		// Choosing an item dismisses the dialog without cancelling it, so this runs only on back
		// or an outside tap, and answers any pending callback with null so the page is not left
		// waiting.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (null != uploadMessage) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
				if (null != uploadMessageArray) {
					uploadMessageArray.onReceiveValue(null);
					uploadMessageArray = null;
				}
			}
		});
		alertDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the end of the page under the same name that onResume starts it with.
		AnalyticsAgent.onPageEnd(context,"MyWebViewActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.onPageStart(context,"MyWebViewActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
