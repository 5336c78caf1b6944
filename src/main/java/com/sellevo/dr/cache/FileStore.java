/*
 * Caches values as files in a drsdk directory on external storage, each file named by
 * DRUtil.hashKey of its url, so the same url always maps to the same file. Text is stored as UTF-8
 * and bitmaps as PNG. The readers return null when the file is missing or cannot be read.
 * getStoreDir creates the directory on demand and is also used by PropertyCache, which shares
 * close as a quiet stream closer.
 */
package com.sellevo.dr.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.sellevo.dr.util.DRUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件缓存：外部存储上SDK目录中的文件，文件名由url生成
 */
public final class FileStore {
    private static final String ROOT_DIR = "drsdk";
    private static final String DOWNLOAD_DIR = "download";

    // SDK的缓存目录
    static File getStoreDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if the directory cannot be made, later file
            // opens throw, and the callers treat that as a lost write or a cache miss.
            dir.mkdirs();
        }
        return dir;
    }

    // url对应的缓存文件
    private static File getFile(String url) {
        return new File(getStoreDir(), DRUtil.hashKey(url));
    }

    /**
     * 保存文本，或把Bitmap保存为PNG
     */
    public static void saveObject(Object value, String url) {
        OutputStream out = null;
        try {
            // Opening the stream truncates any earlier entry cached for the same url.
            out = new FileOutputStream(getFile(url));
            // For PNG the quality value of 100 is ignored because PNG is lossless.
            if (value instanceof Bitmap) {
                ((Bitmap) value).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // Any value that is not a Bitmap is written as its String.valueOf text, so a null
                // value is stored as the text null.
                out.write(String.valueOf(value).getBytes("UTF-8"));
            }
        } catch (IOException e) {
            // 缓存失败不影响使用
        } finally {
            close(out);
        }
    }

    /**
     * 读取缓存的文本，没有返回null
     */
    public static String readText(String url) {
        File file = getFile(url);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 读取缓存的图片，没有返回null
     */
    public static Bitmap loadBitmap(String url) {
        File file = getFile(url);
        if (!file.exists()) {
            return null;
        }
        // decodeFile returns null when the file is not a decodable image, for example a text entry
        // saved under the same url.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * 下载目录，以分隔符结尾
     */
    public static String getDownloadDir() {
        File dir = new File(getStoreDir(), DOWNLOAD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    // 关闭流，忽略异常
    static void close(Closeable closeable) {
        // Null is accepted, so finally blocks can pass a stream that never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore exception.
            }
        }
    }
}
