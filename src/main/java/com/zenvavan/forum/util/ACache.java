/*
 * Stores Serializable objects with Java serialization, one file per key, in an ACache folder under
 * the app's cache directory. Each file is named by the decimal value of key.hashCode(), which may
 * be negative.
 */
package com.zenvavan.forum.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象缓存，每个 key 一个文件，保存在应用的缓存目录中
 */
public class ACache {

    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * Builds a new instance on each call. mkdirs does no harm when the folder already exists, and
     * its result is not checked.
     */
    public static ACache get(Context context) {
        File cacheDir = new File(context.getCacheDir(), "ACache");
        cacheDir.mkdirs();
        return new ACache(cacheDir);
    }

    public void put(String key, Serializable value) {
        // Overwrites any earlier value. key.hashCode() sits in the resource part of the try, so
        // even a null key ends in the catch, and put never throws.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, "" + key.hashCode())))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有缓存或读取失败时返回 null
     */
    public Object getAsObject(String key) {
        // This line is outside any try, so a null key throws here.
        File file = new File(cacheDir, "" + key.hashCode());
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
