/*
 * Carries a user search query; RoleIds stays null unless set after construction.
 */
package com.elrino.brightbooking.display.common;

import java.util.List;

public class GetUsersAPIInputData
{
    public String Query;
    public List<String> RoleIds;

    public GetUsersAPIInputData(String query)
    {
        Query = query;
    }
}
