package com.zaldator.core.server.longrequest;

import com.zaldator.core.share.lib.CawLib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's LongRequestLib: work that outlives a request puts its result under a
 * key, which the client polls for; until the result is there a poll gets null.
 */
public class LongRequestLib {
    private static final Map<String, LongRequestCache> CACHES = new ConcurrentHashMap<>();

    public static String addLrCache() {
        String key = CawLib.getUqKey();
        CACHES.put(key, new LongRequestCache());
        return key;
    }

    public static void putResult(String key, Object result) {
        LongRequestCache cache = CACHES.get(key);
        if (cache != null) {
            cache.setResult(result);
        }
    }

    public static LongRequestCache get(String key) {
        LongRequestCache cache = key == null ? null : CACHES.get(key);
        return cache != null && cache.isDone() ? cache : null;
    }

    public static LongRequestCache getCache(String key) {
        return get(key);
    }
}
