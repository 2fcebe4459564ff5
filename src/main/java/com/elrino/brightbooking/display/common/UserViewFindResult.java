/*
 * One user search hit with an Integer id, a UUID NewId, name and email.
 */
package com.elrino.brightbooking.display.common;

import java.util.UUID;

public class UserViewFindResult
{
    public Integer Id;
    public UUID NewId;
    public String Name;
    public String EmailAddress;
}
