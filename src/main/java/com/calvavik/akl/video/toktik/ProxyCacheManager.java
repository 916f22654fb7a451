package com.calvavik.akl.video.toktik;

import android.content.Context;

/**
 * 懒加载并保存全局唯一的实例。
 */

public class ProxyCacheManager {
    private static e.c.a.f_2 proxyCache;

    /**
     * The first call's context builds the shared instance; later calls ignore their context
     * argument.
     */
    public static e.c.a.f_2 getProxy(Context context) {
        return proxyCache == null ? (proxyCache = buildProxy(context)) : proxyCache;
    }

    private static e.c.a.f_2 buildProxy(Context context) {
        e.c.a.f_2.b_2 builder = new e.c.a.f_2.b_2(context);
        // 512 * 1024 * 1024 = 536,870,912 bytes, which is 512 MiB. The L makes the product a long.
        builder.c(512 * 1024 * 1024L);// 缓存文件总共占用空间
        return builder.a();
    }
}
