package com.zaldator.core.server;

import com.zaldator.core.share.meta.search.StSearchInfo;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;

import stubs.Meta;

/**
 * Stand-in for the platform's CawCache: the metadata caches, as ehcache caches filled from the
 * data files ("moduleCache" by module name, the look-up cache by look-up name).
 */
public class CawCache {
    private static CacheManager manager;

    private static synchronized CacheManager manager() {
        if (manager == null) {
            manager = CacheManager.newInstance(new Configuration().name("zaldator"));
            Cache modules = new Cache(new CacheConfiguration("moduleCache", 0).eternal(true));
            manager.addCache(modules);
            for (String name : Meta.moduleNames()) {
                modules.put(new Element(name, Meta.module(name)));
            }
            Cache lookups = new Cache(new CacheConfiguration(StSearchInfo.CACHE_KEY, 0).eternal(true));
            manager.addCache(lookups);
            for (Meta.Lookup lookup : Meta.lookups()) {
                lookups.put(new Element(lookup.info.getName(), lookup.info));
            }
        }
        return manager;
    }

    public static Ehcache getCache(String cacheName) {
        return manager().getEhcache(cacheName);
    }

    public static Object getObject(String cacheName, Object key) {
        Ehcache cache = getCache(cacheName);
        Element element = cache == null ? null : cache.get(key);
        return element == null ? null : element.getObjectValue();
    }
}
