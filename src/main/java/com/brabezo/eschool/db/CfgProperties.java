/*
 * Keeps one process-wide Properties object backed by a file named config inside the app-private
 * directory also named config. The first getInstance call stores its context and loads the file;
 * later calls return the same instance and ignore their context. Reads use the in-memory copy.
 * Each set or remove changes memory first, then apply writes the whole map to the file on a new
 * background thread, and setProps is synchronized so two writes do not overlap.
 */
package com.brabezo.eschool.db;

import android.content.Context;

import com.brabezo.eschool.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 配置文件操作工具类
 */
public class CfgProperties {

    private static CfgProperties instance;

    private Properties props;

    private static final String CFG_PP_NAME = "config";
    private Context mContext;

    public static CfgProperties getInstance(Context context) {
        if (instance == null) {
            instance = new CfgProperties();
            instance.mContext = context;
            instance.load();
        }
        return instance;
    }

    /**
     * Returns null for a missing key.
     */
    public String get(String key) {
        return (props != null) ? props.getProperty(key) : null;
    }

    /**
     * A missing key passes null into StringUtils.string2int.
     */
    public int getInt(String key) {
        return StringUtils.string2int(get(key));
    }

    /**
     * A missing or unreadable file is ignored and leaves an empty Properties, so every key reads
     * as null until it is set.
     */
    private Properties load() {
        if (props != null)
            return props;
        props = new Properties();
        FileInputStream fis = null;
        try {
            File dirConf = mContext.getDir(CFG_PP_NAME, Context.MODE_PRIVATE);
            // Resolves to the same file that setProps writes through new File(dirConf,
            // CFG_PP_NAME).
            fis = new FileInputStream(dirConf.getPath() + File.separator + CFG_PP_NAME);
            props.load(fis);
        } catch (Exception e) {
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return props;
    }

    private synchronized void setProps(Properties p) {
        if (p != null) {
            FileOutputStream fos = null;
            try {
                File dirConf = mContext.getDir(CFG_PP_NAME,Context.MODE_PRIVATE);
                File conf = new File(dirConf, CFG_PP_NAME);
                fos = new FileOutputStream(conf);
                // store rewrites the file with every current key, not only the changed ones.
                p.store(fos, null);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Add all values of the given properties.
     * @param ps 
     */
    public void set(Properties ps) {
        // Keys in ps overwrite existing keys of the same name; other keys are kept.
        props.putAll(ps);
        apply();
    }

    /**
     * Set a String value associated with the specified key.
     * @param key 
     * @param value 
     */
    public void set(String key, String value) {
        props.setProperty(key, value);
        apply();
    }

    /**
     * Remove the String value associated with the specified key.
     * @param key 
     */
    public void remove(String... key) {
        for (String k : key)
            props.remove(k);
        apply();
    }

    /**
     * 异步操作
     */
    public void apply() {
        // The thread writes the shared props as it stands when the thread runs, so later changes
        // may be included in this write.
        new Thread() {
            @Override
            public void run() {
                setProps(props);
            }
        }.start();
    }
}
