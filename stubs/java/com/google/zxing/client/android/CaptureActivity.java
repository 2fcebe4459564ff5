// Stand-in for the ZXing barcode scanner activity under its old name
// (com.google.zxing.client.android.CaptureActivity), which no registry serves: it hands on to the served
// com.journeyapps:zxing-android-embedded activity, so the app's scan intent opens that one.
package com.google.zxing.client.android;

public class CaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {
}
