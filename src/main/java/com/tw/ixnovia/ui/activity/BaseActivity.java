/*
 * Base class for the app's activities. It records the display width and the rotation property at
 * creation and registers itself with Utils on resume. While in landscape and no window is shown,
 * it hides the status and navigation bars. After a configuration change the bar state is applied
 * again 500 ms later. The preview callbacks are empty, so subclasses override only the ones they
 * use.
 */
package com.tw.ixnovia.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tw.ixnovia.common.PreviewChangeListener;
import com.tw.ixnovia.util.Utils;

public class BaseActivity extends AppCompatActivity implements PreviewChangeListener{
    /**
     * True when persist.sf.forcerotation is 2, or unset, since 2 is the default passed to getInt.
     */
    boolean isLand = false;
    /**
     * Holds the real display width in pixels, including any system-bar area, despite the name.
     */
    protected int screenWidthDp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidthDp = dm.widthPixels;
        isLand = SystemProperties.getInt("persist.sf.forcerotation", 2) == 2;
    }

    @Override
    protected void onResume() {
        Utils.getInstance().setThisActivity(this);
        if (!Utils.getInstance().getIsShowWindow() && isLand){
            setStateBarNavigationHide(true);
        }
        super.onResume();
    }

    /**
     * When the 16:9 flag is 1, gives the view the full width and 9/16 of it as height, centred in
     * its RelativeLayout parent. A width of 1280 gives 720, and integer division rounds down.
     */
    protected void changViewSize(View myView){
        if(Utils.getChangeDisPlay16_9() == 1){
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidthDp,
                    screenWidthDp * 9 / 16);
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT,-1);
            myView.setLayoutParams(lp);
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The bar state is applied again after 500 ms. Unlike onResume, this also shows the bars
        // when the conditions fail.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(!Utils.getInstance().getIsShowWindow() && isLand){
                    setStateBarNavigationHide(true);
                }else{
                    setStateBarNavigationHide(false);
                }
            }
        }, 500);
    }

    /**
     * 隐藏状态栏和虚拟键
     *
     * @param hide true:隐藏 false:显示
     */
    public void setStateBarNavigationHide(boolean hide) {
        View decorView = getWindow().getDecorView();
        if (hide) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // When forcerotation is "1" the navigation bar stays visible; any other value hides it
            // too.
            decorView.setSystemUiVisibility(SystemProperties.get("persist.sf.forcerotation").equals("1") ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * The PreviewChangeListener callbacks do nothing here.
     */
    @Override
    public void voiceChangeView(int type) {

    }

    @Override
    public void shortClick() {

    }

    @Override
    public void takephoto() {

    }

    @Override
    public void isPreviewIng(int num) {

    }
}
