/*
 * Builds one host record from three different user shapes, so later code handles a single type.
 * Each constructor copies the ids, name and email address; a null argument throws.
 */
package com.elrino.brightbooking.display.common;

import java.util.UUID;

public class VisitorHost {
    public Integer OldId;
    public UUID NewId;
    public String Name;
    public String EmailAddress;

    public VisitorHost(BookingUser user) {
        this.OldId = user.OldId;
        this.NewId = user.Id;
        this.Name = user.Name;
        this.EmailAddress = user.EmailAddress;
    }

    /**
     * In this source Id is the old integer id and NewId the new one, the reverse of BookingUser's
     * naming.
     */
    public VisitorHost(UserViewFindResult user) {
        this.OldId = user.Id;
        this.NewId = user.NewId;
        this.Name = user.Name;
        this.EmailAddress = user.EmailAddress;
    }

    public VisitorHost(GetUsersAPIResponseData user) {
        this.OldId = user.oldId;
        this.NewId = user.id;
        this.Name = user.name;
        this.EmailAddress = user.emailAddress;
    }
}
