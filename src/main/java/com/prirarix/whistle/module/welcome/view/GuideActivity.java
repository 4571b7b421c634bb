/*
 * Pages are decoded synchronously in onCreate into a list that the adapter then serves, one
 * fragment per entry. On the last page, leaving is detected two ways: a drag that ends without
 * changing page, tracked by the page listener's flags, and a single tap caught by a
 * GestureDetector fed from the pager's touch listener. Swipe, tap and back all call enterApp,
 * which a flag limits to one run and which finishes this activity once the next one starts.
 */
package com.prirarix.whistle.module.welcome.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.GetSchoolCloudConfigResultBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * First-launch guide: a pager of UserGuideFragment pages, one per image in the assets folder
 * "guide" (in name order; with none, one page shows the layout's own image). Swiping past or
 * tapping the last page marks the guide as shown and goes on the way WelcomeActivity goes after a
 * later launch: home when logged in, else login (after fetching the school config where the build
 * has a fixed school), else the school choice.
 */
public class GuideActivity extends BaseActivity {
    private static final String GUIDE_ASSET_DIR = "guide";

    WhistleApplication app;
    ViewPager pager;
    /**
     * Filled once before the adapter is set and never changed afterwards; it may hold a single
     * null.
     */
    final List<Bitmap> pages = new ArrayList<>();
    private boolean dragging;
    /**
     * Set on the first enterApp, so a second swipe, tap or back cannot start another screen or
     * fetch.
     */
    private boolean leaving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (WhistleApplication) getApplicationContext();
        loadPages();

        pager = new ViewPager(this);
        // FragmentPagerAdapter adds its fragments into the pager by view id, which a view built in
        // code lacks.
        pager.setId(View.generateViewId());
        setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The bitmap may be null when the assets held no decodable image.
                return new UserGuideFragment(pages.get(position));
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private boolean pageChanged;

            @Override
            public void onPageSelected(int position) {
                pageChanged = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    dragging = true;
                    // Each drag starts with no page change seen.
                    pageChanged = false;
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // A drag that ends on the last page without changing page went past it.
                    if (dragging && !pageChanged && isOnLastPage()) {
                        enterApp();
                    }
                    dragging = false;
                }
            }
        });
        final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (isOnLastPage()) {
                    enterApp();
                }
                return false;
            }
        });
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapDetector.onTouchEvent(event);
                // Returning false leaves every event to the pager, so swiping still works
                // alongside tap detection.
                return false;
            }
        });
    }

    private void loadPages() {
        try {
            String[] names = getAssets().list(GUIDE_ASSET_DIR);
            if (names != null) {
                // Names sort as text, so "10.png" comes before "2.png".
                Arrays.sort(names);
                for (String name : names) {
                    InputStream in = getAssets().open(GUIDE_ASSET_DIR + "/" + name);
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // Files that do not decode are skipped; an IOException ends the loop but
                        // keeps the pages already added.
                        if (bitmap != null) {
                            pages.add(bitmap);
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (pages.isEmpty()) {
            // A single null page keeps the count at 1, so the pager shows one page and that page
            // is the last.
            pages.add(null);
        }
    }

    final boolean isOnLastPage() {
        // With one page, item 0 equals 1 - 1, so any tap leaves.
        return pager.getCurrentItem() == pages.size() - 1;
    }

    /**
     * Back leaves the guide the same way as finishing it.
     */
    @Override
    public void onBackPressed() {
        // Super is not called, so back never finishes the activity directly; once leaving is set,
        // further presses do nothing, e.g. while the school config is being fetched.
        enterApp();
    }

    final void enterApp() {
        if (leaving) {
            return;
        }
        leaving = true;
        WhistleUtils.setGuideShown();
        final Intent intent = new Intent();
        // Extras, and for ACTION_VIEW launches the data and action, are copied so the next screen
        // sees what opened the guide.
        intent.putExtras(getIntent());
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            intent.setData(getIntent().getData());
            intent.setAction(Intent.ACTION_VIEW);
        }
        // Compared by identity with the default-user object, which marks no login.
        if (app.getCurrentUser() != UserBean.getDefaultUser()) {
            intent.setClass(this, MainActivity.class);
            start(intent);
        } else if (app.needFetchCloudConfig()) {
            intent.setClass(this, LoginActivity.class);
            WhistleHttpApi.getInstance().getSchoolInfo(WhistleUtils.getDefaultDomain(app), new ResponseCallback() {
                @Override
                public void onResult(HttpTask httpTask) {
                    DataObject dataObject = (DataObject) httpTask.result;
                    if (dataObject.isOk()) {
                        GetSchoolCloudConfigResultBean resultBean = (GetSchoolCloudConfigResultBean) dataObject.getData();
                        // The first returned item becomes the config, and it is marked ready
                        // before login opens.
                        app.setCloudConfig(resultBean.getItems().get(0));
                        app.setCloudConfigReady(true);
                        start(intent);
                    } else {
                        // On failure a dialog closes the guide on OK; leaving stays set, so no
                        // retry happens from this screen.
                        WhistleUtils.showTipDialog(GuideActivity.this, R.string.tips, R.string.fetch_cloud_config_failed,
                                R.string.ok_ok, false, new ThrottleClickListener() {
                                    @Override
                                    public void onContinuousClick(View v) {
                                        finish();
                                    }
                                });
                    }
                }
            });
        } else {
            if (app.isCloudConfigReady()) {
                intent.setClass(this, LoginActivity.class);
            } else {
                try {
                    intent.setClass(this, Class.forName("com.fenvolix.school.activity.SelectSchoolActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            start(intent);
        }
    }

    final void start(Intent intent) {
        startActivity(intent);
        // Fade transition, then finish, so the guide is not left in the back stack.
        overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
        finish();
    }
}
