/*
 * Shows a user's head image full screen with no window transition, and fades it in on first
 * resume. onCreate takes a UserBean from the "user_info" extra. It then either draws a generated
 * placeholder through createDefaultHead or shows the image through ImageLoader, using a bitmap
 * already in the memory cache when there is one so that something appears at once. onResume then
 * sizes the view to 56 dp and starts a 300 ms fade whose values go to FadeUpdateListener. The
 * animationStarted flag limits that to one run per instance.
 */
package com.prirarix.whistle.module.preview.view;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.prirarix.whistle.R;
import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.utils.ScreenUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.widget.TouchImageView;

import java.io.Serializable;
import java.util.List;

/**
 * 用户头像预览，消除activity的跳转动画
 */
public class HeadPreviewActivity extends BaseActivity {
    TouchImageView headImage ;
    View rootView ;
    private UserBean user ;
    Point screenSize ;
    private String headUrl ;
    /**
     * Set once the fade starts, so later onResume calls, such as on returning from another screen,
     * neither reset the size nor replay the fade.
     */
    private boolean animationStarted = false ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_preview);
        
        Serializable data = getIntent().getSerializableExtra("user_info") ;
        
        // A missing extra, or one of another type, ends the screen before any view is looked up,
        // so the view fields stay null in that case.
        if(null == data || !(data instanceof UserBean)) {
            finish() ;
            
        } else {
            screenSize = ScreenUtils.getScreenSize(this) ;
            
            user = (UserBean)data ;
            
            rootView = findViewById(R.id.rl_root_view) ;
            headImage = (TouchImageView)findViewById(R.id.tiv_head_preview) ;
            
            headUrl = user.getHead() ;
            
            // The literal text "null" is treated like an empty URL, so a head stored as that
            // string still gets the generated placeholder.
            if(TextUtils.isEmpty(headUrl) || "null".equalsIgnoreCase(headUrl)) {
                createDefaultHead() ;
            } else {
                
                ImageLoader imageloader = ImageLoader.getInstance() ;
                Bitmap srcBitmap = null ;
                // Looks in ImageLoader's memory cache for bitmaps already decoded for this URI;
                // only the first match is used, at whatever size it was cached.
                List<Bitmap> list = MemoryCacheUtils.findCachedBitmapsForImageUri(user.getHead(), imageloader.getMemoryCache()) ;
                if(!CollectionUtils.isEmpty(list)) {
                    srcBitmap = list.get(0) ;
                }
                
                // With nothing cached, the loader fills the view itself. With a cached copy, that
                // copy is shown at once, and a second load sized to the whole screen is started
                // whose result goes to HeadLoadListener.
                if (srcBitmap == null) {
                    imageloader.displayImage(headUrl, headImage, ImageLoaderUtils.previewOptions, new HeadDisplayListener(this)) ;
                } else {
                    headImage.setImageBitmap(srcBitmap) ;
                    imageloader.loadImage(headUrl, new ImageSize(screenSize.x, screenSize.y),
                            ImageLoaderUtils.previewOptions, new HeadLoadListener(this)) ;
                }
            }
            
            headImage.setOnClickListener(new HeadClickListener(this)) ;
        }
    }
    
    @Override
    protected void showEnterAnimation() {
        // 不进行切换动画
        overridePendingTransition(0, 0) ;
    }

    @Override
    protected void showExitAnimation() {
        // 不进行切换动画
        overridePendingTransition(0, 0) ;
    }
    
    @Override
    protected boolean isFullScreenEnable() {
        return true ;
    }
    
    @Override
    protected void onResume() {
        super.onResume() ;
        // The 56 dp size is set before the fade starts. The black ColorDrawable is handed to
        // FadeUpdateListener, which receives each animated value from 0.0 to 1.0.
        if(!animationStarted) {
            {
                int imgSize = (int)ScreenUtils.dipToPx(56, this) ;
                headImage.getLayoutParams().width = imgSize ; 
                headImage.getLayoutParams().height = imgSize ;
            }
            
            final ColorDrawable finalColorDrawable = new ColorDrawable(Color.BLACK);
            ValueAnimator fadeAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
            fadeAnim.setDuration(300);
            fadeAnim.setInterpolator(new DecelerateInterpolator());
            fadeAnim.addUpdateListener(new FadeUpdateListener(this, finalColorDrawable));
            fadeAnim.start();
            animationStarted = true ;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy() ;
    }
    
    /**
     * Draws a square placeholder as wide as the screen, with a pale fill and the last two
     * characters of the name centred on it. An empty sex counts as "boy". Only "girl" gets the
     * pink fill, and only "boy" gets the male text colour, so any other value gets the blue fill
     * with the female text colour.
     */
    final void createDefaultHead() {
        final String defaultSexShort = "boy" ;// 默认性别
        final String sex ;
        
        if(TextUtils.isEmpty(user.getSex())) {
            sex = defaultSexShort ;
        } else {
            sex = user.getSex() ;
        }
        
        final int textColor = defaultSexShort.equals(sex) ? R.color.default_head_text_color_male
                : R.color.default_head_text_color_female;
        final int fontSize = (int) ScreenUtils.dipToPx(80, this);
        final int color = "girl".equals(sex) ? 0xffffeeee : 0xffe2f5fb;
        int mWidth = ScreenUtils.getScreenSize(this).x;

        Bitmap target = Bitmap.createBitmap(mWidth, mWidth,
                Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(target);

        Paint paintNum = new Paint(Paint.ANTI_ALIAS_FLAG);

        paintNum.setColor(color);
        paintNum.setAntiAlias(true);

        Rect targetRect = new Rect();
        targetRect.right = mWidth;
        targetRect.bottom = mWidth;

        c.drawRect(targetRect, paintNum);

        c.save();
        c.restore();

        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(getResources().getColor(textColor));
        paintText.setTextSize(fontSize);
        paintText.setAntiAlias(true);
        paintText.setTextAlign(Paint.Align.CENTER);

        // The baseline sits half a font size below the centre so that the text looks vertically
        // centred. For example, a width of 1080 and a fontSize of 240 give x = 540 and a baseline
        // of 660.
        int first = mWidth / 2 + fontSize / 2;
        String name = user.getName() == null ? ""
                : user.getName();
        // Keeps at most the last two characters: "Alexander" becomes "er", "A" stays "A", and a
        // null name draws nothing.
        String title = (name.length() >= 2) ? name.substring(name.length() - 2)
                : name;
        c.drawText(title, mWidth / 2, first, paintText);

        c.save();
        
        headImage.setImageBitmap(target);
    }
}
