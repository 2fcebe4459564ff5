/*
 * Describes one input field of a visitor type: Type holds a VisitorTypeFieldType id, and
 * Translations maps string keys to texts.
 */
package com.elrino.brightbooking.display.common;

import java.util.HashMap;
import java.util.UUID;

public class VisitorTypeField {
    public UUID Id;
    public int Type; // VisitorTypeFieldType
    public String DataType;
    public Boolean Required;
    public HashMap<String, String> Translations;
}
