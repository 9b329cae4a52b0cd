/*
 * Full-screen viewer for one image, with previous and next buttons that step through the image
 * list from FileUtils. onCreate reads the "path" extra and requests the list asynchronously. On
 * the main thread it finds the path's index in the list and displays that entry. mImageList and
 * mCurrentPosition then drive the two click handlers, which wrap around at either end.
 */
package com.tw.ixnovia.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.tw.ixnovia.R;
import com.tw.ixnovia.util.FileUtils;
import com.tw.ixnovia.util.Utils;

import java.io.File;
import java.util.List;

public class ImageActivity extends BaseActivity {
    private static final String TAG = "ImageActivity";

    private PhotoView mPicturePV;
    private List<String> mImageList;
    private int mCurrentPosition;
    /**
     * A single empty option set, applied to every Glide load.
     */
    private RequestOptions mRequestOptions;
    private View photo_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image);

        photo_view = findViewById(R.id.photo_view);
        mPicturePV = findViewById(R.id.picturePV);
        mRequestOptions = new RequestOptions();
        final String path = getIntent().getExtras().getString("path");
        // With no path extra nothing is loaded and the list stays null, so both arrows only show
        // the no-more-images toast.
        if (path != null) {
            FileUtils.getImageFileListAsync(new FileUtils.FileListCallback() {
                @Override
                public void onResult(List<String> imageList) {
                    // Fields and Glide are touched only on the main thread, whichever thread
                    // delivers the list, and not once the viewer has been left.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) {
                                return;
                            }
                            mImageList = imageList;
                            if (mImageList != null) {
                                mCurrentPosition = mImageList.indexOf(path);
                                if (mCurrentPosition == -1) {
                                    mCurrentPosition = 0; // 如果未找到，默认显示第一张
                                }
                                displayImage(mCurrentPosition);
                            } else {
                                Glide.with(ImageActivity.this)
                                        .asDrawable()
                                        .load(Uri.fromFile(new File(path)))
                                        .apply(mRequestOptions)
                                        .into(mPicturePV);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Ignores out-of-range positions. For example, an empty list gives index -1, which onCreate
     * resets to 0; 0 is then out of range, so the view stays blank.
     */
    private void displayImage(int position) {
        if (mImageList != null && position >= 0 && position < mImageList.size()) {
            String imagePath = mImageList.get(position);
            Glide.with(this)
                    .asDrawable()
                    .load(Uri.fromFile(new File(imagePath)))
                    .apply(mRequestOptions)
                    .into(mPicturePV);
        }
    }

    /**
     * Example with three images: from position 0, previous goes to -1 and wraps to 2. From
     * position 2, next goes to 3 and wraps to 0.
     */
    public void onPreviousClick(View view) {
        if (mImageList == null || mImageList.isEmpty()) {
            Toast.makeText(this, "没有更多图片", Toast.LENGTH_SHORT).show();
            return;
        }

        mCurrentPosition--;
        if (mCurrentPosition < 0) {
            mCurrentPosition = mImageList.size() - 1; // 循环到最后一张
        }
        displayImage(mCurrentPosition);
    }

    public void onNextClick(View view) {
        if (mImageList == null || mImageList.isEmpty()) {
            Toast.makeText(this, "没有更多图片", Toast.LENGTH_SHORT).show();
            return;
        }

        mCurrentPosition++;
        if (mCurrentPosition >= mImageList.size()) {
            mCurrentPosition = 0; // 循环到第一张
        }
        displayImage(mCurrentPosition);
    }

    @Override
    protected void changViewSize(View view) {
        if (Utils.getChangeDisPlay16_9() == 1){
            view.setLayoutParams(new FrameLayout.LayoutParams(screenWidthDp, (screenWidthDp * 9) / 16));
        }
    }
}
