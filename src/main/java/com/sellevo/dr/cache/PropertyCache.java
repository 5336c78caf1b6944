/*
 * Keeps small string values in a single cache.properties file inside the FileStore directory,
 * under keys of the form name@url. Every read or write loads the whole file, changes it and writes
 * it back while holding the PropertyCache class lock, so calls within one process do not
 * interleave their read-modify-write steps. clearExpired drops time entries whose stored
 * millisecond timestamp is older than SdkConfig.cacheDurationMs.
 */
package com.sellevo.dr.cache;

import com.sellevo.dr.config.SdkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 属性缓存：保存在FileStore目录中的properties文件，key由url和名称组成
 */
public final class PropertyCache {
    private static final String FILE_NAME = "cache.properties";
    private static final String TIME_KEY = "time";
    private static PropertyCache instance = null;

    /**
     * Lazily creates the single instance. The instance holds no state; all data lives in the file.
     */
    public static synchronized PropertyCache getInstance() {
        if (instance == null) {
            instance = new PropertyCache();
        }
        return instance;
    }

    /**
     * 保存url对应的值
     */
    public void saveValue(String url, String key, String value) {
        // This locks on the class, not the instance, so this instance method shares its lock with
        // the static methods.
        synchronized (PropertyCache.class) {
            Properties props = load();
            props.setProperty(buildKey(url, key), value);
            store(props);
        }
    }

    /**
     * 读取url对应的值，没有返回null
     */
    public static String readCachedValue(String url, String key) {
        synchronized (PropertyCache.class) {
            // A missing or unreadable file loads as empty Properties, so the result is then null.
            return load().getProperty(buildKey(url, key));
        }
    }

    /**
     * 清除超过缓存时长的时间记录（名称为time或time_开头的值）
     */
    public static void clearExpired() {
        synchronized (PropertyCache.class) {
            Properties props = load();
            long now = System.currentTimeMillis();
            List<String> expired = new ArrayList<String>();
            for (String name : props.stringPropertyNames()) {
                // The name is everything before the first @, so a url that itself contains @ still
                // splits correctly.
                String key = name.substring(0, name.indexOf('@'));
                if (TIME_KEY.equals(key) || key.startsWith(TIME_KEY + "_")) {
                    // Stored values must parse as long. Example: with a duration of 60000 ms, a
                    // time value stored 90000 ms ago gives 90000 > 60000, so it is removed.
                    if (now - Long.parseLong(props.getProperty(name)) > SdkConfig.cacheDurationMs) {
                        expired.add(name);
                    }
                }
            }
            // Names are collected first and removed afterwards, which keeps the scan separate from
            // the change.
            for (String name : expired) {
                props.remove(name);
            }
            store(props);
        }
    }

    // 名称在前，url在后，以@分隔
    private static String buildKey(String url, String key) {
        // Example: key time_1 with url u?x=1 gives time_1@u?x=1. clearExpired relies on this
        // order.
        return key + "@" + url;
    }

    private static File getFile() {
        return new File(FileStore.getStoreDir(), FILE_NAME);
    }

    /**
     * Read errors are ignored, and whatever was loaded, possibly nothing, is returned.
     */
    private static Properties load() {
        Properties props = new Properties();
        File file = getFile();
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                props.load(in);
            } catch (IOException e) {
                // ignore exception.
            } finally {
                FileStore.close(in);
            }
        }
        return props;
    }

    private static void store(Properties props) {
        OutputStream out = null;
        try {
            // Each store rewrites the whole file, and write errors are dropped silently.
            out = new FileOutputStream(getFile());
            props.store(out, null);
        } catch (IOException e) {
            // ignore exception.
        } finally {
            FileStore.close(out);
        }
    }
}
