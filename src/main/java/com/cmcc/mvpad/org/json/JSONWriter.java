/*
 * Holds the output Writer and a one-letter mode for subclasses that write JSON text; it writes
 * nothing itself.
 */
package com.cmcc.mvpad.org.json;

import java.io.Writer;

/**
 * Base of JSONStringer: the text goes to writer, and mode 'd' marks a finished text.
 */
public class JSONWriter {

    /**
     * 'i' until something has been written, 'd' once the text is done.
     */
    protected char mode;

    protected Writer writer;

    public JSONWriter(Writer w) {
        this.mode = 'i';
        this.writer = w;
    }
}
