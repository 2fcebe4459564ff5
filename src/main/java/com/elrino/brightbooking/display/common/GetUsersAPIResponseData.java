/*
 * Holds one user entry: a UUID id, name, email address and a nullable Integer oldId.
 */
package com.elrino.brightbooking.display.common;

import java.util.UUID;

public class GetUsersAPIResponseData
{
    public UUID id;
    public String name;
    public String emailAddress;
    public Integer oldId;
}
