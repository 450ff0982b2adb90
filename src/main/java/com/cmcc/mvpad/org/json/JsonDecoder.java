/*
 * Turns JSON text from a stream or a String into plain Java collections built from HashMap,
 * ArrayList and String. decode(InputStream) reads everything and delegates to decode(String),
 * which picks the object or array parser from the first character. The two private parsers call
 * each other recursively for nested values. Every scalar they keep becomes a String, and any
 * failure at any level yields null instead of an exception.
 */
package com.cmcc.mvpad.org.json;

import com.cmcc.mvpad.util.MyLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonDecoder {

    private static MyLogger logger = MyLogger.getLogger();

    /**
     * Reads the stream to its end, decodes the bytes with the platform default charset, and passes
     * the text to decode(String). Both streams are closed in every case, so the caller's stream is
     * consumed; any failure gives null.
     */
    public static Map decode(InputStream is) {

        byte[] buf = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            String jsonstr = baos.toString();
            return decode(jsonstr);

        } catch (Exception e) {
            logger.i("json decoder err11:" + e);
        } finally {
            try {
                baos.close();
                is.close();
            } catch (IOException e) {
                logger.i("jsondecoder err");
            }

        }
        return null;
    }

    public static Map decode(String jsonstr) {

        if (jsonstr == null || "".equals(jsonstr)) {
            return null;
        }
        // 处理过程如果出现异常,直接返回null;
        try {
            jsonstr = jsonstr.trim();
            JSONObject jobject = null;
            JSONArray jarray = null;

            // A top-level object becomes a Map directly. A top-level array is wrapped as the value
            // of key "default", so callers always get a Map. Text starting with any other
            // character returns null.
            if (jsonstr.startsWith("{")) {

                jobject = new JSONObject(jsonstr);
                if (jobject != null) {
                    return parserJSONObject(jobject);
                }

            } else if (jsonstr.startsWith("[")) {

                jarray = new JSONArray(jsonstr);
                if (jarray != null) {
                    Map map = new HashMap();
                    map.put("default", parserJSONArray(jarray));
                    return map;
                }

            }
        } catch (Exception e) {
            logger.i("json decode err:" + e);

        }

        return null;
    }

    /**
     * Recursively converts a JSONObject into a HashMap whose leaves are all Strings.
     * {"id":7,"ok":true,"v":1.5,"tags":["a"]} gives {id="7", ok="true", tags=["a"]}. The Double
     * and any other unlisted type, such as JSONObject.NULL, are dropped without notice.
     */
    private static Map parserJSONObject(JSONObject object) {

        if (object != null) {
            try {
                Map map = new HashMap();
                Enumeration eu = object.keys();
                while (eu.hasMoreElements()) {
                    String key = (String) eu.nextElement();
                    Object value = object.get(key);

                    if (value instanceof JSONObject) {

                        map.put(key, parserJSONObject((JSONObject) value));

                    } else if (value instanceof JSONArray) {

                        map.put(key, parserJSONArray((JSONArray) value));

                    } else if (value instanceof String) {
                        map.put(key, (String) value);

                    } else if (value instanceof Long) {
                        long vl = ((Long) value).longValue();
                        map.put(key, "" + vl);

                    } else if (value instanceof Integer) {
                        int vl = ((Integer) value).intValue();
                        map.put(key, "" + vl);

                    } else {
                        if (value instanceof Boolean) {
                            map.put(key, ((Boolean) value).toString());
                        }
                    }

                }
                return map;
            } catch (Exception e) {
                logger.i("parserJSONObject err:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Applies the same conversion to arrays, but unmatched elements are skipped rather than kept
     * as placeholders. The list can therefore be shorter than the array with shifted indices:
     * [1,2.5,"x"] gives ["1","x"].
     */
    private static List parserJSONArray(JSONArray array) {

        if (array != null) {
            try {
                List list = new ArrayList();
                int len = array.length();

                for (int i = 0; i < len; i++) {

                    Map map = new HashMap();
                    Object value = array.get(i);
                    String keyValue = array.getString(i);
                    if (value instanceof JSONObject) {

                        list.add(parserJSONObject((JSONObject) value));

                    } else if (value instanceof JSONArray) {

                        list.add(parserJSONArray((JSONArray) value));

                    } else if (value instanceof String) {

                        list.add((String) value);

                    } else if (value instanceof Long) {
                        long vl = ((Long) value).longValue();
                        list.add("" + vl);

                    } else if (value instanceof Integer) {
                        int vl = ((Integer) value).intValue();
                        list.add("" + vl);

                    } else {
                        if (value instanceof Boolean) {
                            list.add(((Boolean) value).toString());
                        }
                    }
                }
                return list;

            } catch (Exception e) {
                logger.i("parserJSONArray err:" + e.getMessage());
            }
        }
        return null;
    }

    public static void print(Map map) {
    }

}
