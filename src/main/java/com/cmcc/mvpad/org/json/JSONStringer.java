/*
 * Collects JSON written through JSONWriter into an in-memory StringWriter and hands the text out
 * through toString.
 */
package com.cmcc.mvpad.org.json;

import java.io.StringWriter;

/**
 * A JSONStringer is a JSONWriter that produces a string.
 */
public class JSONStringer extends JSONWriter {

    /**
     * Make a fresh JSONStringer.
     */
    public JSONStringer() {
        super(new StringWriter());
    }

    /**
     * Return the JSON string.
     */
    @Override
    public String toString() {
        // Returns the text only when the inherited mode is 'd'; in any other mode the result is
        // null.
        return mode == 'd' ? writer.toString() : null;
    }
}
