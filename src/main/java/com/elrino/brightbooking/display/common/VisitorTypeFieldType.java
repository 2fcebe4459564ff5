/*
 * Field types with ids 1 to 6. Declaration order does not follow the ids, because Custom is 4 but
 * listed last, so code must use getValue() and never ordinal().
 */
package com.elrino.brightbooking.display.common;

public enum VisitorTypeFieldType {
    Name(1),
    EmailAddress(2),
    PhoneNumber(3),
    CompanyName(5),
    LicensePlate(6),
    Custom(4);

    private final int id;

    VisitorTypeFieldType(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }

    public static VisitorTypeFieldType fromInteger(int n) {
        switch (n) {
            case 1:
                return Name;
            case 2:
                return EmailAddress;
            case 3:
                return PhoneNumber;
            case 5:
                return CompanyName;
            case 6:
                return LicensePlate;
            // Both id 4 and any unknown id give Custom; for example, fromInteger(9) returns
            // Custom.
            case 4:
            default:
                return Custom;
        }
    }
}
