/*
 * Holds one submitted visitor field. Type stores a VisitorTypeFieldType id, compared through
 * getValue() in getName and getExtra.
 */
package com.elrino.brightbooking.display.common;

import java.util.UUID;

public class VisitorFieldValue {
    public UUID Id;
    public int Type; // VisitorTypeFieldType
    public String Value;

    public VisitorFieldValueTranslation RelationTranslation;
    public VisitorFieldValueTranslation SubmittedTranslation;
}
