/*
 * Holds a device's visitor configuration: welcome and appearance settings, then languages, visitor
 * types and supported languages.
 */
package com.elrino.brightbooking.display.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class VisitorConfigurationViewDevice
{
    // View
    public UUID Id;
    public String Name;
    public String AccentColor;
    public Boolean ShowWelcomeMessage;
    public Boolean ShowWelcomeTitle;
    public Boolean ShowWelcomeLogo;
    /**
     * Welcome texts are maps from a String key to text, so each key carries its own text;
     * HashMap.get returns null for a missing key.
     */
    public HashMap<String, String> WelcomeMessage;
    public HashMap<String, String> WelcomeTitle;
    public UUID WelcomeLogoId;
    public MediaItemView WelcomeLogo;

    //State
    public HashMap<String, VisitorConfigurationViewDeviceLanguage> Languages;
    public ArrayList<VisitorTypeViewDevice> Types;
    public Boolean CustomView;

    public ArrayList<VisitorConfigurationTypeLanguage> SupportedLanguages;
}
