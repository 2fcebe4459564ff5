/*
 * Describes one application version: ids, name, version code, availability text, download location
 * and file hash.
 */
package com.elrino.brightbooking.display.common;

public class ApplicationVersionView {
    public int Id;
    public String Name;
    public String NameWithCode;
    public int Code;
    public String AvailableFrom;
    public String DownloadLocation;
    public String FileHash;
}
