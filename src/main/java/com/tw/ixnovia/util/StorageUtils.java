/*
 * File-system helpers for recordings: a free-space check and moving finished clips into the lock
 * folder that DVRPreference names.
 */
package com.tw.ixnovia.util;

import android.os.StatFs;
import android.text.TextUtils;

import com.tw.ixnovia.common.DVRPreference;
import com.tw.ixnovia.util.log.XLog;

import java.io.File;

public class StorageUtils {
    private static final String TAG = "StorageUtils";

    /**
     * 可用空间 (字节), 路径不存在时返回 -1。
     */
    public static long getAvailableSpace(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            // -1 keeps a missing or empty path apart from a full disk, which reports 0.
            return -1L;
        }
        StatFs statFs = new StatFs(path);
        return statFs.getAvailableBytes();
    }

    /**
     * 把录制完成的视频移到加锁目录。
     */
    public static void lockFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        File lockDir = new File(DVRPreference.getInstance().getLockPath());
        // A clip already in the lock folder is left where it is, so locking it twice changes
        // nothing.
        if (!file.exists() || file.getParentFile().equals(lockDir)) {
            return;
        }
        lockDir.mkdirs();
        // renameTo fails, for example, across file systems; the clip then stays in place and only
        // an error is logged.
        if (!file.renameTo(new File(lockDir, file.getName()))) {
            XLog.e(TAG, "lock file failed: " + path);
        }
    }
}
