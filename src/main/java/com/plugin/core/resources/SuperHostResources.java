/*
 * Builds a Resources object that can read a plugin apk's resources, given that apk's path. Above
 * KitKat it reflectively calls addAssetPath to add the plugin path to the host's own AssetManager.
 * On KitKat and below it makes a new AssetManager holding both the plugin apk and the host apk.
 * Either way it wraps the assets in a new Resources using the host's display metrics and
 * configuration. If any step throws, the host's Resources is used instead.
 */
package com.plugin.core.resources;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Resources帮助类，管理Resources对象
 */
public class SuperHostResources {

    /**
     * Set once in the constructor: either the merged Resources or, on failure, the host's own.
     */
    private Resources mResources;
    /**
     * Host AssetManager on the newer branch, a fresh one on the older; null if the older branch
     * fails at instance creation.
     */
    private AssetManager assets;
    private Method declaredMethod;
    private Context mContext;
    /**
     * 构建对应的Resources对象
     * @param context Context
     * @param apkPath 插件的apk路径
     */
    public SuperHostResources(Context context, String apkPath) {
        // Must be assigned before buildHostResources, which reads mContext.
        this.mContext = context;
        this.mResources = buildHostResources(apkPath);
    }
    
    /**
     * 构建对应的Resources对象
     * @param apkPath 插件的apk路径 例如SDCard路径或者assets路径
     * @return 加入了插件资源的Resources对象，失败时返回宿主的Resources对象
     */
    private Resources buildHostResources(String apkPath) {
        Resources superResources = this.mContext.getResources();
        // >19 时把插件路径加入宿主的AssetManager；否则新建AssetManager，同时加入插件路径和宿主apk路径
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                // The host's shared AssetManager is changed in place, so host Resources built over
                // it also see the plugin's paths.
                assets = mContext.getResources().getAssets();
                //反射获取addAssetPath方法
                declaredMethod = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                //设置可以访问
                declaredMethod.setAccessible(true);
                //调用这个方法，这样就拥有了访问这个插件的Asset的能力
                declaredMethod.invoke(assets, apkPath);
                //返回一个Resources
                return new Resources(assets, mContext.getResources().getDisplayMetrics(), mContext.getResources().getConfiguration());
            } catch (Exception e) {
                e.printStackTrace();
                // The plugin path may still have been added before the failure.
                return superResources;
            }
        } else {
            try {
                assets = AssetManager.class.newInstance();
                //反射获取addAssetPath方法
                declaredMethod = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                //设置可以访问
                declaredMethod.setAccessible(true);
                //调用这个方法，这样就拥有了访问这个插件的Asset的能力
                declaredMethod.invoke(assets, apkPath);
                // A fresh AssetManager holds no paths, so the host apk is added too to keep host
                // resources reachable.
                declaredMethod.invoke(assets, mContext.getApplicationInfo().sourceDir);
                //返回一个Resources
                return new Resources(assets, mContext.getResources().getDisplayMetrics(), mContext.getResources().getConfiguration());
            } catch (Exception e) {
                e.printStackTrace();
                return superResources;
            }
        }
    }

    public Resources getResources() {
        return mResources;
    }

    /**
     * Can return null when the older branch fails before the AssetManager is created.
     */
    public AssetManager getassets() {
        return assets;
    }
}
