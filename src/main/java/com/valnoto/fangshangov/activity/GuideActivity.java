/*
 * Shows an onboarding pager of two full-screen images that advances on its own and then opens
 * MainActivity. A background scheduler started in onStart increments currentPage and posts to a
 * main-thread Handler, which moves the pager. Once the count passes the last page, scrolling stops
 * and MainActivity starts. A horizontal swipe of more than 60 pixels, or onStop, halts automatic
 * scrolling; after that, the start button shown on the last page moves on.
 */
package com.valnoto.fangshangov.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.common.base.adapter.GuidePagerAdapter;

import com.valnoto.fangshangov.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Each entry becomes one page in pageViews, so the array length and the list size are equal.
     * onPageSelected uses the length to find the last page.
     */
    private int[] guide_imgs = {R.mipmap.guide1, R.mipmap.guide2};
    private Button btn_start;
    private ViewPager vpGuide;
    private List<View> pageViews;
    /**
     * The value is changed only by AutoScrollTask on the scheduler thread and read on the main
     * thread in handleMessage. Manual swipes don't update it.
     */
    private int currentPage = 0;
    private ScheduledExecutorService scheduler;
    private float downX = 0f;
    private float upX = 0f;


    /**
     * 初始化View
     */
    private void initViews() {
        vpGuide = findViewById(R.id.vp_guide);
        btn_start = findViewById(R.id.btn_start);
    }



    /**
     * 设置轮播图
     */
    private void initPages() {
        pageViews = new ArrayList<>();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int pageImg : guide_imgs) {
            ImageView img = new ImageView(this);
            img.setLayoutParams(layoutParams);
            img.setBackgroundResource(pageImg);
            pageViews.add(img);
        }
        vpGuide.setAdapter(new GuidePagerAdapter(pageViews));
        vpGuide.setOnPageChangeListener(GuideActivity.this);
        vpGuide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                }
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    upX = event.getX();
                    // Taps and drags of 60 pixels or less leave auto-scroll running. Returning
                    // false lets the pager still handle every touch.
                    if (Math.abs(downX - upX) > 60) {
                        stopAutoScroll();
                    }
                }
                return false;
            }
        });
    }


    /**
     * 停止轮播
     */
    private synchronized void stopAutoScroll() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 点击按钮,跳转主页
     *
     * @param v button
     */
    public void clickStart(View v) {
        Intent intent = new Intent(GuideActivity.this, MainActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
        initPages();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new scheduler is created on each onStart because stopAutoScroll shut down and cleared
        // the previous one. The first run comes 2000 ms after start, and each later run comes 2000
        // ms after the previous one finishes.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // 每2秒自动滚动
        scheduler.scheduleWithFixedDelay(new AutoScrollTask(), 2000, 2000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAutoScroll();
    }

    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            // With two pages: the first run sets the value to 1 and shows the second image. The
            // second run sets it to 2, which is not less than 2, so scrolling stops and
            // MainActivity opens about 4 seconds after start.
            currentPage++;
            if (currentPage >= pageViews.size()) {
                stopAutoScroll();
                // The view argument of clickStart is never read, so passing null is fine.
                clickStart(null);
            } else {
                scrollHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // The start button is visible only on the last page.
        if (position == guide_imgs.length - 1) {
            btn_start.setVisibility(View.VISIBLE);
        } else {
            btn_start.setVisibility(View.GONE);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so setCurrentItem runs on the UI thread even though the scheduler sends the
     * message.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            vpGuide.setCurrentItem(currentPage);
        }
    };

}
