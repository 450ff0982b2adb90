/*
 * Contract for a keyed cache: entries carry an int type, are stored as raw bytes or as an object,
 * are looked up by url, and are purged when expired or by type.
 */
package com.cmcc.mvpad.database;

public interface CacheAccess {

	public abstract boolean saveCache(String key, int cacheType, byte[] content);
	public abstract boolean saveCache(String key, int cacheType, Object content);
	public abstract Object checkCache(String url);
	public abstract boolean updateCache(String key, int cacheType, byte[] content);
	public abstract boolean updateCache(String key, int cacheType, Object content);
	public abstract void deleteOutTimeCache();
	public abstract void deleteCacheByType(int cacheType);
}
