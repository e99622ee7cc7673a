package com.lanvenix.http.cache;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.lanvenix.http.HttpUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPOutputStream;

/**
 * Create a new Cache object. Be careful as this class creates a database
 * object to read and write from the cache. The cache provides transparent
 * compression, so on disk, the cached data will be smaller.
 * 
 * Instance of this class should be very short lived. Typical usage is:
 * <ol>
 * <li>Instantiate.
 * <li>Fetch/store data
 * <li>Close/finalize
 * </ol>
 * 
 */
public class Cache {
	private static final String ROWS_PER_PURGE_ITERATION = "20";
	private static final long DEFAULT_EXPIRATION_INTERVAL = 1000 * 60 * 60 * 24; // one
																			// day
	private static final String LOG_TAG = "Cache";

	/**
	 * Static, so every Cache instance and the purge thread share one lock over the .cache files.
	 * Readers block purges and deletions while they hold it.
	 */
	private final static ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();

	private final Context context;
	private CacheDBHelper helper;

	/**
	 * Create a reference to the cache.
	 * 
	 * @param appContext
	 *            The application context from an activity or service
	 */
	public Cache(Context appContext) {
		this.context = appContext;
		helper = CacheDBHelper.getInstance(context);
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases this instance's helper reference if close() was never called. close() is
		// idempotent because helper is nulled.
		close();
		super.finalize();
	}

	/**
	 * Frees up resources used by the cache.
	 */
	public void close() {
		// helper is null after close(). Any further query on this instance would then throw
		// NullPointerException.
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}

	void printContents() {
		StringBuilder string = new StringBuilder();
		Cursor c = null;
		SQLiteDatabase db;
		try {
			db = helper.getReadableDatabase();

			// Output all cache entries.
			c = db.query("cache", new String[] { "id", "url", "timestamp",
					"content_type", "encoding", "expires", "size", "compressed" },
					null, null, null, null, null);
			if (c.moveToFirst()) {
				do {
					string.append("\t{");
					string.append("\t\tid: " + c.getLong(0) + "\n");
					string.append("\t\turl: " + c.getString(1) + "\n");
					string.append("\t\ttimestamp: " + c.getLong(2) + "\n");
					string.append("\t\tcontent_type: " + c.getString(3) + "\n");
					string.append("\t\tencoding: " + c.getString(4) + "\n");
					string.append("\t\texpires: " + c.getLong(5) + "\n");
					string.append("\t\tsize: " + c.getLong(6) + "\n");
					string.append("\t\tcompressed: " + (c.getInt(7) != 0) + "\n");
					string.append("\t}\n");
				} while (c.moveToNext());
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Got a throwable while dumping cache", e);
			return;
		} finally {
			if (c != null)
				c.close();
		}

		c = null;
		try {
			// Output all locks and their associated URL.
			c = db.query("locks", new String[] { "url", "lock_id" }, null, null,
					null, null, null);
			if (c.moveToFirst()) {
				do {
					string.append("\t{");
					string.append("\t\turl: " + c.getString(0) + "\n");
					string.append("\t\tlock_id: " + c.getString(1) + "\n");
					string.append("\t}\n");
				} while (c.moveToNext());
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Got a throwable while dumping cache", e);
			return;
		} finally {
			if (c != null)
				c.close();

		}

		if (string.length() > 0) {
			Log.i(LOG_TAG, string.toString());
		} else {
			Log.i(LOG_TAG, "Cache is empty");
		}
	}

	/**
	 * Returns 0 when there is no row, when a SQL error occurs, or when the entry has expired and
	 * ignoreExpire is false. Callers treat any id > 0 as found.
	 */
	private long getRowIdForUrl(String url, boolean ignoreExpire) {
		long id = 0;
		Cursor c = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			c = db.query("cache", new String[] { "id", "expires" }, "url = ?",
					new String[] { url }, null, null, null);

			if (c.getCount() > 0) {
				c.moveToFirst();
				long expires = c.getLong(1);
				// An entry is still valid at the exact millisecond it expires.
				if (ignoreExpire || expires >= System.currentTimeMillis()) {
					id = c.getLong(0);
				}
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Unexpected sql error", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return id;
	}

	/**
	 * Acquire a lock on cached files so they are not purged until
	 * {@link #unlockFilesForReading()} is called.
	 */
	public static void lockFilesForReading() {
		readWriteLock.readLock().lock();
	}

	/**
	 * Release a lock on cached files allowing them to be purged.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void unlockFilesForReading() {
		// getReadHoldCount() exists only from API 9. On FROYO and below the unlock is attempted
		// without the check, and an unmatched unlock is caught below.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO
				|| readWriteLock.getReadHoldCount() > 0) {
			try {
				readWriteLock.readLock().unlock();
			} catch (IllegalMonitorStateException e) {
				Log.w(LOG_TAG, "Unexpected error unlocking readlock.", e);
			}
		}
	}

	/**
	 * Acquire a lock on cached files writing a new file.
	 */
	public static void lockFilesForWriting() {
		readWriteLock.writeLock().lock();
	}

	/**
	 * Release a lock on cached files writing a new file.
	 */
	public static void unlockFilesForWriting() {
		// Lets finally blocks call this on paths that never took the write lock, without throwing
		// IllegalMonitorStateException.
		if (readWriteLock.getWriteHoldCount() > 0) {
			readWriteLock.writeLock().unlock();
		}
	}

	/**
	 * Add an item to the cache with compression on.
	 *
	 * @param data
	 *            The data returned from an Http requests.
	 * @param url
	 *            The url that is to be cached.
	 * @param expireTime
	 *            The interval in milliseconds after which the url may be
	 *            purged from the cache (unless it is locked). expireTime of
	 *            zero: use the default expire time. expireTime < 0: the entry
	 *            will never be automatically purged.
	 */
	public void cacheDataForUrl(Data data, String url, long expireTime) {
		cacheDataForUrl(data, url, expireTime, true);
	}

	/**
	 * Add an item to the cache.
	 * 
	 * @param data
	 *            The data returned from an Http requests.
	 * @param url
	 *            The url that is to be cached.
	 * @param expireTime
	 *            The interval in milliseconds after which the url may be
	 *            purged from the cache (unless it is locked). expireTime of
	 *            zero: use the default expire time. expireTime < 0: the entry
	 *            will never be automatically purged.
	 * @param compress
	 *            Compress the cache stored on disk.
	 */
	public void cacheDataForUrl(Data data, String url, long expireTime,
			boolean compress) {
		// Converts the interval into an absolute expiry time. 0 means now + 86,400,000 ms (one
		// day). A negative value means Long.MAX_VALUE, which purgeExpiredData can never match.
		long expires;
		if (expireTime == 0)
			expires = System.currentTimeMillis() + DEFAULT_EXPIRATION_INTERVAL;
		else if (expireTime > 0) {
			expires = System.currentTimeMillis() + expireTime;
		} else {
			expires = Long.MAX_VALUE;
		}

		ContentValues values = new ContentValues();
		values.put("url", url);
		// The row is written with size 0 before the file exists, because the row id is needed to
		// name the file. Size is set afterwards.
		values.put("size", 0L);
		values.put("expires", expires);
		values.put("timestamp", data.getTimestamp());
		values.put("encoding", data.getEncoding());
		values.put("content_type", data.getContentType());
		values.put("compressed", compress ? 1 : 0);

		long id;
		SQLiteDatabase db;
		try {
			db = helper.getWritableDatabase();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Unable to get writable database", e);
			return;
		}
		try {
			// url has a unique index (url_idx), so caching a url that already has a row throws
			// SQLiteConstraintException.
			id = db.insertOrThrow("cache", null, values);
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "Inserted row " + id);
			}
		} catch (SQLException e) {
			if (e instanceof SQLiteConstraintException) {
				// Row already exists. Update it.
				id = getRowIdForUrl(url, true);
				if (id > 0) {
					int ret = db.update("cache", values, "id = ?",
							new String[] { id + "" });
					if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
						Log.d(LOG_TAG, "Updated " + ret + " rows");
					}
				}
			} else {
				Log.e(LOG_TAG, "Unexpected sql exception adding to cache", e);
				return;
			}
		}

		// id stays 0 when the update path finds no row, and then no file is written.
		if (id > 0) {
			OutputStream bitmapOutputStream = null;
			InputStream inputStream = null;
			int fileSize = 0;
			boolean failed = false;
			try {
				lockFilesForWriting();
				// The file name is derived only from the row id. Purge, clear and CacheData all
				// rely on this naming.
				bitmapOutputStream = context.openFileOutput(
						(id + ".cache"), Context.MODE_PRIVATE);

				inputStream = data.getInputStream();
				if (compress) {
					// Wraps the file stream so that closing it in finally writes the gzip trailer.
					// The file is unreadable as gzip until it is closed.
					bitmapOutputStream = new GZIPOutputStream(
							bitmapOutputStream);
				}
				fileSize = DataUtils.copyBytes(inputStream, bitmapOutputStream);
			} catch (FileNotFoundException e) {
				failed = true;
				Log.e(LOG_TAG, "Unable to write binary data", e);
			} catch (IOException e) {
				failed = true;
				Log.e(LOG_TAG, "Unable to write binary data", e);
			} finally {
				DataUtils.closeStream(inputStream);
				DataUtils.closeStream(bitmapOutputStream);
				if (failed) {
					context.deleteFile(id + ".cache");
				}
				unlockFilesForWriting();
			}
			// After an IO failure the partial file is gone and its row is removed. Otherwise the
			// byte count copyBytes returned is recorded.
			if (failed) {
				db.delete("cache", "id = ?", new String[] { id + "" });
			} else {
				values.clear();
				values.put("size", fileSize);
				db.update("cache", values, "id = ?", new String[] { id + "" });
			}
		}

		// Starts the background purge thread on the first write if it is not already running.
		purgeCache();
	}

	/**
	 * Clear a URL from the cache. Any locks on the URL are removed and its
	 * cache entry is deleted.
	 *
	 * @param url
	 *            Url to clear from the cache.
	 */
	public void clearCacheForUrl(String url) {
		BitmapCache.getSingleton().removeBitmap(url);

		try {
			SQLiteDatabase db = helper.getWritableDatabase();

			// Remove any locks matching the URL.
			int ret = db.delete("locks", "url = ?", new String[] { url });
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "Removed " + ret + " locks");
			}

			// Remove any cache entries matching the URL
			long id = getRowIdForUrl(url, true);
			if (id > 0) {
				// The write lock keeps readers from opening the file while it and its row are
				// removed.
				lockFilesForWriting();
				context.deleteFile(id + ".cache");
				ret = db.delete("cache", "id = ?", new String[] { id + "" });
				if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
					Log.d(LOG_TAG, "Deleted " + ret + " rows");
				}
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Unexpected sql error clearing cache", e);
		} finally {
			unlockFilesForWriting();
		}
	}

	void clearCacheForUrlIfOlderThan(String url, long timestamp) {
		long id = 0;
		Cursor c = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();

			// The timestamp is compared as a bound string argument, but SQLite applies the
			// column's INTEGER affinity and compares it numerically.
			c = db.query("cache", new String[] { "id" },
					"url = ? AND timestamp < ?",
					new String[] { url, timestamp + "" }, null, null, null);

			if (c.getCount() > 0) {
				c.moveToFirst();
				id = c.getLong(0);
			}

			// Remove any cache entries matching the URL
			int ret;
			if (id > 0) {
				// Remove any bitmaps from the memory cache.
				BitmapCache.getSingleton().removeBitmap(url);

				// Remove any locks matching the URL.
				ret = db.delete("locks", "url = ?", new String[] { url });
				if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
					Log.d(LOG_TAG, "Removed " + ret + " locks");
				}

				lockFilesForWriting();
				context.deleteFile(id + ".cache");
				ret = db.delete("cache", "id = ?", new String[] { id + "" });
				if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
					Log.d(LOG_TAG, "Deleted " + ret + " rows");
				}
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Unexpected sql error clearing cache", e);
		} finally {
			unlockFilesForWriting();
			if (c != null)
				c.close();
		}
	}

	/**
	 * Returns data for the specified URL from the cache, if it is present.
	 *
	 * @param url
	 *            The url to fetch from the cache.
	 * @return The Cached Data or null if the URL is not in the cache.
	 */
	public Data getDataForUrl(String url) {
		return getDataForUrl(url, true);
	}

	/**
	 * Returns data for the specified URL from the cache, if it is present.
	 *
	 * @param url
	 *            The url to fetch from the cache.
	 * @param allowStaleData
	 *            Call to allow the return of expired data if the device is not
	 *            connected to the internet. Data will still be returned if
	 *            the url is pinned.
	 * @return The Cached Data or null if the URL is not in the cache.
	 */
	public Data getDataForUrl(String url, boolean allowStaleData) {
		CacheHandle handle = getHandleForUrl(url);

		// Expired data is dropped when online, or when stale data is not allowed. It is kept only
		// if the url holds at least one pin.
		if (handle != null)
			if (handle.isExpired() && (HttpUtil.isConnected(context)
					|| !allowStaleData)) {
				if (!isUrlPinned(url))
					handle = null;
			}

		if (handle != null)
			return handle.loadData();
		else
			return null;
	}

	/**
	 * Returns a handle to the data cache if the data is present in the cache.
	 * 
	 * @param url
	 *            The url to fetch from the cache.
	 * @return The handle to the cache data.
	 */
	public CacheHandle getHandleForUrl(String url) {
		// The handle is returned whether or not the entry has expired or its file exists. Callers
		// check isExpired() and isPresent() themselves.
		CacheHandle handle = null;
		Cursor c = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			c = db.query("cache", new String[] { "id", "timestamp",
					"content_type", "encoding", "expires", "compressed" },
					"url = ?", new String[] { url }, null, null, null);

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					handle = new CacheHandle(c, url, context);
				}
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Unexpected sql fetching cache handle", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return handle;
	}

	/**
	 * Check if a URL is in the cache, is still valid, and it's data not been
	 * removed.
	 * 
	 * @param url
	 *            The URL to check.
	 * @return true if the URL is in the cache.
	 */
	public boolean isUrlCached(String url) {
		CacheHandle handle = getHandleForUrl(url);
		// Requires all three: a row exists, it is not expired, and its file is present.
		return handle != null && !handle.isExpired() && handle.isPresent();
	}

	/**
	 * Check if a URL is in the cache.
	 * 
	 * @param url
	 *            The URL to check.
	 * @return true if the URL is in the cache.
	 */
	boolean containsCacheForUrl(String url) {
		CacheHandle handle = getHandleForUrl(url);
		return handle != null;
	}

	/**
	 * This method will check if a URL is locked (pinned) or not. The method
	 * will return true if there is at least one lock for that URL.
	 * 
	 * @param url
	 *            The url in the cache.
	 * @return True, if you have locked this URL.
	 */
	public boolean isUrlPinned(String url) {
		Cursor c = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();

			c = db.query("locks", new String[] { "url" }, "url = ?",
					new String[] { url }, null, null, null);
			// true when at least one lock row exists for the url, under any pinId.
			return c.moveToFirst();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Unexpected sql error unlocking URL", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * Prevent this URL from being automatically purged from the cache. Each
	 * pinned URL must be associated with a pinId. Prior to shutdown, you can
	 * clear all pinned URL's for a given pinId by calling
	 * {@link #unpinAllUrls(String)}.
	 * 
	 * @param url
	 *            The URL to pin.
	 * @param pinId
	 *            A string identifier for the pin.
	 */
	public void pinUrl(String url, String pinId) {
		// Null is rejected because both locks columns are NOT NULL.
		if (url == null || pinId == null)
			throw new IllegalArgumentException("url and/or pinId is null");

		BitmapCache.getSingleton().pinBitmap(url);

		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("lock_id", pinId);

		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.insertOrThrow("locks", null, values);
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "Inserted lock [" + url + ", " + pinId + "]");
			}
		} catch (SQLException e) {
			// (url, lock_id) is the primary key of locks, so pinning the same pair twice is a
			// no-op.
			if (e instanceof SQLiteConstraintException) {
				// Row already exists.
				if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
					Log.d(LOG_TAG, "Duplicate lock [" + url + ", " + pinId + "]");
				}
			} else {
				Log.e(LOG_TAG,
						"Unable to insert lock [" + url + ", " + pinId + "]");
			}
		}
	}

	/**
	 * Allow the cache manager to automatically purge an entry from the cache.
	 * The URL's expiration time will be updated to allow it to be purged
	 * immediately.
	 * 
	 * @param url
	 *            The URL to unpin.
	 * @param pinId
	 *            The string identifier used to pin the URL.
	 */
	public void unpinUrl(String url, String pinId) {
		if (url == null || pinId == null)
			throw new IllegalArgumentException("url and/or pinId is null");

		BitmapCache.getSingleton().unpinBitmap(url);
		try {
			SQLiteDatabase db = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			// Sets expires to 1 so the next purge pass can select the entry (expires > 0 and <
			// now), but only once no other pinId still locks the url.
			values.put("expires", 1L);
			int rows = db.update("cache", values, "url = ?",
					new String[] { url });
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "Updated " + rows + " expire time for [" + url
						+ "]");
			}

			rows = db.delete("locks", "url = ? AND lock_id = ?", new String[] {
					url, pinId });
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "Removed " + rows + " locks for [" + url + ", "
						+ pinId + "]");
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Unexpected sql error unlocking URL", e);
		}
	}

	/**
	 * All cached URL's associated with the passed in pinId will be unpinned
	 * (unlocked) from the cache.
	 * 
	 * @param pinId
	 *            Identifier used to pin the URL.
	 */
	public void unpinAllUrls(String pinId) {
		if (pinId == null)
			throw new IllegalArgumentException("pinId is null");

		// Clears the whole in-memory bitmap cache, not only the bitmaps pinned under this pinId.
		BitmapCache.getSingleton().clear();

		try {
			SQLiteDatabase db = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("expires", 1L);
			// Expires only the urls locked by this pinId. This must run before the locks are
			// deleted below, or the EXISTS clause would match nothing.
			final String where = "EXISTS (SELECT 1 FROM locks WHERE locks.url = cache.url AND locks.lock_id = ?)";
			final String[] whereArgs = new String[] { pinId };
			int rows = db.update("cache", values, where, whereArgs);
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "Updated " + rows + " pinned urls for ["
						+ pinId + "]");
			}

			rows = db.delete("locks", "lock_id = ?", whereArgs);
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "Removed " + rows + " locks for [" + pinId + "]");
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Unexpected sql error unlocking URL", e);
		}
	}

	/**
	 * Clear all cached URLs.
	 */
	public void clearCache() {
		BitmapCache.getSingleton().clear();

		try {
			SQLiteDatabase db = helper.getWritableDatabase();

			// Remove all the locks.
			int ret = db.delete("locks", null, null);
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "Removed " + ret + " locks");
			}

			// Remove all the cached urls.
			ret = db.delete("cache", null, null);
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "Removed " + ret + " cached urls");
			}

			// Remove all the cached responses from file storage
			ret = 0;
			// Rows are already deleted at this point, so files are removed under the write lock to
			// keep readers from opening them mid-delete.
			lockFilesForWriting();
			String[] fileNames = context.fileList();
			// Only files ending in ".cache" are deleted. Other files in the app's private storage
			// are left alone.
			for (int i = fileNames.length - 1; i >= 0; --i) {
				String fileName = fileNames[i];
				// Only delete cache response files. Do not touch other files
				if (fileName.endsWith(".cache")) {
					context.deleteFile(fileName);
					++ret;
				}
			}
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "Removed " + ret + " cached responses");
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Unexpected sql error clearing the cache", e);
		} finally {
			unlockFilesForWriting();
		}
	}

	private static Thread purgeThread = null;

	/**
	 * Start the cache purge thread if required.
	 */
	public void purgeCache() {
		// Unsynchronized fast path. createPurgeThread re-checks under the class lock, so only one
		// thread is ever started.
		if (purgeThread == null) {
			createPurgeThread(context);
		}
	}

	private static synchronized void createPurgeThread(Context context) {
		if (purgeThread == null) {
			purgeThread = new Thread(new PurgeRunnable(context),
					"PurgeCacheThread");
			// Daemon, so the endless purge loop does not keep the process alive.
			purgeThread.setDaemon(true);
			purgeThread.start();
		}
	}

	protected void purgeExpiredData() {
		// Purging is skipped while offline, so expired entries stay available as stale data for
		// getDataForUrl.
		if (!HttpUtil.isConnected(context)) {
			return;
		}

		long currentTime = System.currentTimeMillis();
		Cursor c = null;
		int rowCount = 0;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();

			// Expired entries that are not locked, a batch at a time.
			final String query = "SELECT id, expires FROM" + "\tcache WHERE "
					+ "\texpires IS NOT NULL" +
							" AND    expires > 0" +
							" AND\texpires < " + currentTime
							+ " AND NOT EXISTS (" + "\tSELECT "
							+ "\t1 " + "\tFROM " + "\tlocks " +
							"\tWHERE " + "\tlocks.url = cache.url)" +
							" LIMIT " + ROWS_PER_PURGE_ITERATION;
			c = db.rawQuery(query, null);
			// Returns before taking the write lock when there is nothing to purge. The finally
			// block still runs, and unlockFilesForWriting tolerates not holding the lock.
			if (c.getCount() == 0) {
				return;
			}

			lockFilesForWriting();
			c.moveToFirst();
			do {
				long id = c.getLong(0);
				long expires = c.getLong(1);
				// Repeats the query condition. Rows from the cursor are already older than
				// currentTime.
				if (expires < currentTime) {
					context.deleteFile(id + ".cache");
					db.delete("cache", "id = ?", new String[] { id + "" });
					++rowCount;
				}
			} while (c.moveToNext());
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Unexpected sql error purging the cache", e);
		} finally {
			unlockFilesForWriting();
			if (c != null) {
				c.close();
			}

			if (rowCount > 0 && Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "Purged expired cache items.");
			}
		}
	}

	static final class PurgeRunnable implements Runnable {
		private final static long sleepTime = 60 * 1000;
		private final Context context;

		public PurgeRunnable(Context context) {
			// Holds the application context so the permanent thread does not keep an Activity
			// alive.
			this.context = context.getApplicationContext();
		}

		@Override
		public void run() {
			// Runs for the life of the process. Every 60 s it opens a fresh Cache, purges one
			// batch of up to 20 rows, and closes the Cache so the helper's reference count is
			// released.
			while (true) {
				Cache cache = null;
				try {
					cache = new Cache(context);
					cache.purgeExpiredData();
				} finally {
					if (cache != null)
						cache.close();
				}

				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					// Just ignore it
				}
			}
		}
	}

	private static final class CacheDBHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "cache";
		private static final int DB_VERSION = 5;
		private static CacheDBHelper cacheDBHelper;

		/**
		 * Counts Cache instances sharing this helper. The database is closed only when the last
		 * one calls close().
		 */
		private int referenceCount = 0;

		private CacheDBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);

			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "Created DB Helper");
			}
		}

		/**
		 * Returns one process-wide helper and counts every call. Each call must be matched by
		 * exactly one close().
		 */
		public static synchronized CacheDBHelper getInstance(Context context) {
			if (cacheDBHelper == null) {
				cacheDBHelper = new CacheDBHelper(context.getApplicationContext());
			}

			if (cacheDBHelper.incrementRefCount() == 1) {
				if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
					Log.d(LOG_TAG, "Opened database");
				}
			}

			return cacheDBHelper;
		}

		private synchronized int incrementRefCount() {
			return ++referenceCount;
		}

		@Override
		public synchronized void close() {
			// Guards against going negative when close() is called more times than getInstance().
			if (referenceCount > 0) {
				--referenceCount;
			}

			if (referenceCount == 0) {
				if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
					Log.d(LOG_TAG, "Closed database");
				}
				super.close();
			}
		}

		private static void runStatements(SQLiteDatabase db, int v1, int v2) {
			// Applies every step from v1 to v2 inclusive, in order. onCreate runs 1..DB_VERSION,
			// and onUpgrade runs only the steps after the stored version.
			for (int i = v1; i <= v2; ++i) {
				switch (i) {
				case 1:
					// Version 1 schema. Each later case adds one column, so a database at version
					// N has exactly the columns of cases 1..N. A new column needs a new case, with
					// DB_VERSION raised to match.
					db.execSQL("CREATE TABLE cache (id INTEGER PRIMARY KEY, url TEXT NOT NULL, size INTEGER NOT NULL, expires INTEGER NOT NULL)");
					db.execSQL("CREATE INDEX expires_idx ON cache (expires)");
					db.execSQL("CREATE UNIQUE INDEX url_idx ON cache (url)");
					db.execSQL("CREATE TABLE locks (url TEXT NOT NULL, lock_id TEXT NOT NULL, PRIMARY KEY (url, lock_id))");
					db.execSQL("CREATE INDEX lock_id_idx ON locks (lock_id)");
					break;
				case 2:
					db.execSQL("ALTER TABLE cache ADD COLUMN timestamp INTEGER NOT NULL DEFAULT 0");
					break;
				case 3:
					db.execSQL("ALTER TABLE cache ADD COLUMN encoding TEXT");
					break;
				case 4:
					db.execSQL("ALTER TABLE cache ADD COLUMN content_type TEXT");
					break;
				case 5:
					db.execSQL("ALTER TABLE cache ADD COLUMN compressed INTEGER NOT NULL DEFAULT 0");
					break;
				}
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			runStatements(db, 1, DB_VERSION);
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "created new database");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Starts at oldVersion + 1 so the step the database already has is not run again.
			// Running it twice would fail on a duplicate column or table.
			runStatements(db, oldVersion + 1, newVersion);
			if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
				Log.d(LOG_TAG, "upgraded database");
			}
		}
	}

}
