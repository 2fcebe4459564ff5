/*
 * Describes a badge layout: ids, name, size in millimetres, a background image given by id and as
 * a MediaItemView, and its placed items.
 */
package com.elrino.brightbooking.display.common;

import java.util.ArrayList;
import java.util.UUID;

public class VisitorBadgeViewDevice
{
    public UUID Id;
    public UUID ConfigurationId;
    public String Name;
    public float WidthInMM;
    public float HeightInMM;
    public UUID BackgroundImageId;
    public MediaItemView BackgroundImage;

    public ArrayList<VisitorBadgeItem> Items;
}
