package com.elrino.brightbooking.display.common;

public class VisitorConfigurationTypeLanguage
{
    public Integer Id;
    public String Name;
    public String Icon;
    public String Culture;
}
