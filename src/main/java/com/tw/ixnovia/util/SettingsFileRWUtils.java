/*
 * Keeps an in-memory copy of a key=value settings file. The constructor loads the file and starts
 * a FileObserver that reloads it whenever it is modified, created or deleted. The getter overloads
 * read from that map, optionally reloading first, and share "-1" and -1 as the not-found marker
 * that the defaulting overloads replace with the caller's default. reWriteAllSettings reloads the
 * file and copies each pair into system properties. Every reload assigns the returned map to mData
 * as a whole and never edits it in place.
 */
package com.tw.ixnovia.util;

import android.os.FileObserver;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SettingsFileRWUtils {
    private static final String TAG = "KeyValuesFileUtils";
    private static final String DEFAULT_SEPARATOR = "=";

    // 文件读写锁
    private final ReentrantReadWriteLock mFileLock = new ReentrantReadWriteLock();
    private NaviFileObserver naviFileObserver;
    /**
     * This initializer runs before the constructor body, so when the file is missing at
     * construction the read returns this empty map rather than null.
     */
    Map<String, String> mData = new HashMap<>();
    String filePath;
    boolean isExit;

    public SettingsFileRWUtils(String filePath) {
        this.filePath = filePath;
        mData = readKeyValuesFromFile(filePath);
        // 初始化FileObserver
        naviFileObserver = new NaviFileObserver(filePath, FileObserver.MODIFY | FileObserver.CREATE | FileObserver.DELETE);
        // Kept in a field so the observer stays reachable while it watches.
        naviFileObserver.startWatching();
    }

    /**
     * 重写所有属性数据
     */
    public void reWriteAllSettings() {
        // Reloads first so the properties match the file as it is now; when the file is missing,
        // the cached map is pushed instead.
        mData = readKeyValuesFromFile(filePath);
        for (Map.Entry<String, String> entry : mData.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            SystemPropertiesSet(key, value);
        }
    }

    private Map<String, String> getData() {
        return mData;
    }

    /*
     * 根据键获取值，并将其转换为整数。若需要则重新加载文件数据。
     * 如果值不存在或无法解析为有效的整数，则记录错误日志并返回默认值。
     *
     * @param key 需要获取值的键
     * @param defValue 当值不存在或无法解析为整数时返回的默认值
     * @param getNewData 是否在获取值之前重新加载数据
     * @return 键对应的整数值。若无法解析，则返回默认值 defValue。
     */
    public int getIntegerValue(String key, int defValue, boolean getNewData) {
        // 重新读取所有属性
        if (getNewData) {
            mData = readKeyValuesFromFile(filePath);
        }
        return getIntegerValue(key, defValue);
    }

    /**
     * 根据给定的键获取对应的整数值。如果值无法解析为整数，则返回默认值。
     *
     * 此方法首先尝试从数据映射中获取与指定键关联的字符串值，然后尝试将其转换为整数。
     * 如果找不到合适的整数值，则返回预设的默认值。
     *
     * @param key      键，用于在数据映射中查找对应的整数值。
     * @param defValue 在找不到键或解析整数失败时返回的默认值。
     * @return 从数据映射中获取的整数值，如果无法解析或未找到，则返回默认值。
     */
    public int getIntegerValue(String key, int defValue) {
        int value = getIntegerValue(key);
        // Because -1 is also the not-found result, a stored -1 returns defValue too: with a line
        // "speed=-1" and defValue 5, this gives 5. Missing or unparsable values also give
        // defValue.
        if (value == -1) {
            return defValue;
        } else {
            return value;
        }
    }

    /**
     * 根据字符串键获取对应的整数值。
     * <p>
     * 此方法主要用于当数据存储在文件或外部数据源中，但内存中的值可能不是最新的情况。
     * 如果参数getNewData为true，则会重新读取数据后再尝试获取值。
     *
     * @param key        用于查找整数值的键。
     * @param getNewData 是否需要重新获取数据。
     * @return 与键关联的整数值，如果无法解析或找不到对应数据，则返回-1。
     */
    public int getIntegerValue(String key, boolean getNewData) {
        if (getNewData) {
            mData = readKeyValuesFromFile(filePath);
        }
        return getIntegerValue(key);
    }


    /**
     * 根据固定的属性key，获取属性的int类型值
     *
     * @param key 属性的key
     * @return int类型的属性值，无法解析为整数时返回 -1
     */
    public int getIntegerValue(String key) {
        String stringValue = getStringValue(key);

        try {
            // Values are trimmed at parse time, so " 42 " in the file parses as 42; a missing key
            // arrives here as "-1" and parses to -1 without this error being logged.
            return Integer.parseInt(stringValue);
        } catch (NumberFormatException e) {
            // 如果转换过程中发生异常，记录错误信息，并返回默认值
            Log.e(TAG, "Value is not a valid integer for key: " + key + ", value=" + stringValue, e);
            return -1;
        }
    }


    /**
     * 根据给定的键获取字符串值。若特定条件满足，则重新加载数据。
     *
     * @param key        需要获取值的键。
     * @param defValue   默认值，当键对应的值未找到或无效时使用。
     * @param getNewData 是否在获取值之前重新加载数据。
     * @return 返回对应键的值，如果值无效或不存在，则返回默认值。
     */
    public String getStringValue(String key, String defValue, boolean getNewData) {
        if (getNewData) {
            mData = readKeyValuesFromFile(filePath);
        }
        return getStringValue(key, defValue);
    }

    /**
     * 根据给定的键和默认值获取字符串值。
     * <p>
     * 如果指定键对应的值无法找到或无效，则返回默认值。
     *
     * @param key      用于查找字符串值的键。
     * @param defValue 当指定键的值无法找到或无效时返回的默认值。
     * @return 与指定键对应的字符串值，如果值无法找到或无效，则返回默认值。
     */
    public String getStringValue(String key, String defValue) {
        String value = getStringValue(key);
        // Likewise, a stored value that is literally "-1" cannot be told apart from a missing key
        // and yields defValue.
        if (value.equals("-1")) {
            return defValue;
        } else {
            return value;
        }
    }


    /**
     * 根据给定的键获取字符串值。在获取值之前，可以选择是否重新加载数据。
     *
     * @param key        需要获取值的键。
     * @param getNewData 是否在获取值之前重新加载数据。
     * @return 与提供的键相对应的字符串值。如果未找到或有错误，则返回"-1"。
     */
    public String getStringValue(String key, boolean getNewData) {
        if (getNewData) {
            mData = readKeyValuesFromFile(filePath);
        }
        return getStringValue(key);
    }


    /**
     * 根据给定的键获取字符串值。
     *
     * @param key 用于查找字符串值的键。
     * @return 与键关联的字符串值，如果键不存在或为空，则返回"-1"。
     */
    public String getStringValue(String key) {
        // 如果key为空，输出错误日志并返回默认值
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "Invalid key: " + key);
            return "-1";
        }
        // 从数据映射中获取对应key的值
        Map<String, String> data = getData();
        // Parsed values are never null, so any key that is present returns a non-null string.
        if (data != null && data.containsKey(key)) {
            return data.get(key);
        } else {
            // 如果数据映射为空或不包含该key，记录日志并返回默认值
            Log.e(TAG, "Data map is null for key: " + key);
        }

        // 如果上述情况都不满足，返回默认值
        return "-1";
    }

    // 设置系统属性。
    // 设置一个新的系统属性，如果该属性的当前值与传入的值不同。
    // 参数:
    // key - 要设置的系统属性的键名。
    // value - 要设置的系统属性的新值。
    private void SystemPropertiesSet(String key, String value) {
        if (!SystemProperties.get(key).equals(value)) {
            SystemProperties.set(key, value);
        }
    }


    /**
     * 从指定文件中读取键值对数据。
     *
     * @param filePath 文件路径。
     * @return 包含键值对的Map对象。如果文件不存在，返回当前已缓存的数据；如果读取过程中发生错误，返回已解析出的数据（通常为空）。
     */
    private Map<String, String> readKeyValuesFromFile(String filePath) {
        // 获取读锁，防止在读取过程中文件被修改
        mFileLock.readLock().lock();
        // 初始化一个空的HashMap来存储键值对
        Map<String, String> tempMap = new HashMap<>();
        // A file that exists yields a new map of its pairs. A missing file returns the current
        // mData, so a DELETE event keeps the last loaded values. A read error returns the new map
        // and so discards the cached values.
        try {
            // 创建文件对象
            File file = new File(filePath);
            // 检查文件是否存在
            if (file.exists()) {
                // 读取文件内容为字符串
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // 将字符串内容解析为键值对并存储在Map中
                parseFileContent(content, tempMap);
                return tempMap;
            } else {
                // 如果文件不存在，记录日志
                Log.d(TAG, "File doesn't exist: " + filePath);
            }
        } catch (Exception e) {
            // 记录读取过程中发生的错误
            Log.e(TAG, "Error reading key-values: " + e.getMessage());
            return tempMap;
        } finally {
            // 释放读锁，确保锁的释放不会受到异常的影响
            mFileLock.readLock().unlock();
        }
        return mData;

    }

    /**
     * 解析文件内容并填充到给定的Map中。
     *
     * @param content 文件的字符串内容。
     * @param map     用于存储解析结果的Map。
     */
    private void parseFileContent(String content, Map<String, String> map) {
        // 如果内容为空，则直接返回
        if (content == null || content.isEmpty()) {
            return;
        }

        try (Scanner scanner = new Scanner(content)) {
            // 遍历内容中的每一行
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // 分割每一行为键和值
                String[] parts = line.split(DEFAULT_SEPARATOR, 2);
                // 如果分割后的数组长度不是2，则忽略此行
                if (parts.length != 2) {
                    continue;
                }
                // 将键和值添加到Map中
                map.put(parts[0].trim(), parts[1].trim());
            }
        }
    }


    private class NaviFileObserver extends FileObserver {

        public NaviFileObserver(String path, int mask) {
            super(path, mask);
        }

        public NaviFileObserver(String path) {
            super(path);
        }

        /**
         * 当监听到事件时触发
         *
         * @param event 事件类型
         * @param path  发生事件的文件路径
         */
        @Override
        public void onEvent(int event, String path) {
            // Masking with ALL_EVENTS drops extra flag bits, so the switch compares only the event
            // type.
            int maskedEvent = event & FileObserver.ALL_EVENTS;
            Log.d(TAG, "NaviFileObserver:event:" + event + " path:" + path + ",mFileLock.isWriteLocked():" + mFileLock.isWriteLocked());
            switch (maskedEvent) {
                case FileObserver.MODIFY: //文件被修改。
                case FileObserver.CREATE: //文件被创建。
                case FileObserver.DELETE: //文件被删除。如rm命令。

                    // 只有在没有写操作时才读取文件
                    if (!mFileLock.isWriteLocked()) {
                        mData = readKeyValuesFromFile(filePath);

                    }


                    break;

            }
        }
    }
}
