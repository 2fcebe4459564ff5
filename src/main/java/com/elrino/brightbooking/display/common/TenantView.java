/*
 * Describes a tenant: UUID, name, int type, and API and portal URLs.
 */
package com.elrino.brightbooking.display.common;

import java.util.UUID;

public class TenantView 
{
    public UUID Id;
    public String Name;
    public int Type;
    public String UrlApi;
    public String UrlPortal;
}
