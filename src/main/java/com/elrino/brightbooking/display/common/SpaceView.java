/*
 * Describes a space by int id, name, email address and capacity.
 */
package com.elrino.brightbooking.display.common;

public class SpaceView
{
    public int Id;
    public String Name;
    public String EmailAddress;
    public int Capacity;
}
