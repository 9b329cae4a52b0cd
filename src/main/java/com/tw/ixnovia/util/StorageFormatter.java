/*
 * Formats a storage volume named by its mount path by calling hidden storage methods through
 * reflection. The steps are unmount, wait until the volume no longer reads as mounted, format,
 * pause one second, then mount again. formatWithTimeout is the only public entry: it runs the
 * StorageManager sequence by volume id on a worker thread and bounds the wait. formatBelowAndroidP
 * repeats the steps against the mount service, by path. Both sequences report failure as -1.
 */
package com.tw.ixnovia.util;

import android.content.Context;
import android.os.Environment;
import android.os.ServiceManager;
import android.os.storage.StorageManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 通过反射调用系统隐藏接口的存储格式化工具类。
 */
public class StorageFormatter {
    private static final String TAG = "StorageFormatter";

    // 最大等待卸载的超时时间（秒）
    private static final int MAX_UNMOUNT_WAIT_SECONDS = 6;

    private static final String MOUNT_SERVICE = "mount";
    private static final String STORAGE_VOLUME_CLASS = "android.os.storage.StorageVolume";

    /** 这是一个静态工具类，防止被实例化 */
    private StorageFormatter() {}

    /**
     * 原子化的格式化方法。包含同步等待与超时控制。
     *
     * @param context    Application Context
     * @param volumePath 需要格式化的分区物理路径 (例如: "/storage/external_sdcard")
     * @param timeout    最大允许耗时（秒）
     * @return 格式化结果状态：1 表示成功，-1 表示失败
     * @throws Exception 超时或底层失败时抛出异常
     */
    public static int formatWithTimeout(Context context, String volumePath, int timeout) throws Exception {
        // A new single-thread executor is created for each call, so concurrent calls do not queue
        // behind one another.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // 后台线程执行底层操作
        Future<Integer> future = executor.submit(() -> formatInAndroidP(context, volumePath));

        // 等待后台线程完成，若超过 timeout 秒抛出 TimeoutException
        try {
            return future.get(timeout, TimeUnit.SECONDS);
        } finally {
            // After a TimeoutException, cancel(true) interrupts the worker; a pending Thread.sleep
            // then throws, formatInAndroidP's catch returns -1, and the sequence stops at the step
            // it had reached. shutdown lets the thread end instead of idling.
            future.cancel(true);
            executor.shutdown();
        }
    }

    /**
     * 通过 StorageManager 的隐藏方法卸载、格式化并重新挂载分区
     */
    private static int formatInAndroidP(Context context,String volumePath) {
        try {
            StorageManager stgManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class stgManClass = stgManager.getClass();

            Method ejectMethod = stgManClass.getMethod("unmount", String.class);
            // The path must match a volume's path exactly; if none matches, volId is null and the
            // calls below receive null.
            String volId = getVolId(context, volumePath);

            ejectMethod.setAccessible(true);
            ejectMethod.invoke(stgManager, volId);

            // 阻塞等待卸载，使用限定时长避免永久死锁
            int unmountAttempts = 0;
            // Polls once per second: the check runs with unmountAttempts 0 through 7 and gives up
            // at 7, after about seven seconds of sleeping while the volume still reads as mounted.
            while (checkMounted(context, volumePath)) {
                if (unmountAttempts > MAX_UNMOUNT_WAIT_SECONDS) {
                    return -1; // 卸载超时报错
                }

                Thread.sleep(1000);
                unmountAttempts++;
            }

            Method formate = stgManClass.getMethod("format", String.class);
            formate.setAccessible(true);
            formate.invoke(stgManager, volId);

            // 格式化后等待 1 秒再挂载
            Thread.sleep(1000);

            Method mount = stgManClass.getMethod("mount", String.class);
            mount.setAccessible(true);
            mount.invoke(stgManager, volId);
            return 1; // 成功
        } catch (Exception e) {
            Log.e(TAG, "formatInAndroidP failed", e);
			e.printStackTrace();
            return -1;
        }
    }

    /**
     * 通过 mount 服务的隐藏方法卸载、格式化并重新挂载分区
     */
    private static int formatBelowAndroidP(Context context, String volumePath) {
        Object mountService = getMountService();
        if (mountService == null) {
            return -1;
        }

        try {
            Class<?> mountServiceClass = mountService.getClass();
            Method unmountVolumeMethod = getDeclaredMethodSafely(mountServiceClass, "unmountVolume",
                    String.class, boolean.class, boolean.class);
            if (unmountVolumeMethod == null) return -1;

            unmountVolumeMethod.invoke(mountService, volumePath, true, false);

            // waitForUnmount allows six one-second sleeps, one fewer than the loop in
            // formatInAndroidP.
            if (!waitForUnmount(context, volumePath)) {
                return -1;
            }

            Method formatVolumeMethod = getDeclaredMethodSafely(mountServiceClass, "formatVolume", String.class);
            if (formatVolumeMethod == null) return -1;

            formatVolumeMethod.invoke(mountService, volumePath);

            // 格式化后等待 1 秒再挂载
            Thread.sleep(1000);

            Method mountVolumeMethod = getDeclaredMethodSafely(mountServiceClass, "mountVolume",
                    String.class);
            if (mountVolumeMethod == null) return -1;

            mountVolumeMethod.invoke(mountService, volumePath);
            return 1;
        } catch (Exception e) {
            Log.e(TAG, "formatBelowAndroidP failed", e);
            return -1;
        }
    }

    /**
     * 获取 StorageVolume ID。
     */
    private static String getVolId(Context context, String volPath) {
        String volId = null;
        StorageManager stgManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // Returns the id of the first volume whose getPath equals volPath exactly, or null if
            // none matches or reflection throws.
            Class volumeClass = Class.forName(STORAGE_VOLUME_CLASS);
            Method getVolumeList = stgManager.getClass().getMethod("getVolumeList");
            Object[] volList = (Object[]) getVolumeList.invoke(stgManager);
            for (Object o : volList) {
                Method getPath = volumeClass.getMethod("getPath");
                String path = (String) getPath.invoke(o);
                if (path.equals(volPath)) {
                    Method getId = volumeClass.getMethod("getId");
                    volId = (String) getId.invoke(o);
                    break;
                }
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
        return volId;
    }

    /** 检测指定路径分区的挂载状态 */
    private static boolean checkMounted(Context context, String volPath) {
        String fromEnv = Environment.getExternalStorageState();
        // The primary external storage is checked first: when it is not MEDIA_MOUNTED, this
        // returns false for any path, which ends both unmount waits even when volPath names
        // another volume.
        if (!Environment.MEDIA_MOUNTED.equals(fromEnv)) {
            return false;
        }

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class volumeClass = Class.forName(STORAGE_VOLUME_CLASS);
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");

            Object[] volumeList = (Object[]) getVolumeList.invoke(storageManager);
            for (Object volume : volumeList) {
                Method getPath = volumeClass.getMethod("getPath");
                String path = (String) getPath.invoke(volume);
                // The first volume whose path matches decides the result; a path that matches no
                // volume falls through to false, which the wait loops treat as unmounted.
                if (!path.equals(volPath)) continue;

                Method getVolumeState = volumeClass.getMethod("getState");
                String state = (String) getVolumeState.invoke(volume);
                return Environment.MEDIA_MOUNTED.equals(state);
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
        return false;
    }

    /**
     * 阻塞等待卸载流程完成
     */
    private static boolean waitForUnmount(Context context, String volumePath) {
        int sec = 0;
        while (checkMounted(context, volumePath)) {
            if (sec >= MAX_UNMOUNT_WAIT_SECONDS) {
                return false;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, so each later sleep in this loop throws at once
                // and the loop counts out its remaining seconds without pausing.
                Thread.currentThread().interrupt();
            }
            sec++;
        }
        return true;
    }

    // 以下为 API 兼容规避方法，确保反射流程尽量不崩溃

    private static StorageManager getStorageManager(Context context) {
        try {
            return (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        } catch (Exception e) {
            Log.e(TAG, "getStorageManager failed", e);
            return null;
        }
    }

    private static Object getMountService() {
        try {
            return ServiceManager.getService(MOUNT_SERVICE);
        } catch (Exception e) {
            Log.e(TAG, "getMountService failed", e);
            return null;
        }
    }

    private static Method getDeclaredMethodSafely(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            // getDeclaredMethod finds only methods declared on clazz itself, not inherited ones; a
            // missing method is logged and null is returned.
            return clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Method not found: " + methodName, e);
            return null;
        }
    }
}
