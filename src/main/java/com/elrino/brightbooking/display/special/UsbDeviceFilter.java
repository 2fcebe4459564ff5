package com.elrino.brightbooking.display.special;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Matches the attached USB devices against a USB host filter resource in the format Android uses
 * for USB_DEVICE_ATTACHED: &lt;usb-device vendor-id="..." product-id="..." class="..."
 * subclass="..." protocol="..."/&gt; entries, every attribute optional, numbers decimal or 0x hex.
 */
public class UsbDeviceFilter {

    private final int vendorId;
    private final int productId;
    private final int deviceClass;
    private final int deviceSubclass;
    private final int deviceProtocol;

    private UsbDeviceFilter(int vendorId, int productId, int deviceClass, int deviceSubclass, int deviceProtocol) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceClass = deviceClass;
        this.deviceSubclass = deviceSubclass;
        this.deviceProtocol = deviceProtocol;
    }

    /**
     * The attached devices that match at least one entry of the filter resource, in the order the
     * UsbManager lists them.
     */
    public static ArrayList<UsbDevice> getMatchingHostDevices(Context context, int xmlResourceId) {
        ArrayList<UsbDevice> matching = new ArrayList<>();

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return matching;
        }

        ArrayList<UsbDeviceFilter> filters = readFilters(context, xmlResourceId);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (UsbDeviceFilter filter : filters) {
                if (filter.matches(device)) {
                    matching.add(device);
                    break;
                }
            }
        }
        return matching;
    }

    private static ArrayList<UsbDeviceFilter> readFilters(Context context, int xmlResourceId) {
        ArrayList<UsbDeviceFilter> filters = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(xmlResourceId);
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new UsbDeviceFilter(
                            readInt(parser, "vendor-id"),
                            readInt(parser, "product-id"),
                            readInt(parser, "class"),
                            readInt(parser, "subclass"),
                            readInt(parser, "protocol")));
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("brightbooking-usb", "Reading USB device filter failed", e);
        } finally {
            parser.close();
        }
        return filters;
    }

    /**
     * -1 when the attribute is absent, which matches any value.
     */
    private static int readInt(XmlResourceParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if (value == null || value.isEmpty()) {
            return -1;
        }
        return value.startsWith("0x") || value.startsWith("0X")
                ? Integer.parseInt(value.substring(2), 16)
                : Integer.parseInt(value);
    }

    private boolean matches(UsbDevice device) {
        if (vendorId != -1 && device.getVendorId() != vendorId) return false;
        if (productId != -1 && device.getProductId() != productId) return false;
        if (deviceClass != -1 && device.getDeviceClass() != deviceClass) return false;
        if (deviceSubclass != -1 && device.getDeviceSubclass() != deviceSubclass) return false;
        if (deviceProtocol != -1 && device.getDeviceProtocol() != deviceProtocol) return false;
        return true;
    }
}
