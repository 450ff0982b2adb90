/*
 * Declares one method for objects that write their own JSON text.
 */
package com.cmcc.mvpad.org.json;

public interface JSONString {
    /**
     * The <code>toJSONString</code> method allows a class to produce its own JSON
     * serialization. 
     * 
     * @return A string containing a valid JSON-encoded object or a simple value.
     */
    public String toJSONString();

}
