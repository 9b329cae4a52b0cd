/*
 * Manages the recorder's photo, video and locked-video directories and the activation records kept
 * under a fixed config path. Each listing method scans a directory and deletes entries that fail a
 * name or size test. It returns the rest sorted by the number formed from each file name's digits,
 * largest first. The Async variants run the same scan on a shared file worker and post the result
 * to the main thread. Activation writes, reads and deletes all go through a second, lazily built
 * single-thread executor, so they run one at a time in submission order and a read waits behind
 * earlier writes. Other helpers delete the oldest file by modification time, copy assets, read CPU
 * info and list storage volumes.
 */
package com.tw.ixnovia.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.tw.john.TWUtil;
import android.util.Log;

import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.util.log.XLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * Created on first use by getSingleThreadExecutor and shared by every activation write, read
     * and delete; being single-threaded, those tasks never overlap.
     */
    private static ExecutorService singleThreadExecutor;
    /**
     * Bound to the main looper so list callbacks always run on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Runs only the Async list scans, apart from the activation executor, so a slow directory scan
     * does not hold up an activation read that is waiting on a timeout.
     */
    private static final ExecutorService FILE_OPERATIONS_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Root directory for both activation records, and the directory that the tw command strings
     * create and change permissions on.
     */
    private static final String ACTIVATION_ROOT_PATH = "/twdataconfig/quamedex/dvr";

    /**
     * 激活状态缓存刷新间隔（毫秒）
     */
    private static final long ACTIVATION_CACHE_REFRESH_INTERVAL_MS = 2000L;

    /**
     * 激活状态缓存（基础功能）
     */
    private static volatile boolean sBasicActiveStatus = false;

    /**
     * 激活状态缓存（高级功能）
     */
    private static volatile boolean sHighActiveStatus = false;

    /**
     * 激活码缓存（基础功能）
     */
    private static volatile String sBasicActiveCode = "";

    /**
     * 激活码缓存（高级功能）
     */
    private static volatile String sHighActiveCode = "";

    /**
     * 上次刷新时间戳（毫秒）
     */
    private static volatile long sLastActivationRefreshTimeMs = 0L;

    /**
     * 是否正在刷新缓存
     */
    private static volatile boolean sActivationRefreshInProgress = false;

    /**
     * Synchronized so threads racing on first use get the same executor; a shut-down executor is
     * replaced rather than reused, because tasks submitted to it would be rejected.
     */
    private static synchronized ExecutorService getSingleThreadExecutor() {
        if (singleThreadExecutor == null || singleThreadExecutor.isShutdown()) {
            singleThreadExecutor = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "FileManager-SingleThread");
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            });
        }
        return singleThreadExecutor;
    }

    /**
     * 获取照片列表（同步方法）
     */
    public static List<String> getImageFileList() {
        // Runs the scan and its deletions on the caller's thread; getImageFileListAsync moves the
        // same work to the file executor.
        return getImageFileListSync();
    }

    /**
     * 同步获取照片列表的内部实现
     */
    private static List<String> getImageFileListSync() {
        // Returns null, not an empty list, when the directory is missing, after creating it so the
        // next call finds it; callers must handle both null and an empty list.
        String imagePath = DVRPreference.getInstance().getPhotoPath();
        File imageFilePath = new File(imagePath);

        if (!imageFilePath.exists()) {
            imageFilePath.mkdirs();
            return null;
        }

        List<String> files = new ArrayList<>();

        File[] imageList = imageFilePath.listFiles();
        if (imageList != null && imageList.length > 0) {
            for (int i = 0; i < imageList.length; i++) {
                // Any entry not ending in ".jpg" is deleted from disk as a side effect of listing,
                // so this method changes the directory.
                if (!imageList[i].getPath().endsWith(".jpg")){
                    imageList[i].delete();
                }else{
                    files.add(imageList[i].getPath());
                }

            }
            Collections.sort(files, new Comparator<String>() {
                public boolean equals(Object obj) {
                    return true;
                }

                @Override
                public int compare(String lhs, String rhs) {
                    // Orders by the number formed from each name's digits, larger first:
                    // "img_12.jpg" gives 12 and "img_9.jpg" gives 9, so 12 comes first. The long
                    // difference is reduced to -1, 0 or 1 instead of being cast to int.
                    long preDiff = Long.valueOf(removeNonDigits(new File(rhs).getName()))
                            - Long.valueOf(removeNonDigits(new File(lhs).getName()));
                    return preDiff > 0 ? 1 : (preDiff == 0 ? 0 : -1);
                }
            });

        }
        return files;
    }

    /**
     * 文件列表回调接口
     */
    public interface FileListCallback {
        /**
         * Receives the list on the main thread; the list may be null when the directory had to be
         * created.
         */
        void onResult(List<String> files);
    }

    /**
     * 异步获取照片列表
     *
     * @param callback 回调接口，在主线程中被调用
     */
    public static void getImageFileListAsync(final FileListCallback callback) {
        // Hands the list to the callback on the main thread, and the list may be null; with a null
        // callback the scan and its deletions still happen, but nothing is posted.
        FILE_OPERATIONS_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> files = getImageFileListSync();
                if (callback != null) {
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(files);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取视频列表（同步方法）
     */
    public static List<String> getVideoFiles(int quantity) {
        // Runs on the caller's thread; getVideoFilesAsync runs the same scan on the file executor.
        return getVideoFilesSync(quantity);
    }

    /**
     * 同步获取视频列表的内部实现
     */
    private static List<String> getVideoFilesSync(int quantity) {
        String videoPath = "";
        String keyword = "";
        // Maps the view mode to its directory and name prefix; any other value leaves both empty,
        // the empty path does not exist, and the method returns null.
        switch (quantity) {
            case 0:
                videoPath = DVRPreference.getInstance().getOneVideoPath();
                keyword = "one_";
                break;
            case 1:
                videoPath = DVRPreference.getInstance().getTwoVideoPath();
                keyword = "two_";
                break;
            case 2:
                videoPath = DVRPreference.getInstance().getFourVideoPath();
                keyword = "four_";
                break;
            case 3:
                videoPath = DVRPreference.getInstance().getSixVideoPath();
                keyword = "six_";
                break;
        }
        File videoFilePath = new File(videoPath);
        if (!videoFilePath.exists()) {
            videoFilePath.mkdirs();
            return null;
        }

        List<String> files = new ArrayList<>();

        File[] videoList = videoFilePath.listFiles();
        if (videoList != null && videoList.length > 0) {
            for (int i = 0; i < videoList.length; i++) {
                // A file is deleted when it is empty, or when it ends in ".ts" and its name has
                // neither the mode's prefix nor the letter f or r. For example, in the one_
                // directory "two_5.ts" is deleted, while "one_5.ts" and any non-empty file not
                // ending in ".ts" are kept.
                if ((!videoList[i].getName().contains(keyword)
                        && !videoList[i].getName().contains("f")
                        && !videoList[i].getName().contains("r")
                        && videoList[i].getPath().endsWith(".ts"))
                        || videoList[i].length() == 0) {
                    XLog.i("delete files[i]:" + videoList[i].getName() + "  " + videoList[i].length() + "b");
                    videoList[i].delete();
                } else {
                    files.add(videoList[i].getPath());
                }

            }
            if (files.size() > 0) {
                Collections.sort(files, new Comparator<String>() {
                    public boolean equals(Object obj) {
                        return true;
                    }

                    @Override
                    public int compare(String lhs, String rhs) {
                        // Same digit-number ordering as the photo list, largest first.
                        long preDiff = Long.valueOf(removeNonDigits(new File(rhs).getName()))
                                - Long.valueOf(removeNonDigits(new File(lhs).getName()));
                        return preDiff > 0 ? 1 : (preDiff == 0 ? 0 : -1);
                    }
                });

            }
        }
        return files;
    }

    /**
     * 异步获取视频列表
     *
     * @param quantity 视频类型(0: one_, 1: two_, 2: four_, 3: six_)
     * @param callback 回调接口，在主线程中被调用
     */
    public static void getVideoFilesAsync(final int quantity, final FileListCallback callback) {
        // Mode and callback are captured as final so the task sees the values given at submission
        // time.
        FILE_OPERATIONS_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> files = getVideoFilesSync(quantity);
                if (callback != null) {
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(files);
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks the mode from the first prefix found in path, checked in the order one_, two_, four_,
     * six_; for example, "/dvr/two_/a.ts" lists mode 1. The scan runs on the caller's thread.
     */
    public static List<String> getVideoFilesByPath(String path) {
        XLog.i(TAG, "视频列表路径：" + path);
        if (TextUtils.isEmpty(path)) {
            XLog.e(TAG, "视频列表路径：isEmpty");
            return null;
        }
        if (path.contains("one_")) {
            return getVideoFiles(0);
        } else if (path.contains("two_")) {
            return getVideoFiles(1);
        } else if (path.contains("four_")) {
            return getVideoFiles(2);
        } else if (path.contains("six_")) {
            return getVideoFiles(3);
        } else {
            XLog.e(TAG, "视频列表路径：null");
            return null;
        }
    }

    /**
     * 获取锁定视频列表（同步方法）
     */
    public static List<String> getLockVideoFiles() {
        // Runs on the caller's thread; getLockVideoFilesAsync runs the same scan on the file
        // executor.
        return getLockVideoFilesSync();
    }

    /**
     * 同步获取锁定视频列表的内部实现
     */
    private static List<String> getLockVideoFilesSync() {
        // Follows the same null-on-missing rule as the photo list; only ".ts" entries are kept and
        // everything else is deleted, whatever its size.
        String videoPath = DVRPreference.getInstance().getLockPath();

        File videoFilePath = new File(videoPath);

        if (!videoFilePath.exists()) {
            videoFilePath.mkdirs();
            return null;
        }

        List<String> files = new ArrayList<>();

        File[] videoList = videoFilePath.listFiles();

        if (videoList != null && videoList.length > 0) {
            for (int i = 0; i < videoList.length; i++) {
                if (!videoList[i].getPath().endsWith(".ts")) {
                    videoList[i].delete();
                } else {
                    files.add(videoList[i].getPath());
                }

            }
            Collections.sort(files, new Comparator<String>() {
                public boolean equals(Object obj) {
                    return true;
                }

                @Override
                public int compare(String lhs, String rhs) {
                    long preDiff = Long.valueOf(removeNonDigits(new File(rhs).getName()))
                            - Long.valueOf(removeNonDigits(new File(lhs).getName()));
                    return preDiff > 0 ? 1 : (preDiff == 0 ? 0 : -1);
                }
            });

        }
        return files;
    }

    /**
     * 异步获取锁定视频列表
     *
     * @param callback 回调接口，在主线程中被调用
     */
    public static void getLockVideoFilesAsync(final FileListCallback callback) {
        FILE_OPERATIONS_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> files = getLockVideoFilesSync();
                if (callback != null) {
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(files);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs the deletion on the caller's thread.
     */
    public static boolean removeOldFile(String filePath) {
        return removeOldFileSync(filePath);
    }

    /**
     * 删除目录中最旧的文件
     *
     * @param filePath 文件路径
     * @return 是否删除成功
     */
    private static boolean removeOldFileSync(String filePath) {
        // The directory must exist and hold at least one entry; otherwise nothing is deleted and
        // false is returned.
        File filePathFile = new File(filePath);
        if (filePathFile.exists() && filePathFile.listFiles().length > 0) {
            File[] imageList = filePathFile.listFiles();

            // Sorts newest first by modification time, so the last element is the oldest: times
            // 300, 100 and 200 sort to 300, 200, 100, and the file at 100 is deleted.
            Arrays.sort(imageList, new Comparator<File>() {
                public boolean equals(Object obj) {
                    return true;
                }
                public int compare(File lhs, File rhs) {
                    long diff = rhs.lastModified() - lhs.lastModified();
                    return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
                }
            });

            XLog.d(TAG, "删除旧文件：" + imageList[imageList.length - 1].getName());
            // Returns the result of File.delete, so false can also mean that the deletion itself
            // failed.
            return imageList[imageList.length - 1].delete();
        }
        return false;
    }

    /**
     * Deletes the oldest file from whichever of two directories holds more entries, with ties
     * going to path1; returns false if either directory is missing.
     */
    public static boolean comparisonLengthFile(String path1, String path2) {
        File file1 = new File(path1);
        File file2 = new File(path2);
        if (file1.exists() && file2.exists()) {
            // These labels are only logged: the text after "DVR" and one separator, up to the last
            // slash, so "/x/DVR/photo/" gives "photo".
            String imgPathFront1 = path1.substring(path1.lastIndexOf("DVR") + 4, path1.lastIndexOf("/"));
            String imgPathFront2 = path2.substring(path2.lastIndexOf("DVR") + 4, path2.lastIndexOf("/"));
            XLog.d(TAG, "比较文件数量：" + imgPathFront1 + ": " + file1.listFiles().length + "," + imgPathFront2 + ": " + file2.listFiles().length);
            if (file1.listFiles().length >= file2.listFiles().length) {
                return removeOldFile(path1);
            } else {
                return removeOldFile(path2);
            }
        }
        return false;
    }

    /**
     * 去除字符串中所有非数字字符
     *
     * @param str 需要处理的字符串
     * @return 去除非数字后的字符串
     */
    public static String removeNonDigits(String str) {
        // "\\D" matches every non-digit, so "one_12.ts" becomes "12", and a name with no digits
        // yields "".
        return str.replaceAll("\\D", "");
    }

    /**
     * 判断某个文件是否存在
     *
     * @param filePath 文件路径
     * @return true：存在，false：不存在
     */
    public static boolean checkFileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Copies every entry listed under rootPath in assets into toPath and skips targets that
     * already exist, so earlier copies are never overwritten. The try wraps the whole loop, so a
     * single IOException stops copying the remaining assets.
     */
    public static void copyAssetsToSdcard(AssetManager assetManager, String toPath,
            String rootPath) {
        try {
            for (String assetName : assetManager.list(rootPath)) {
                String temp = toPath + File.separator + assetName;
                File dir = new File(temp);
                if (!dir.exists()) {
                    InputStream inputStream = assetManager
                            .open(rootPath + File.separator + assetName);
                    FileOutputStream fileOutputStream = new FileOutputStream(temp);
                    // Streams in 1024-byte chunks; read returns -1 only at end of stream.
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while ((count = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                    inputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }

            }
        } catch (IOException e) {
            XLog.e(TAG, "Error copying " + e);
        }
    }

    /**
     * @param assetManager 资源管理器
     * @param toPath       sdcard 路径
     * @param rootPath     assets 中的目录
     */
    public static void copyAssetsXMLToSdcard(AssetManager assetManager, String toPath,
            String rootPath) {

        try {
            for (String assetName : assetManager.list(rootPath)) {
                // Only these two asset names pass; every other entry is skipped before any file
                // check.
                if (!assetName.equals("ar0132_dingwei.xml") && !assetName.equals("rcw_ar0132_dingwei")) {
                    continue;
                }
                String temp = toPath + File.separator + assetName;
                File dir = new File(temp);
                if (!dir.exists()) {
                    Log.d(TAG, "copyAssetsXMLToSdcard: InputStream" + assetName);
                    InputStream inputStream = assetManager
                            .open(rootPath + File.separator + assetName);

                    FileOutputStream fileOutputStream = new FileOutputStream(temp);
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while ((count = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                    inputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }

            }
        } catch (IOException e) {
            XLog.e(TAG, "Error copying " + e);
        }
    }

    /**
     * 获取存储器路径数组
     */
    public static String[] getStoragePaths(Context context) {
        // Calls the hidden getVolumeList through reflection, then reads each volume's path with
        // getPath, or with getDirectory where getPath is absent. Returns null when no volumes are
        // listed or reflection fails before the array is made.
        StorageManager storageManager =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String[] paths = null;
        try {
            Method getVolumeList =
                    StorageManager.class.getMethod("getVolumeList");
            Object[] volumes = (Object[]) getVolumeList.invoke(storageManager);
            if (volumes != null) {
                Method getPath = null;
                boolean useGetDirectory = false;
                int length = volumes.length;
                Object volume;
                for (int i = 0; i < length; i++) {
                    volume = volumes[i];
                    Object path;
                    // The getter is looked up once, on the first volume that has one, and reused
                    // for all later volumes.
                    if (getPath == null) {
                        try {
                            getPath = volume.getClass().getMethod("getPath");
                        } catch (NoSuchMethodException ignored) {
                            try {
                                getPath = volume.getClass().getMethod("getDirectory");
                                useGetDirectory = true;
                            } catch (NoSuchMethodException e) {
                                XLog.e(TAG, "No method found to get storage path", e);
                                continue;
                            }
                        }
                    }
                    path = getPath.invoke(volume);

                    // The array is sized to the volume count, so a slot stays null when its path
                    // is neither a File from getDirectory nor a String.
                    if (paths == null) {
                        paths = new String[length];
                    }
                    if (useGetDirectory && path instanceof File) {
                        paths[i] = ((File) path).getPath();
                    } else if (path instanceof String) {
                        paths[i] = (String) path;
                    }
                }
            }
        } catch (Exception e) {
            XLog.e(TAG, "Error getting storage paths", e);
        }
        return paths;
    }

    /**
     * Writes str as the basic activation record in the background. Readers split it on commas,
     * taking the first field as the status and the second as the code, as in "true,ABC".
     */
    public static void writeToFile(String str) {
        getSingleThreadExecutor().submit(() -> {
            String sdCardState = Environment.getExternalStorageState();
            if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                // 如果SD卡可用的处理
                Environment.getExternalStorageDirectory();
                // The directory is created only through tw command strings, not through
                // File.mkdirs; if it already exists, these steps are skipped.
                File destDir = new File(ACTIVATION_ROOT_PATH);
                if (!destDir.exists()) {
                    // 通过 tw 执行命令创建激活目录
                    XLog.i(TAG, "开始使用tw");

                    TWUtil tw = new TWUtil();
                    // A non-zero return from open means failure; tw is then nulled, so no command
                    // strings are sent and stop and close are not called.
                    int rc = tw.open(new short[]{769, 1025, -24832});
                    if (rc != 0) {
                        XLog.e(TAG, "tw open error");
                        tw = null;
                    }
                    XLog.i(TAG, "开始使用tw" + " 111 " + tw);
                    if (tw != null) {
                        tw.start();

                        // The strings are sent in this order: first the remount of /twdataconfig
                        // as writable, then directory creation, the permission changes and the
                        // owner change.
                        tw.write(40730, 1, 0, "mount -o remount,rw /twdataconfig");
                        XLog.i(TAG, "开始使用tw" + " 222 ");
                        tw.write(40730, 1, 0, "mkdir -p " + ACTIVATION_ROOT_PATH);
                        tw.write(40730, 1, 0, "chmod -R 777 /twdataconfig/quamedex");
                        tw.write(40730, 1, 0, "chmod -R 777 " + ACTIVATION_ROOT_PATH);
                        tw.write(40730, 1, 0, "chmod -R 777 " + ACTIVATION_ROOT_PATH);
                        tw.write(40730, 1, 0, "touch " + ACTIVATION_ROOT_PATH);
                        tw.write(40730, 1, 0, "chown root:root " + ACTIVATION_ROOT_PATH);

                    }
                    // Called only after a successful open, releasing what open and start acquired.
                    if (tw != null) {
                        tw.stop();
                        tw.close();
                    }
                }

                File targetFile = new File(ACTIVATION_ROOT_PATH, "dvr_adas.txt");
                // Opening the stream truncates any earlier content, so each call replaces the
                // whole record; the bytes use the platform default charset.
                try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                    fos.write(str.getBytes());
                    XLog.d(TAG, "写入成功");
                } catch (IOException e) {
                    XLog.e(TAG, "写入失败", e);
                }
            } else {
                // 如果SD卡不可用的处理
                XLog.e(TAG, "SD卡不可用");
            }
        });
    }

    /**
     * Same steps as writeToFile, but the record goes to dvr_adas_high.txt; both use one executor,
     * so a basic write and a high write never run at the same time.
     */
    public static void writeToFileHigh(String str) {
        getSingleThreadExecutor().submit(() -> {
            String sdCardState = Environment.getExternalStorageState();
            if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                // 如果SD卡可用的处理
                Environment.getExternalStorageDirectory();
                File destDir = new File(ACTIVATION_ROOT_PATH);
                if (!destDir.exists()) {
                    // 通过 tw 执行命令创建激活目录
                    XLog.i(TAG, "开始使用tw");

                    TWUtil tw = new TWUtil();
                    int rc = tw.open(new short[]{769, 1025, -24832});
                    if (rc != 0) {
                        XLog.e(TAG, "tw open error");
                        tw = null;
                    }
                    XLog.i(TAG, "开始使用tw" + " 111 " + tw);
                    if (tw != null) {
                        tw.start();

                        tw.write(40730, 1, 0, "mount -o remount,rw /twdataconfig");
                        XLog.i(TAG, "开始使用tw" + " 222 ");
                        tw.write(40730, 1, 0, "mkdir -p " + ACTIVATION_ROOT_PATH);
                        tw.write(40730, 1, 0, "chmod -R 777 /twdataconfig/quamedex");
                        tw.write(40730, 1, 0, "chmod -R 777 " + ACTIVATION_ROOT_PATH);
                        tw.write(40730, 1, 0, "chmod -R 777 " + ACTIVATION_ROOT_PATH);
                        tw.write(40730, 1, 0, "touch " + ACTIVATION_ROOT_PATH);
                        tw.write(40730, 1, 0, "chown root:root " + ACTIVATION_ROOT_PATH);

                    }
                    if (tw != null) {
                        tw.stop();
                        tw.close();
                    }
                }

                File targetFile = new File(ACTIVATION_ROOT_PATH, "dvr_adas_high.txt");
                // 使用 try-with-resources 自动关闭资源
                try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                    fos.write(str.getBytes());
                    XLog.d(TAG, "写入成功");
                } catch (IOException e) {
                    XLog.e(TAG, "写入失败", e);
                }
            } else {
                // 如果SD卡不可用的处理
                XLog.e(TAG, "SD卡不可用");
            }
        });
    }

    /**
     * Reads the status field of the basic record on the activation executor and waits up to 5
     * seconds. Every failure yields false: storage not mounted, a missing file (the rethrown
     * IOException arrives wrapped in an ExecutionException), or a timeout, after which the task is
     * cancelled with interruption.
     */
    public static boolean readStatusFromFile() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File targetFile = new File(ACTIVATION_ROOT_PATH, "dvr_adas.txt");
            // Queued behind any pending activation write, so the read sees the file after that
            // write.
            Future<Boolean> future = getSingleThreadExecutor().submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    try (FileInputStream fis = new FileInputStream(targetFile)) {
                        // The buffer is sized to the file length and filled by one read call.
                        byte[] buffer = new byte[(int) targetFile.length()];
                        fis.read(buffer);
                        String str = new String(buffer);
                        String[] split = str.split(",");
                        // Boolean.parseBoolean is true only for "true", ignoring case: "TRUE,x"
                        // gives true, while "1,x" or " true,x" gives false.
                        Boolean status = Boolean.parseBoolean(split[0]);
                        XLog.d(TAG, "读取激活状态: " + split[0]);
                        return status;
                    } catch (IOException e) {
                        XLog.e(TAG, "读取激活状态失败", e);
                        throw e;
                    }
                }
            });

            try {
                // 设置超时时间5000毫秒
                Boolean result = future.get(5000, TimeUnit.MILLISECONDS);
                return result;
            } catch (TimeoutException e) {
                XLog.e(TAG, "读取超时");
                future.cancel(true); // 尝试取消任务
                return false;
            } catch (Exception e) {
                XLog.e(TAG, "读取失败", e);
                return false;
            }
        } else {
            // 如果SD卡不可用的处理
            return false;
        }
    }

    /**
     * High-level counterpart reading dvr_adas_high.txt, with the same 5-second wait and false on
     * every failure.
     */
    public static boolean readStatusFromFileHigh() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File targetFile = new File(ACTIVATION_ROOT_PATH, "dvr_adas_high.txt");

            Future<Boolean> future = getSingleThreadExecutor().submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    try (FileInputStream fis = new FileInputStream(targetFile)) {
                        byte[] buffer = new byte[(int) targetFile.length()];
                        fis.read(buffer);
                        String str = new String(buffer);
                        String[] split = str.split(",");
                        Boolean status = Boolean.parseBoolean(split[0]);
                        XLog.d(TAG, "读取激活状态: " + split[0]);
                        return status;
                    } catch (IOException e) {
                        XLog.e(TAG, "读取激活状态失败", e);
                        throw e;
                    }
                }
            });

            try {
                // 设置超时时间5000毫秒
                Boolean result = future.get(5000, TimeUnit.MILLISECONDS);
                return result;
            } catch (TimeoutException e) {
                XLog.e(TAG, "读取超时");
                future.cancel(true); // 尝试取消任务
                return false;
            } catch (Exception e) {
                XLog.e(TAG, "读取失败", e);
                return false;
            }
        } else {
            // 如果SD卡不可用的处理
            return false;
        }
    }

    /**
     * Returns the second comma field of the basic record untrimmed. It returns "" when storage is
     * not mounted, the file cannot be read, the record has fewer than two fields, or 3 seconds
     * pass. It queues on the activation executor, so it waits behind any pending activation write.
     */
    public static String readCodeFromFile() {
        String sdCardState = Environment.getExternalStorageState();
        if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
            XLog.e(TAG, "SD卡不可用");
            return "";
        }

        // 文件路径
        File targetFile = new File(ACTIVATION_ROOT_PATH, "dvr_adas.txt");

        // 执行文件读取操作
        Future<String> future = getSingleThreadExecutor().submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try (FileInputStream fis = new FileInputStream(targetFile)) {
                    byte[] buffer = new byte[(int) targetFile.length()];
                    fis.read(buffer);
                    String content = new String(buffer);
                    String[] parts = content.split(",");
                    // A record of just "true" splits into one part, so "" is returned.
                    if (parts.length < 2) {
                        return "";
                    }
                    XLog.d(TAG, "读取激活码内容: " + parts[1]);
                    return parts[1];
                } catch (IOException e) {
                    XLog.e(TAG, "读取激活码失败", e);
                    return "";
                }
            }
        });

        try {
            // 设置超时时间3000毫秒
            String result = future.get(3000, TimeUnit.MILLISECONDS);
            return result;
        } catch (TimeoutException e) {
            XLog.e(TAG, "读取超时");
            future.cancel(true); // 尝试取消任务
            return "";
        } catch (Exception e) {
            XLog.e(TAG, "读取失败", e);
            return "";
        }
    }

    /**
     * Unlike readCodeFromFile, this checks the mount inside the task and rejects a missing or
     * empty file before opening it.
     */
    public static String readCodeFromFileHigh() {

        Future<String> future = getSingleThreadExecutor().submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String sdCardState = Environment.getExternalStorageState();
                if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                    XLog.e(TAG, "SD卡不可用");
                    return "";
                }

                // 文件路径
                File targetFile = new File(ACTIVATION_ROOT_PATH, "dvr_adas_high.txt");

                // 检查文件是否存在
                if (!targetFile.exists()) {
                    XLog.e(TAG, "文件不存在");
                    return "";
                }

                // 检查文件大小
                if (targetFile.length() == 0) {
                    XLog.e(TAG, "文件为空");
                    return "";
                }

                try (FileInputStream fis = new FileInputStream(targetFile)) {
                    byte[] buffer = new byte[(int) targetFile.length()];
                    int bytesRead = fis.read(buffer);

                    if (bytesRead <= 0) {
                        XLog.e(TAG, "读取文件失败: 0字节");
                        return "";
                    }

                    // Decodes only the bytes actually read, and the code is trimmed, so "true, ABC
                    // \n" yields "ABC".
                    String content = new String(buffer, 0, bytesRead);
                    String[] parts = content.split(",");
                    if (parts.length < 2) {
                        XLog.e(TAG, "文件格式错误: 数据列不足");
                        return "";
                    }

                    String code = parts[1].trim();
                    XLog.d(TAG, "读取激活码内容: " + code);
                    return code;
                } catch (IOException e) {
                    XLog.e(TAG, "读取激活码失败", e);
                    return "";
                }
            }
        });

        // Waits at most 3 seconds, the same limit as readCodeFromFile; every failure returns "".
        try {
            // 设置超时时间为3秒
            String result = future.get(3, TimeUnit.SECONDS);
            return result;
        } catch (TimeoutException e) {
            XLog.e(TAG, "读取超时");
            future.cancel(true); // 尝试取消任务
            return "";
        } catch (Exception e) {
            XLog.e(TAG, "读取失败", e);
            return "";
        }
    }

    /**
     * Reads the sysfs cpu_info text on the caller's thread; returns "" if the file cannot be
     * opened or read.
     */
    public static String readCpuInfoFile() {
        File targetFile = new File("/sys/class/sunxi_info", "cpu_info");
        String str = "";
        try (FileInputStream fis = new FileInputStream(targetFile)) {
            byte[] buffer = new byte[(int) targetFile.length()];
            fis.read(buffer);
            str = new String(buffer);
            XLog.d(TAG, "cpu: " + str);
        } catch (IOException e) {
            XLog.e(TAG, "读取cpu信息失败", e);
            return "";
        }
        return str;
    }

    public static boolean readNpuType() {
        String cpuInfo = readCpuInfoFile();
        // Case-sensitive substring match; a failed read gives "", and so false.
        if (cpuInfo.contains("T527(NPU)")) {
            return true;
        }
        return false;
    }

    /**
     * Background task: if the basic subdirectory exists, it opens tw and sends a remount string,
     * then a find string that deletes the regular files under it. The directory itself stays.
     * Nothing is sent when the directory is absent.
     */
    public static void deleteLocalActiveFile() {
        getSingleThreadExecutor().submit(() -> {
            String basicEActivecodePath = "/twdataconfig/quamedex/dvr/basic";
            File file = new File(basicEActivecodePath);
            if (file.exists()) {
                // 通过 tw 执行命令删除激活文件
                XLog.i(TAG, "开始使用tw");

                TWUtil tw = new TWUtil();
                int rc = tw.open(new short[]{769, 1025, -24832});
                if (rc != 0) {
                    XLog.e(TAG, "tw open error");
                    tw = null;
                }
                XLog.i(TAG, "开始使用tw" + " 111 " + tw);
                if (tw != null) {
                    tw.start();

                    tw.write(40730, 1, 0, "mount -o remount,rw /twdataconfig");
                    XLog.i(TAG, "开始使用tw" + " 222 ");
                    tw.write(40730, 1, 0, "find /twdataconfig/quamedex/dvr/basic -type f -delete");

                }
                if (tw != null) {
                    tw.stop();
                    tw.close();
                }
            }
        });
    }

    /**
     * Same as deleteLocalActiveFile but for the high subdirectory; it queues on the activation
     * executor behind any pending write or read.
     */
    public static void deleteLocalActiveFileHigh() {
        getSingleThreadExecutor().submit(() -> {
            String basicEActivecodePath = "/twdataconfig/quamedex/dvr/high";
            File file = new File(basicEActivecodePath);
            if (file.exists()) {
                // 通过 tw 执行命令删除激活文件
                XLog.i(TAG, "开始使用tw");

                TWUtil tw = new TWUtil();
                int rc = tw.open(new short[]{769, 1025, -24832});
                if (rc != 0) {
                    XLog.e(TAG, "tw open error");
                    tw = null;
                }
                XLog.i(TAG, "开始使用tw" + " 111 " + tw);
                if (tw != null) {
                    tw.start();

                    tw.write(40730, 1, 0, "mount -o remount,rw /twdataconfig");
                    XLog.i(TAG, "开始使用tw" + " 222 ");
                    tw.write(40730, 1, 0, "find /twdataconfig/quamedex/dvr/high -type f -delete");

                }
                if (tw != null) {
                    tw.stop();
                    tw.close();
                }
            }
        });
    }

}
