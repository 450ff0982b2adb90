/*
 * get passes each value through wrap, so callers see nested objects and arrays only as this
 * package's types, and strings, numbers, booleans and JSON null as org.json gives them. keys
 * copies the key names into a Vector to offer the older Enumeration form.
 */
package com.cmcc.mvpad.org.json;

import org.json.JSONException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * A JSON object read from text. Parsing is handed on to Android's org.json; nested objects and
 * arrays come back as this package's types.
 */
public class JSONObject {

    private final org.json.JSONObject object;

    public JSONObject(String source) throws JSONException {
        this(new org.json.JSONObject(source));
    }

    /**
     * Package-private, so only wrap and the parsing constructor make wrappers around an existing
     * org.json object.
     */
    JSONObject(org.json.JSONObject object) {
        this.object = object;
    }

    public Enumeration keys() {
        Vector<String> keys = new Vector<String>();
        for (Iterator<String> it = object.keys(); it.hasNext();) {
            keys.add(it.next());
        }
        return Collections.enumeration(keys);
    }

    public Object get(String key) throws JSONException {
        return wrap(object.get(key));
    }

    /**
     * Also used by JSONArray.get; anything that is not an org.json container passes through
     * unchanged.
     */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }
}
