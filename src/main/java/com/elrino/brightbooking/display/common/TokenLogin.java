/*
 * Builds password-grant login credentials whose client id and secret depend on the tenant type.
 */
package com.elrino.brightbooking.display.common;

public class TokenLogin
{
    public TokenLogin (TenantType type) {
        // A TenantType with no case leaves ClientId and ClientSecret null, and a null type throws
        // a NullPointerException in this switch.
        switch (type) {
            case MeetWorkVisit:
                ClientId = "AndroidDisplayApp";
                ClientSecret = "MEETWORKVISIT_CLIENT_SECRET_PLACEHOLDER";
                break;
            case View:
                ClientId = "device";
                ClientSecret = "VIEW_CLIENT_SECRET_PLACEHOLDER";
                break;
        }
    }
    public String GrantType = "password";
    // MeetWorkVisit "AndroidDisplayApp"
    // View "device"
    public String ClientId;
    public String ClientSecret;
    public String Username;
    public String Password;    
}
