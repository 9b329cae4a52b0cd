package com.tw.ixnovia.adas_v7a;

import android.util.Log;

import java.util.Arrays;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Helpers for NV21 frames: a full-size Y plane followed by interleaved VU bytes at half height.
 * Each method keeps the left half of the frame and stretches it back to full width, except
 * getLeftHalfNV21, which only crops.
 */
public class NV21Processor {
    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1080;
    private static final Object NV21_LOCK = new Object();
    private static final ThreadLocal<Mat> Y_PLANE_CACHE = ThreadLocal.withInitial(() -> new Mat());
    private static final ThreadLocal<Mat> UV_PLANE_CACHE = ThreadLocal.withInitial(() -> new Mat());
    /**
     * These per-thread buffers hold at most 1920x1080 pixels. For a larger frame, the arraycopy
     * that reads from them runs out of range.
     */
    private static final ThreadLocal<byte[]> Y_BUFFER_CACHE = ThreadLocal.withInitial(() -> new byte[MAX_WIDTH * MAX_HEIGHT]);
    private static final ThreadLocal<byte[]> UV_BUFFER_CACHE = ThreadLocal.withInitial(() -> new byte[(MAX_WIDTH * MAX_HEIGHT) / 2]);

    /**
     * 取 NV21 格式数据的左半部分，并水平拉伸回原始宽度。
     *
     * @param nv21Data 输入的 NV21 格式数据
     * @param width    原始数据的宽度
     * @param height   原始数据的高度
     * @return 处理后的 NV21 数据
     */
    public static byte[] processNV21(byte[] nv21Data, int width, int height) {
        // Width and height are assumed even, and nv21Data must hold at least width*height*3/2
        // bytes. For example, 1280x720 gives ySize 921600, uvSize 460800 and an output of 1382400
        // bytes.
        int ySize = width * height;
        int uvSize = ySize / 2;
        int halfWidth = width / 2;

        // 处理 Y 分量，取左半部分
        byte[] compressedY = processYPlane(nv21Data, width, height, halfWidth);

        // 处理 UV 分量，取左半部分
        byte[] compressedUV = processUVPlane(nv21Data, width, height, halfWidth, ySize);

        // 创建新数组用于存放处理后的数据
        byte[] outputData = new byte[ySize + uvSize];

        // 合并处理后的 Y 和 UV 分量
        System.arraycopy(compressedY, 0, outputData, 0, compressedY.length);
        System.arraycopy(compressedUV, 0, outputData, compressedY.length, compressedUV.length);

        return outputData;
    }

    /**
     * 处理 Y 分量：取左半部分并线性插值拉伸回原始宽度。
     *
     * @param nv21Data     原始 NV21 数据
     * @param width        原始数据的宽度
     * @param height       原始数据的高度
     * @param compressedWidth 左半部分的宽度
     * @return 处理后的 Y 分量数据（长度为 width * height）
     */
    private static byte[] processYPlane(byte[] nv21Data, int width, int height, int compressedWidth) {
        int ySize = width * height;

        // 提取 Y 分量
        byte[] yPlane = new byte[ySize];
        System.arraycopy(nv21Data, 0, yPlane, 0, ySize);

        // 创建用于存放左半部分的 Y 数据数组
        byte[] compressedY = new byte[compressedWidth * height];

        // 取左半部分的像素
        for (int i = 0; i < height; i++) {
            int start = i * width;
            int compressedStart = i * compressedWidth;
            System.arraycopy(yPlane, start, compressedY, compressedStart, compressedWidth);
        }

        // 将左半部分放大到原始宽度
        byte[] outputY = new byte[ySize];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Example with width 8 and compressedWidth 4: col 5 gives srcCol 2.5, which blends
                // columns 2 and 3 half each. rightCol is clamped so the last column never reads
                // into the next row.
                float srcCol = (float) col * compressedWidth / width;
                int leftCol = (int) srcCol;
                int rightCol = Math.min(leftCol + 1, compressedWidth - 1);
                float rightWeight = srcCol - leftCol;
                float leftWeight = 1 - rightWeight;

                int compressedIndex = row * compressedWidth;
                int targetIndex = row * width + col;

                // & 0xFF reads each byte as 0 to 255. The weights sum to 1, so the blend stays
                // within 255 before the cast back.
                outputY[targetIndex] = (byte) (leftWeight * (compressedY[compressedIndex + leftCol] & 0xFF) + rightWeight * (compressedY[compressedIndex + rightCol] & 0xFF));
            }
        }

        return outputY;
    }

    /**
     * 处理 UV 分量：取左半部分并线性插值拉伸回原始宽度。
     *
     * @param nv21Data        原始 NV21 数据
     * @param width           原始数据的宽度
     * @param height          原始数据的高度
     * @param compressedWidth 左半部分的宽度
     * @param ySize           Y 分量的大小
     * @return 处理后的 UV 分量数据（长度为 width * (height / 2)）
     */
    private static byte[] processUVPlane(byte[] nv21Data, int width, int height, int compressedWidth, int ySize) {
        // The UV plane has height/2 rows of width bytes each.
        int uvHeight = height / 2;
        int uvSize = (width * uvHeight);

        // 提取 UV 分量
        byte[] uvPlane = new byte[uvSize];
        System.arraycopy(nv21Data, ySize, uvPlane, 0, uvSize);

        // 创建用于存放左半部分的 UV 数据数组
        byte[] compressedUV = new byte[compressedWidth * uvHeight];

        // 取左半部分的像素
        for (int i = 0; i < uvHeight; i++) {
            int start = i * width;
            int compressedStart = i * compressedWidth;
            System.arraycopy(uvPlane, start, compressedUV, compressedStart, compressedWidth);
        }

        // 将左半部分放大到原始宽度
        byte[] outputUV = new byte[uvSize];
        for (int row = 0; row < uvHeight; row++) {
            for (int col = 0; col < width; col++) {
                // Interpolates between VU pairs: col / 2 is the output pair and col % 2 picks V or
                // U within it, so V only blends with V and U with U.
                float srcCol = (float) (col / 2) * compressedWidth / width;
                int leftCol = (int) srcCol;
                int rightCol = Math.min(leftCol + 1, compressedWidth / 2 - 1);
                float rightWeight = srcCol - leftCol;
                float leftWeight = 1 - rightWeight;

                int compressedIndex = row * compressedWidth + col % 2;
                int targetIndex = row * width + col;

                outputUV[targetIndex] = (byte) (leftWeight * (compressedUV[compressedIndex + leftCol * 2] & 0xFF) + rightWeight * (compressedUV[compressedIndex + rightCol * 2] & 0xFF));
            }
        }

        return outputUV;
    }

    public static byte[] processNV21Correct(byte[] nv21Data, int width, int height) {
        long startTime = System.nanoTime();

        int ySize = width * height;
        // Here uvSize is a quarter of ySize, so 2*uvSize is the whole UV plane. For 1280x720:
        // uvSize 230400, plane 460800.
        int uvSize = ySize / 4;

        // 1. 处理 Y 平面
        Mat yPlane = new Mat(height, width, CvType.CV_8UC1);
        yPlane.put(0, 0, Arrays.copyOfRange(nv21Data, 0, ySize));  // 提取 Y 数据
        // colRange returns a view into yPlane, and resize then writes the stretched result back
        // into yPlane itself.
        Mat yLeftHalf = yPlane.colRange(0, width / 2);            // 提取左半部分
        Imgproc.resize(yLeftHalf, yPlane, new Size(width, height)); // 使用线性插值恢复到原始宽度

        // 2. 处理 UV 平面
        // One two-channel pixel per VU pair, so resize scales V and U separately.
        Mat uvPlane = new Mat(height / 2, width / 2, CvType.CV_8UC2);
        uvPlane.put(0, 0, Arrays.copyOfRange(nv21Data, ySize, nv21Data.length));  // 提取 UV 数据
        Mat uvLeftHalf = uvPlane.colRange(0, width / 4);                           // 提取左半部分
        Imgproc.resize(uvLeftHalf, uvPlane, new Size(width / 2, height / 2));      // 恢复 UV 到原始宽度

        // 3. 构建最终的 NV21 数据
        byte[] outputNV21 = new byte[ySize + 2 * uvSize];

        // 将恢复后的 Y 平面数据写入输出数组
        byte[] yData = new byte[ySize];
        yPlane.get(0, 0, yData);  // 从 Mat 中获取 Y 数据
        System.arraycopy(yData, 0, outputNV21, 0, ySize);  // 将 Y 数据复制到 NV21 数组

        // 将恢复后的 UV 平面数据写入输出数组
        byte[] uvData = new byte[2 * uvSize];
        uvPlane.get(0, 0, uvData);  // 从 Mat 中获取 UV 数据
        System.arraycopy(uvData, 0, outputNV21, ySize, 2 * uvSize);  // 将 UV 数据复制到 NV21 数组

        // 释放资源
        yPlane.release();
        yLeftHalf.release();
        uvPlane.release();
        uvLeftHalf.release();

        long endTime = System.nanoTime();
        // Dividing nanoseconds by 1E06 logs the elapsed time in milliseconds.
        Log.d("NV21Processor", "processNV21Correct: " + ((endTime - startTime) / 1E06));
        return outputNV21; // 返回恢复的 NV21 数据
    }

    public static byte[] processNV21Optimized(byte[] nv21Data, int width, int height) {
        long startTime = System.nanoTime();
        // NV21_LOCK serialises calls from all threads, even though the Mats and buffers it uses
        // are per thread.
        synchronized (NV21_LOCK) {
            int ySize = width * height;
            int uvSize = ySize / 2;

            // 1. 复用Y通道Mat
            Mat yMat = Y_PLANE_CACHE.get();
            yMat.create(height, width, CvType.CV_8UC1);
            yMat.put(0, 0, nv21Data, 0, ySize);

            // 2. ROI处理Y通道
            Mat yPlane = yMat.colRange(0, width / 2);
            Imgproc.resize(yPlane, yMat, new Size(width, height));
            yPlane.release();

            // 3. 复用UV通道Mat
            Mat uvMat = UV_PLANE_CACHE.get();
            // CV_8UC2 treats each VU pair as one two-channel pixel, so resize scales V and U
            // separately. For width 1280, uvMat is 640 pixels wide and the ROI is 320 pixels,
            // which is 640 bytes.
            uvMat.create(height / 2, width / 2, CvType.CV_8UC2);
            uvMat.put(0, 0, nv21Data, ySize, uvSize);

            // 4. ROI处理UV通道
            Mat uvPlane = uvMat.colRange(0, width / 4);
            Imgproc.resize(uvPlane, uvMat, new Size(width / 2, height / 2));
            uvPlane.release();

            // 5. 创建输出数组
            byte[] outputNV21 = new byte[ySize + uvSize];

            // 6. 使用线程缓存的缓冲区读取数据
            byte[] yBuffer = Y_BUFFER_CACHE.get();
            byte[] uvBuffer = UV_BUFFER_CACHE.get();

            yMat.get(0, 0, yBuffer);
            uvMat.get(0, 0, uvBuffer);

            // 7. 合并数据（使用System.arraycopy）
            System.arraycopy(yBuffer, 0, outputNV21, 0, ySize);
            System.arraycopy(uvBuffer, 0, outputNV21, ySize, uvSize);

            long endTime = System.nanoTime();
            Log.d("NV21Processor", "processNV21Correct: " + ((endTime - startTime) / 1E06));

            return outputNV21;
        }
    }

    /**
     * Crop only, with no stretch. The output is halfWidth*height*3/2 bytes; for 1280x720 that is
     * 460800 Y plus 230400 UV, 691200 in total.
     */
    public static byte[] getLeftHalfNV21(byte[] nv21Data, int width, int height) {
        // 获取左半部分的 NV21 数据
        int ySize = width * height;
        int halfWidth = width / 2;
        int leftYSize = halfWidth * height;

        byte[] leftHalfNV21 = new byte[leftYSize / 2 + leftYSize];  // 结果数组大小

        // 处理 Y 通道（亮度）
        for (int row = 0; row < height; row++) {
            System.arraycopy(nv21Data, row * width, leftHalfNV21, row * halfWidth, halfWidth);
        }

        // 处理 UV 通道（色彩）
        for (int row = 0; row < height / 2; row++) {
            // Each UV row copies halfWidth bytes, which keeps whole VU pairs when halfWidth is
            // even.
            System.arraycopy(nv21Data, ySize + row * width, leftHalfNV21, leftYSize + row * halfWidth, halfWidth);
        }

        return leftHalfNV21;
    }

    /**
     * Nearest-neighbour stretch with no OpenCV and no shared state: each left-half Y byte is
     * written to two output columns.
     */
    public static byte[] processNV21NoLock(byte[] nv21Data, int width, int height) {
        long startTime = System.nanoTime();
        int ySize = width * height;
        int uvSize = ySize / 2;

        // 1. 创建输出数组（与原始数据大小相同）
        byte[] outputNV21 = new byte[ySize + uvSize];

        // 2. 处理 Y 通道（左半部分水平拉伸）
        int halfWidth = width / 2;
        for (int row = 0; row < height; row++) {
            int srcOffset = row * width;
            int dstOffset = row * width;
            // 左半部分的每个像素重复两次
            for (int col = 0; col < width; col++) {
                int srcCol = col / 2;
                outputNV21[dstOffset + col] = nv21Data[srcOffset + srcCol];
            }
        }

        // 3. 处理 UV 通道（左半部分水平拉伸）
        int uvHalfHeight = height / 2;
        for (int row = 0; row < uvHalfHeight; row++) {
            int srcOffset = ySize + row * width;
            int dstOffset = ySize + row * width;
            for (int col = 0; col < width; col += 2) {
                // Output pair col / 2 repeats left-half pair col / 4, starting at byte col / 4 * 2.
                int srcCol = col / 4 * 2;
                outputNV21[dstOffset + col] = nv21Data[srcOffset + srcCol];
                outputNV21[dstOffset + col + 1] = nv21Data[srcOffset + srcCol + 1];
            }
        }

        long endTime = System.nanoTime();
        Log.d("NV21Processor", "processNV21Correct: " + ((endTime - startTime) / 1E06));
        return outputNV21;
    }

    /**
     * Same steps as processNV21Optimized but without NV21_LOCK. It uses only per-thread Mats and
     * buffers, so calls on different threads do not share them.
     */
    public static byte[] processNV21UnLock(byte[] nv21Data, int width, int height) {
        long startTime = System.nanoTime();

        int ySize = width * height;
        int uvSize = ySize / 2;

        // 1. 复用Y通道Mat
        Mat yMat = Y_PLANE_CACHE.get();
        yMat.create(height, width, CvType.CV_8UC1);
        yMat.put(0, 0, nv21Data, 0, ySize);

        // 2. ROI处理Y通道
        Mat yPlane = yMat.colRange(0, width / 2);
        Imgproc.resize(yPlane, yMat, new Size(width, height));
        yPlane.release();

        // 3. 复用UV通道Mat
        Mat uvMat = UV_PLANE_CACHE.get();
        uvMat.create(height / 2, width / 2, CvType.CV_8UC2);
        uvMat.put(0, 0, nv21Data, ySize, uvSize);

        // 4. ROI处理UV通道
        Mat uvPlane = uvMat.colRange(0, width / 4);
        Imgproc.resize(uvPlane, uvMat, new Size(width / 2, height / 2));
        uvPlane.release();

        byte[] outputNV21 = new byte[ySize + uvSize];

        // 6. 使用线程缓存的缓冲区读取数据
        byte[] yBuffer = Y_BUFFER_CACHE.get();
        byte[] uvBuffer = UV_BUFFER_CACHE.get();

        yMat.get(0, 0, yBuffer);
        // 7. 合并数据（使用System.arraycopy）
        System.arraycopy(yBuffer, 0, outputNV21, 0, ySize);

        uvMat.get(0, 0, uvBuffer);
        System.arraycopy(uvBuffer, 0, outputNV21, ySize, uvSize);

        long endTime = System.nanoTime();
        Log.d("NV21Processor", "processNV21Correct: " + ((endTime - startTime) / 1E06));
        return outputNV21;
    }
}
