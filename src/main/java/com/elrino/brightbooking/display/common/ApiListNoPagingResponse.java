/*
 * Generic wrapper for a response whose whole list sits in one data field.
 */
package com.elrino.brightbooking.display.common;

import java.util.List;

public class ApiListNoPagingResponse<T> {
    public List<T> data;
}
