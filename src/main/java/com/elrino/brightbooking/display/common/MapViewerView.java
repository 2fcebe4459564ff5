/*
 * Plain data holder pairing a map viewer's UUID with its name.
 */
package com.elrino.brightbooking.display.common;

import java.util.UUID;

public class MapViewerView
{
    public UUID Id;
    public String Name;
}
