/*
 * Lazily builds one shared HttpProxyCacheServer whose cached files may take up 512 × 1024 × 1024 =
 * 536,870,912 bytes in total. Every later call returns that same server, whatever context it is
 * given.
 */
package com.calvavik.akl.video.toktik;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * 懒加载并保存全局唯一的实例。
 */

public class ProxyCacheManager {
    private static HttpProxyCacheServer proxyCache;

    public static HttpProxyCacheServer getProxy(Context context) {
        return proxyCache == null ? (proxyCache = buildProxy(context)) : proxyCache;
    }

    private static HttpProxyCacheServer buildProxy(Context context) {
        return new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(512 * 1024 * 1024L)// 缓存文件总共占用空间
                .build();
    }
}
