/*
 * Plain key and value pair: the no-argument constructor leaves both null, and the other sets them
 * exactly as given.
 */
package com.elrino.brightbooking.display.common;

public class VisitorFieldValueTranslation {
    public String Key;
    public String Value;

    public VisitorFieldValueTranslation() {
    }

    public VisitorFieldValueTranslation(String key, String value) {
        Key = key;
        Value = value;
    }
}
