/*
 * Describes one element placed on a visitor badge at X and Y, with settings for text, photo or QR
 * code content. The nested enums pair each choice with an int id and decode ids through
 * fromInteger, which falls back to a default constant instead of returning null. Every nested
 * enum's ids start at 1, so 0, the default of an unset int field, always takes that fallback.
 */
package com.elrino.brightbooking.display.common;

import java.util.UUID;

public class VisitorBadgeItem
{
    public float X;
    public float Y;
    /**
     * Raw int kind; VisitorBadgeItemType.fromInteger maps 1, 2 and 3 to Text, Photo and QrCode.
     */
    public int Type;

    public float TypeTextFontSize;
    public String TypeTextFontColor;
    public String TypeTextTypeStaticValue;
    public UUID TypeTextTypeInputFieldId;
    public float TypeTextWidth;
    /**
     * These settings are plain ints rather than enum fields, so a value such as 7 is kept as
     * stored and only becomes a fallback constant when passed through fromInteger.
     */
    public int TypeTextAlignment;
    public int TypeTextFontFamily;
    public int TypeTextFontStyle;
    public int TypeTextType;
    public float TypePhotoSize;
    public float TypeQrCodeSize;

    public enum VisitorBadgeItemType
    {
        Text(1),
        Photo(2),
        QrCode(3);

        /**
         * Ids are explicit, not ordinals, so Text has id 1 while its ordinal is 0.
         */
        private final int id; VisitorBadgeItemType(int id) { this.id = id; }
        public int getValue() { return id; }
        public static VisitorBadgeItemType fromInteger(int value)
        {
            switch (value) {
                case 1:
                    return VisitorBadgeItemType.Text;
                case 2:
                    return VisitorBadgeItemType.Photo;
                case 3:
                    return VisitorBadgeItemType.QrCode;                
            }
            // Ids other than 1 to 3, including 0, return Text.
            return VisitorBadgeItemType.Text;
        }
    }

    public enum VisitorBadgeItemTypeTextType
    {
        Type(1),
        InputField(2),
        Host(3),
        Location(4),
        /**
         * Ids jump from 4 to 10, leaving 5 to 9 unassigned.
         */
        Static(10),
        CurrentDate(11),
        CurrentDateTime(12);

        private final int id; VisitorBadgeItemTypeTextType(int id) { this.id = id; }
        public int getValue() { return id; }
        public static VisitorBadgeItemTypeTextType fromInteger(int value)
        {
            switch (value) {
                case 1:
                    return VisitorBadgeItemTypeTextType.Type;
                case 2:
                    return VisitorBadgeItemTypeTextType.InputField;
                case 3:
                    return VisitorBadgeItemTypeTextType.Host;
                case 4:
                    return VisitorBadgeItemTypeTextType.Location;
                case 10:
                    return VisitorBadgeItemTypeTextType.Static;
                case 11:
                    return VisitorBadgeItemTypeTextType.CurrentDate;
                case 12:
                    return VisitorBadgeItemTypeTextType.CurrentDateTime;
            }
            // Unlike the other nested enums, the fallback here is Static (id 10) rather than the
            // first constant, so 0 or 5 decode to Static.
            return VisitorBadgeItemTypeTextType.Static;
        }
    }

    public enum VisitorBadgeItemTypeTextFontFamily
    {
        Helvetica(1),
        Calibri(2),
        Courier(3);

        private final int id; VisitorBadgeItemTypeTextFontFamily(int id) { this.id = id; }
        public int getValue() { return id; }
        public static VisitorBadgeItemTypeTextFontFamily fromInteger(int value)
        {
            switch (value) {
                case 1:
                    return VisitorBadgeItemTypeTextFontFamily.Helvetica;
                case 2:
                    return VisitorBadgeItemTypeTextFontFamily.Calibri;
                case 3:
                    return VisitorBadgeItemTypeTextFontFamily.Courier;
            }
            // Ids other than 1 to 3 return Helvetica.
            return VisitorBadgeItemTypeTextFontFamily.Helvetica;
        }
    }

    public enum VisitorBadgeItemTypeTextFontStyle
    {
        Normal(1),
        Bold(2),
        Italic(3),
        BoldItalic(4);

        private final int id; VisitorBadgeItemTypeTextFontStyle(int id) { this.id = id; }
        public int getValue() { return id; }
        public static VisitorBadgeItemTypeTextFontStyle fromInteger(int value)
        {
            switch (value) {
                case 1:
                    return VisitorBadgeItemTypeTextFontStyle.Normal;
                case 2:
                    return VisitorBadgeItemTypeTextFontStyle.Bold;
                case 3:
                    return VisitorBadgeItemTypeTextFontStyle.Italic;
                case 4:
                    return VisitorBadgeItemTypeTextFontStyle.BoldItalic;
            }
            // Ids other than 1 to 4 return Normal.
            return VisitorBadgeItemTypeTextFontStyle.Normal;
        }
    }

    public enum VisitorBadgeItemTypeTextAlignment
    {
        Left(1),
        Center(2),
        Right(3);

        private final int id; VisitorBadgeItemTypeTextAlignment(int id) { this.id = id; }
        public int getValue() { return id; }
        public static VisitorBadgeItemTypeTextAlignment fromInteger(int value)
        {
            switch (value) {
                case 1:
                    return VisitorBadgeItemTypeTextAlignment.Left;
                case 2:
                    return VisitorBadgeItemTypeTextAlignment.Center;
                case 3:
                    return VisitorBadgeItemTypeTextAlignment.Right;
            }
            // Ids other than 1 to 3 return Left.
            return VisitorBadgeItemTypeTextAlignment.Left;
        }
    }
}
