/*
 * writeToParcel registers the map once, under a fresh key from a shared counter, and writes only
 * that key. CREATOR reads the key back and looks the same map instance up, so the receiving screen
 * gets the sender's object and not a copy. setParcelMap clears the key, so the next write
 * registers the new map.
 */
package com.cmcc.mvpad.control;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a map from one screen to another inside the process. The map may hold objects that are
 * not Parcelable and may be larger than a Binder transaction allows, so only a key goes into the
 * Parcel; the map itself stays in a process-wide table under that key.
 */
public class HttpMapParcelable implements Parcelable {

	private static final Map<Integer, Map<String, Object>> maps = new HashMap<Integer, Map<String, Object>>();
	private static int nextKey = 0;

	private Map<String, Object> parcelMap;
	/**
	 * -1 means not yet registered; writing the same instance twice reuses its key instead of
	 * adding a second entry.
	 */
	private int key = -1;

	public HttpMapParcelable() {
	}

	public Map<String, Object> getParcelMap() {
		return parcelMap;
	}

	public void setParcelMap(Map<String, Object> parcelMap) {
		this.parcelMap = parcelMap;
		this.key = -1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Taking the next key and putting the map are done under one lock on the shared table, so
		// two instances written from different threads cannot get the same key.
		synchronized (maps) {
			if (key < 0) {
				key = nextKey++;
				maps.put(key, parcelMap);
			}
		}
		dest.writeInt(key);
	}

	public static final Parcelable.Creator<HttpMapParcelable> CREATOR = new Parcelable.Creator<HttpMapParcelable>() {

		@Override
		public HttpMapParcelable createFromParcel(Parcel source) {
			HttpMapParcelable hmp = new HttpMapParcelable();
			hmp.key = source.readInt();
			synchronized (maps) {
				// A key missing from this process's table leaves parcelMap null, which the screens
				// reading it check for.
				hmp.parcelMap = maps.get(hmp.key);
			}
			return hmp;
		}

		@Override
		public HttpMapParcelable[] newArray(int size) {
			return new HttpMapParcelable[size];
		}
	};
}
