/*
 * Draws one bitmap chosen by this drawable's level. Each level change asks a LevelMapper for a
 * resource id, decodes that resource in RGB_565 and scaled down toward 800x480, and wraps it in a
 * BitmapDrawable that draw and the other overrides delegate to. The decode writes into the
 * previous bitmap when its size and config match exactly, so a run of same-sized images shares one
 * pixel buffer. Alpha and color filter are kept here and copied onto each newly loaded inner
 * drawable.
 */
package com.tw.ixnovia.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * LevelListDrawable 的懒加载替代方案，结合 Bitmap 复用池优化。
 */
public class LazyLevelDrawable extends Drawable {

    /**
     * 用于将 level 映射为资源 ID 的回调接口
     */
    public interface LevelMapper {
        int getResIdByLevel(int level);
    }

    private final Context mContext;
    private final LevelMapper mLevelMapper;

    // 当前持有的可绘制壳
    private Drawable mCurrentDrawable;

    // 核心优化：持有的一块 Bitmap 内存池（用于抢占性复用）
    private Bitmap mReusableBitmap;

    // 设置在本壳上的透明度与滤镜，切换 level 后的新 Drawable 沿用
    private int mAlpha = 255;
    private ColorFilter mColorFilter;

    public LazyLevelDrawable(Context context, LevelMapper levelMapper) {
        // 为了安全，防止出现 Activity 泄漏，持有的是 ApplicationContext
        this.mContext = context.getApplicationContext();
        this.mLevelMapper = levelMapper;
        // Field initializers have already run, so the first load gets alpha 255 and no filter; a
        // new Drawable's level is 0, so the mapper is asked for level 0 at once.
        onLevelChange(getLevel());
    }

    @Override
    protected boolean onLevelChange(int level) {
        // 切换状态前，将旧的 Drawable 销毁拦截
        releaseCurrentDrawable();

        // A result of 0 means no image for this level: the old drawable is already released,
        // mCurrentDrawable stays null, draw paints nothing and false goes back to setLevel.
        int resId = mLevelMapper.getResIdByLevel(level);

        if (resId != 0) {
            mCurrentDrawable = loadLazyDrawable(resId);
            mCurrentDrawable.setAlpha(mAlpha);
            mCurrentDrawable.setColorFilter(mColorFilter);
            invalidateSelf();
            return true;
        }
        return false;
    }

    /**
     * 执行懒加载与算法级内存复用
     */
    private Drawable loadLazyDrawable(int resId) {
        Resources res = mContext.getResources();

        BitmapFactory.Options options = new BitmapFactory.Options();

        // 1. 取出 Size 属性
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight without
        // allocating pixels; both the sample size and the reuse check need those values.
        BitmapFactory.decodeResource(res, resId, options);

        // 2. 计算采样率执行缩放
        options.inSampleSize = calculateInSampleSize(options, 800, 480);
        options.inJustDecodeBounds = false;

        // 3. 配置参数，匹配之前持有的 Buffer
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inMutable = true; // 必须为 true，否则无法将结果写入原有内存

        // ---- 核心：内存复用接驳 ----
        if (mReusableBitmap != null && canReuseBitmap(mReusableBitmap, options)) {
            options.inBitmap = mReusableBitmap;
        }

        try {
            // 解码 Resource
            mReusableBitmap = BitmapFactory.decodeResource(res, resId, options);
            return new BitmapDrawable(res, mReusableBitmap);
        } catch (IllegalArgumentException e) {
            // 如果遇到因规格不匹配（虽然前面校验过了但意外难免）抛出的异常，作为 Fallback
            options.inBitmap = null;
            mReusableBitmap = BitmapFactory.decodeResource(res, resId, options);
            return new BitmapDrawable(res, mReusableBitmap);
        }
    }

    /**
     * 内存复用校验。
     * 检查已有 Bitmap 的物理宽高是否能够接住即将解码出来的图像数据，且底层位深对齐。
     */
    private static boolean canReuseBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        // Example: a 3200x1920 source with inSampleSize 4 expects 800x480, so only an 800x480
        // RGB_565 bitmap qualifies.
        int width = targetOptions.outWidth / targetOptions.inSampleSize;
        int height = targetOptions.outHeight / targetOptions.inSampleSize;

        return candidate.getWidth() == width && candidate.getHeight() == height
                && candidate.getConfig() == targetOptions.inPreferredConfig;
    }

    /**
     * 根据目标宽高计算最佳采样率。
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                      int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The sample size doubles while both halved sides stay at or above the target. For
        // 3200x1920 against 800x480 the halves are 1600x960: size 1 passes and gives 2, then 800
        // and 480 pass and give 4, then 400 fails, so 4 is returned and the decode is 800x480. A
        // source within both limits keeps 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfWidth / inSampleSize) >= reqWidth
                    && (halfHeight / inSampleSize) >= reqHeight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 安全释放视觉层，但是优雅避退正在被复用池持有的 BitmapPool
     */
    private void releaseCurrentDrawable() {
        if (mCurrentDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) mCurrentDrawable).getBitmap();
            //只有当它不是我们的复用池 Bitmap 时，才真正将其回收。
            if (bitmap != null && !bitmap.isRecycled() && bitmap != mReusableBitmap) {
                bitmap.recycle();
            }
        }
        mCurrentDrawable = null;
    }

    // ----- Delegate Methods -----

    @Override
    public void draw(Canvas canvas) {
        if (mCurrentDrawable != null) {
            // Bounds are copied on each draw because the inner drawable is replaced on every level
            // change and must still fill the outer bounds.
            mCurrentDrawable.setBounds(getBounds());
            mCurrentDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        if (mCurrentDrawable != null) {
            mCurrentDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mColorFilter = colorFilter;
        if (mCurrentDrawable != null) {
            mCurrentDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mCurrentDrawable != null ? mCurrentDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mCurrentDrawable != null ? mCurrentDrawable.getIntrinsicHeight() : -1;
    }

    @Override
    public int getOpacity() {
        return mCurrentDrawable != null ? mCurrentDrawable.getOpacity() : PixelFormat.TRANSPARENT;
    }

    /**
     * 手动触发资源池回收。如果你确定不再使用此 Drawable。
     */
    public void destroy() {
        releaseCurrentDrawable();
        // After this, a later level change decodes into a newly allocated bitmap, since no pooled
        // buffer is left.
        if (mReusableBitmap != null && !mReusableBitmap.isRecycled()) {
            mReusableBitmap.recycle();
            mReusableBitmap = null;
        }
    }
}
