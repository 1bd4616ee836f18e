/*
 * Keeps byte arrays in memory under string ids, capped at 20 MiB in total. updateCache puts each
 * id at the end of a FIFO queue, so the oldest entries are evicted first. Byte totals are tracked
 * in SumSize.
 */
package com.melnodex.child.story4tv.network.cache;

import com.melnodex.core.utils.StringUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class MemoryCache {
	/**
	 * 20 × 1024 × 1024 = 20,971,520 bytes; eviction runs only while the total is above this.
	 */
	private static long MaxSize = 1024 * 1024 * 20;
	private static long SumSize = 0;

	private Queue<String> _queue;
	private HashMap<String, byte[]> _dic;

	private static MemoryCache _ins = null;

	public static MemoryCache getIns() {
		if (_ins == null) {
			_ins = new MemoryCache();
		}

		return _ins;
	}

	private MemoryCache() {
		_queue = new LinkedList<>();
		_dic = new HashMap<>();
	}

	public byte[] getCache(String cacheId) {
		byte[] data = null;
		if (!StringUtil.isNullOrEmpty(cacheId)) {
			data = _dic.get(cacheId);
		}
		return data;
	}

	public void updateCache(String cacheID, byte[] cacheData) {
		if (cacheData == null || StringUtil.isNullOrEmpty(cacheID)) {
			return;
		}

		// Replacing an id subtracts its old size and moves it to the back of the queue, so an
		// update counts as a new insertion.
		byte[] old = _dic.remove(cacheID);
		if (old != null) {
			SumSize -= old.length;
			_queue.remove(cacheID);
		}

		_dic.put(cacheID, cacheData);
		_queue.offer(cacheID);

		SumSize += cacheData.length;

		cleanCache();
	}

	private void cleanCache() {
		// Evicts from the head of the queue; an entry larger than the cap evicts everything,
		// including itself, leaving SumSize at 0.
		while (SumSize > MaxSize) {
			if (_queue.isEmpty() || _dic.isEmpty()) {
				reset();
				return;
			}

			// An empty queue or a null or empty id means the queue and map have lost track of each
			// other, so everything is reset to zero.
			String id = _queue.poll();
			if (!StringUtil.isNullOrEmpty(id)) {
				byte[] value = _dic.remove(id);
				if (value != null) {
					SumSize -= value.length;
				}
			} else {
				reset();
				return;
			}
		}
	}

	private void reset() {
		_dic.clear();
		_queue.clear();
		SumSize = 0;
	}

}
