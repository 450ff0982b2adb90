/*
 * Wraps an org.json array so that nested elements returned by get come back as this package's
 * JSONObject or JSONArray through JSONObject.wrap.
 */
package com.cmcc.mvpad.org.json;

import org.json.JSONException;

/**
 * A JSON array read from text, backed by Android's org.json like JSONObject.
 */
public class JSONArray {

    private final org.json.JSONArray array;

    public JSONArray(String source) throws JSONException {
        this(new org.json.JSONArray(source));
    }

    JSONArray(org.json.JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    public Object get(int index) throws JSONException {
        return JSONObject.wrap(array.get(index));
    }

    /**
     * The element as text, whatever its type.
     */
    public String getString(int index) throws JSONException {
        // String.valueOf gives a JSON null as "null" and a number as its decimal text instead of
        // throwing.
        return String.valueOf(array.get(index));
    }
}
