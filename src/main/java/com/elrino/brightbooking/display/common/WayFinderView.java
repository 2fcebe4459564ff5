/*
 * Plain holder of an int id and three strings: name, title and subtitle.
 */
package com.elrino.brightbooking.display.common;

public class WayFinderView {
    public int Id;
    public String Name;
    public String Title;
    public String Subtitle;
}
