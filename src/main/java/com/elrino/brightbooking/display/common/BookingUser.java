/*
 * A booking user with a UUID id, an integer OldId, a name and an email.
 */
package com.elrino.brightbooking.display.common;

import java.util.UUID;

public class BookingUser {
    public UUID Id;
    public Integer OldId;
    public String Name;
    public String EmailAddress;
}
