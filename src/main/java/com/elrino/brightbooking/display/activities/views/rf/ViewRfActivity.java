/*
 * Runs a kiosk screen that connects to a USB serial RF receiver, decodes sensor frames from its
 * byte stream and uploads occupancy readings to the sensors API. Three self-reposting Runnables do
 * the work. RfConnectionTask retries device discovery, permission and serial setup every 5 seconds
 * until setup completes, then attaches a read callback and starts RfSendDataTask on a background
 * HandlerThread. UpdateViewTask redraws the status texts every 100 ms from fields the other two
 * write. Decoded readings go into a latest-per-sensor map, a capped log and an upload queue, and
 * all three are also handed to the Webserver; heartbeat callbacks from the base activity reveal
 * the status layout and switch the webserver on or off.
 */
package com.elrino.brightbooking.display.activities.views.rf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.felhr.usbserial.UsbSerialDevice;
import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.views.base.ViewBaseActivity;
import com.elrino.brightbooking.display.api.IApiDefinitionSensors;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.SensorDataRaw;
import com.elrino.brightbooking.display.common.SensorIngestModify;
import com.elrino.brightbooking.display.common.SensorIngestModifyMeasurement;
import com.elrino.brightbooking.display.common.SensorOccupationStatus;
import com.elrino.brightbooking.display.special.UsbDeviceFilter;
import com.elrino.brightbooking.display.special.Webserver;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.NetworkUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class ViewRfActivity extends ViewBaseActivity {
    LinearLayout linearLayoutConnecting;
    TextView textViewDeviceStateDetail;
    LinearLayout linearLayoutRf;

    IApiDefinitionSensors sensorsApi;

    TextView textViewReceiverStatus;
    TextView textViewReceiverError;
    TextView textViewLastSentDateTime;
    TextView textViewLastSentOccupied;
    TextView textViewLastSentUnoccupied;
    TextView textViewWebserverEnabled;

    Webserver webserver;

    /**
     * Delays in milliseconds: the view task re-posts itself after 100 ms, and the connection and
     * upload tasks both wait 5000 ms between runs.
     */
    Long handlerUpdateViewInterval = TimeUnit.MILLISECONDS.toMillis(100);
    Handler handlerUpdateView;
    Long handlerRfConnectionInterval = TimeUnit.SECONDS.toMillis(5);
    Handler handlerRfConnection;
    Long handlerRfSendDataInterval = TimeUnit.SECONDS.toMillis(5);
    HandlerThread handlerRfSendDataThread;
    Handler handlerRfSendData;

    /**
     * USB state owned by RfConnectionTask. Once a device is chosen it stays set, so later passes
     * skip discovery and only retry permission and opening; only an exception clears it.
     */
    UsbDevice usbDevice = null;
    String usbDeviceError = null;
    UsbDeviceConnection usbDeviceConnection = null;
    UsbSerialDevice usbDeviceSerial = null;
    /**
     * True from the moment a permission request is sent until permission is seen or onResume runs;
     * while true, onPause and onResume leave tasks and webserver alone and the view shows the
     * requesting-permission text.
     */
    Boolean usbDevicePermissionRequest = false;
    /**
     * Receive buffer holding one char in the range 0–255 per received byte; the serial callback
     * appends to it and trims it after each decoded frame.
     */
    String usbDeviceData = "";

    /**
     * Latest accepted reading per sensor, keyed by the dotted address string built in
     * decodeSensorData.
     */
    HashMap<String, SensorDataRaw> sensorData = new HashMap<>();
    /**
     * Newest-first history of every valid decoded reading, capped at 100 entries by addToLog.
     */
    List<SensorDataRaw> sensorDataRawLogs = Collections.synchronizedList(new ArrayList<>());
    /**
     * Readings waiting for upload: addToQueue appends, and RfSendDataTask removes each chunk once
     * its call succeeds.
     */
    List<SensorDataRaw> sensorDataRawQueue = Collections.synchronizedList(new ArrayList<>());

    /**
     * Upload status written on the upload thread and read by UpdateViewTask; dataLastSentTry stays
     * null until a run has had at least one item to send.
     */
    Date dataLastSentTry = null;
    Boolean dataLastSentSuccessful = false;
    Integer dataLastSendAmountOccupied = 0;
    Integer dataLastSendAmountUnoccupied = 0;

    private LinearLayout root;
    private View sidebarContainer;
    private LinearLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_rf);
        getSupportActionBar().hide();

        this.heartbeatIntervalShort();
        // API client used by RfSendDataTask for the blocking ingest call.
        this.sensorsApi = retrofit.create(IApiDefinitionSensors.class);

        this.linearLayoutConnecting = findViewById(R.id.linearLayoutConnecting);
        this.textViewDeviceStateDetail = findViewById(R.id.device_state_detail);
        this.textViewDeviceStateDetail.setText(getString(R.string.connection_web_api));
        this.linearLayoutRf = findViewById(R.id.linearLayoutRf);
        // The status layout stays hidden until the first heartbeat change reveals it in
        // heartbeatTaskChanged.
        this.linearLayoutRf.setVisibility(View.GONE);

        this.textViewReceiverStatus = findViewById(R.id.receiverStatus);
        this.textViewReceiverError = findViewById(R.id.receiverError);
        this.textViewLastSentDateTime = findViewById(R.id.lastSentDateTime);
        this.textViewLastSentOccupied = findViewById(R.id.lastSentOccupied);
        this.textViewLastSentUnoccupied = findViewById(R.id.lastSentUnoccupied);
        this.textViewWebserverEnabled = findViewById(R.id.webserverEnabled);

        this.webserver = Webserver.getInstance();
        // The webserver is handed this activity's map, log and queue.
        this.webserver.setRfData(this.sensorData, this.sensorDataRawLogs, this.sensorDataRawQueue);

        this.handlerUpdateView = new Handler();
        // Posted on a Handler created on the main thread, so view updates run there; the task
        // keeps re-posting itself until onDestroy clears the handler.
        this.handlerUpdateView.postDelayed(new UpdateViewTask(), handlerUpdateViewInterval);

        this.handlerRfConnection = new Handler();
        // The first connection attempt waits 15 seconds; retries after that use the 5 second
        // interval.
        this.handlerRfConnection.postDelayed(new RfConnectionTask(), 1000 * 15);

        // Uploads get their own looper thread, so the blocking network call in RfSendDataTask
        // stays off the main thread; nothing is posted to it until serial setup completes.
        this.handlerRfSendDataThread = new HandlerThread("TaskRfActivityRfSendData");
        this.handlerRfSendDataThread.start();
        this.handlerRfSendData = new Handler(this.handlerRfSendDataThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        // Pending runs of all three tasks are dropped, then the upload looper is quit safely, and
        // the USB connection is closed if one was opened.
        this.handlerUpdateView.removeCallbacksAndMessages(null);
        this.handlerRfConnection.removeCallbacksAndMessages(null);
        this.handlerRfSendData.removeCallbacksAndMessages(null);
        this.handlerRfSendDataThread.quitSafely();
        if (this.usbDeviceConnection != null) {
            this.usbDeviceConnection.close();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Layout references are fetched here because setViewByOrientation, also reached from
        // onConfigurationChanged, needs them.
        root = findViewById(R.id.linearLayoutRoot);
        contentContainer = findViewById(R.id.linearLayoutContent);

        sidebarContainer = findViewById(R.id.sidebar_fragment);

        getSupportActionBar().hide();

        int currentOrientation = getResources().getConfiguration().orientation;
        setViewByOrientation(currentOrientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Showing the USB permission dialog pauses and resumes this activity. While a request is
        // flagged, both callbacks leave tasks and the webserver running, and this resume clears
        // the flag so the next connection pass can ask again if permission was refused.
        if (this.usbDevicePermissionRequest) {
            Log.d("brightbooking-context", "Usb permission request ongoing (so ignoring OnResume)");
            this.usbDevicePermissionRequest = false;
        } else {
            KioskUtils.setKioskMode(this, KioskMode.On);
            SettingsUtils.screenMode(this, ScreenMode.On);
            super.deviceHeartbeatResult = null;
            super.startTasks();
            this.webserver.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.usbDevicePermissionRequest) {
            Log.d("brightbooking-context", "Usb permission request ongoing (so ignoring onPause)");
        } else {
            // A normal pause stops the base tasks and the webserver through redirecting.
            this.redirecting();
        }
    }

    @Override
    public void redirecting() {
        super.stopTasks();
        this.webserver.stop();
    }

    @Override
    public boolean screenOnOffForcedOn() {
        // This screen does not force the display on, and its on/off hooks below do nothing.
        return false;
    }

    @Override
    public void screenOnOffActionOn(boolean wasOff) {

    }

    @Override
    public void screenOnOffActionOff(boolean wasOn) {

    }

    @Override
    public void heartbeatTaskFirstTime() {
        // The first heartbeat puts the connecting layout back in front, with the change posted
        // through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                linearLayoutConnecting.setVisibility(View.VISIBLE);
                linearLayoutRf.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void heartbeatTaskChanged() {
        // Only the first change after connecting swaps the layouts. On every change the webserver
        // then follows the heartbeat's RfReceiverWebserverEnabled flag, and it is stopped when no
        // result is present.
        if (linearLayoutConnecting.getVisibility() == View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    linearLayoutConnecting.setVisibility(View.GONE);
                    linearLayoutRf.setVisibility(View.VISIBLE);
                }
            });

        }

        if (this.deviceHeartbeatResult != null && this.deviceHeartbeatResult.RfReceiverWebserverEnabled) {
            this.webserver.start();
        } else {
            this.webserver.stop();
        }
    }

    @Override
    public void heartbeatTaskDone() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setViewByOrientation(newConfig.orientation);
    }

    /**
     * Any value other than landscape, including undefined, gets the portrait layout.
     */
    private void setViewByOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeToLandscape();
        } else {
            changeToPortrait();
        }
    }

    private void changeToLandscape() {
        root.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weights splits the row 73/27 between content and sidebar.
        contentContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.73f));
        sidebarContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.27f));
    }

    private void changeToPortrait() {
        root.setOrientation(LinearLayout.VERTICAL);
        // The same 73/27 split, applied to height instead of width.
        contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.73f));
        sidebarContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.27f));
    }

    /**
     * Refreshes the status texts from the shared fields while the RF layout is visible, and
     * re-posts itself on every run, even while the layout is hidden.
     */
    private class UpdateViewTask implements Runnable {
        @Override
        public void run() {
            if (linearLayoutRf.getVisibility() == View.VISIBLE) {
                // Status shows connected with device name and vendor and product ids, requesting
                // permission, or not connected when no device has been chosen yet.
                if (usbDevice != null) {
                    if (!usbDevicePermissionRequest) {
                        textViewReceiverStatus.setText(getString(R.string.rf_receiver_status_connected, usbDevice.getDeviceName(), usbDevice.getVendorId() + "", usbDevice.getProductId() + ""));
                    } else {
                        textViewReceiverStatus.setText(R.string.rf_receiver_status_requesting_permission);
                    }
                } else {
                    textViewReceiverStatus.setText(R.string.rf_receiver_status_not_connected);
                }

                // The error line is hidden for null or empty text; a completed setup sets
                // usbDeviceError to null.
                textViewReceiverError.setVisibility((usbDeviceError != null && !usbDeviceError.equals("")) ? View.VISIBLE : View.GONE);
                textViewReceiverError.setText(usbDeviceError);

                if (dataLastSentTry != null) {
                    // Shows the last attempt time, the current time and the outcome. Counts appear
                    // only after a successful run, e.g. 3 occupied and 9 unoccupied from a run of
                    // 12 readings.
                    textViewLastSentDateTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dataLastSentTry) + " (" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ") " + getString(dataLastSentSuccessful ? R.string.rf_last_sent_message_successful : R.string.rf_last_sent_message_failed));
                    if (dataLastSentSuccessful) {
                        textViewLastSentOccupied.setText(getString(R.string.rf_last_sent_change_to_occupied, dataLastSendAmountOccupied.toString()));
                        textViewLastSentUnoccupied.setText(getString(R.string.rf_last_sent_change_to_unoccupied, dataLastSendAmountUnoccupied.toString()));
                    } else {
                        textViewLastSentOccupied.setText(getString(R.string.rf_last_sent_change_to_occupied, getString(R.string.rf_last_sent_message_no_information_available)));
                        textViewLastSentUnoccupied.setText(getString(R.string.rf_last_sent_change_to_unoccupied, getString(R.string.rf_last_sent_message_no_information_available)));
                    }
                } else {
                    textViewLastSentDateTime.setText(getString(R.string.rf_last_sent_message_never_sent_yet));
                    textViewLastSentOccupied.setText(getString(R.string.rf_last_sent_change_to_occupied, getString(R.string.rf_last_sent_message_no_information_available)));
                    textViewLastSentUnoccupied.setText(getString(R.string.rf_last_sent_change_to_unoccupied, getString(R.string.rf_last_sent_message_no_information_available)));
                }

                // Shows the device IP with Webserver.PORT appended, but only while the server
                // thread is alive.
                textViewWebserverEnabled.setText(webserver.isAlive() ? getString(R.string.rf_web_server_enabled, NetworkUtils.getIpAddress(ViewRfActivity.this) + ":" + Webserver.PORT) : getString(R.string.rf_web_server_disabled));
            }

            handlerUpdateView.postDelayed(this, handlerUpdateViewInterval);
        }
    }

    /**
     * Each pass moves setup forward: find a device, get permission, open the connection, open the
     * serial port, attach the reader. Any failure stores a message in usbDeviceError, sets one
     * flag and returns, and the finally block re-posts the task after 5 seconds. A completed setup
     * sets no flag, so the task stops and hands over to RfSendDataTask.
     */
    private class RfConnectionTask implements Runnable {
        @Override
        public void run() {
            boolean connecting = false;
            boolean error = false;
            boolean errorConnectingNewDevice = false;
            boolean errorConnectingPermissionRequestPending = false;
            boolean errorConnectingPermissionRequestNew = false;
            boolean errorConnectingNoNewDevice = false;

            UsbManager uManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            try {
                if (usbDevice == null) {
                    HashMap<String, UsbDevice> devices = uManager.getDeviceList();
                    UsbAccessory[] accessories = uManager.getAccessoryList();
                    // With an empty device list, the message reports the device and accessory
                    // counts, and a null accessory list counts as 0.
                    if (devices.size() == 0) {
                        usbDeviceError = devices.size() + " devices found, " + ((accessories != null) ? accessories.length : 0) + " accessories found";
                        Log.d("brightbooking-rf", usbDeviceError);
                        errorConnectingNewDevice = true;
                        return;
                    }

                    // Only devices matching the usb_devices XML resource are accepted, and the
                    // first match is used.
                    ArrayList<UsbDevice> devicesFiltered = UsbDeviceFilter.getMatchingHostDevices(ViewRfActivity.this, R.xml.usb_devices);

                    if (devicesFiltered.size() == 0) {
                        usbDeviceError = "No supported devices found";
                        Log.d("brightbooking-rf", usbDeviceError);
                        errorConnectingNoNewDevice = true;
                        return;
                    }

                    usbDevice = devicesFiltered.get(0);
                }

                // The first pass without permission sends a request and sets the flag. Later
                // passes only wait while the flag is set. The flag is cleared once permission is
                // present or the permission dialog has closed.
                if (!uManager.hasPermission(usbDevice)) {
                    if (usbDevicePermissionRequest) {
                        usbDeviceError = "Device found, no permission yet but permission request is pending";
                        Log.d("brightbooking-rf", usbDeviceError);
                        errorConnectingPermissionRequestPending = true;
                        return;
                    } else {
                        usbDeviceError = "Device found, no permission yet";
                        Log.d("brightbooking-rf", usbDeviceError);
                        usbDevicePermissionRequest = true;
                        // The broadcast intent is limited to this package, and FLAG_MUTABLE lets
                        // the system add the device and grant extras to it.
                        PendingIntent pi = PendingIntent.getBroadcast(ViewRfActivity.this, 0, new Intent("com.android.example.USB_PERMISSION").setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);
                        uManager.requestPermission(usbDevice, pi);
                        errorConnectingPermissionRequestNew = true;
                        return;
                    }
                }

                // Permission is present, so any pending request has ended.
                usbDevicePermissionRequest = false;

                usbDeviceConnection = uManager.openDevice(usbDevice);
                if (usbDeviceConnection == null) {
                    usbDeviceError = "Device found, permission granted, no connection can be opened";
                    Log.d("brightbooking-rf", usbDeviceError);
                    errorConnectingNewDevice = true;
                    return;
                }

                usbDeviceSerial = UsbSerialDevice.createUsbSerialDevice(usbDevice, usbDeviceConnection);
                // A null serial object means the library has no driver for this device. Both that
                // case and a failed open close the raw connection, so the next pass opens a fresh
                // one.
                if (usbDeviceSerial == null || !usbDeviceSerial.open()) {
                    usbDeviceError = "Device found, permission granted, no serial connection can be opened";
                    Log.d("brightbooking-rf", usbDeviceError);
                    usbDeviceConnection.close();
                    usbDeviceConnection = null;
                    usbDeviceSerial = null;
                    errorConnectingNewDevice = true;
                    return;
                }

                // Port settings are 115200 baud, 8 data bits, 1 stop bit and no parity, applied
                // after open.
                usbDeviceSerial.setBaudRate(115200);
                usbDeviceSerial.setDataBits(UsbSerialDevice.DATA_BITS_8);
                usbDeviceSerial.setStopBits(UsbSerialDevice.STOP_BITS_1);
                usbDeviceSerial.setParity(UsbSerialDevice.PARITY_NONE);

                // Appends each received chunk to usbDeviceData and cuts out every complete frame
                // found.
                usbDeviceSerial.read(bytes -> {
                    for (int i = 0; i < bytes.length; i++) {
                        char ch = 0;
                        // Java bytes are signed, so negative values are shifted into 128–255: a
                        // byte of -86 becomes char 170, the terminator value.
                        if (bytes[i] >= 0) {
                            ch = (char) bytes[i];
                        } else {
                            ch = (char) (256 + (int) bytes[i]);
                        }
                        usbDeviceData += ch;
                    }
                    // A frame starts with 'U' and is terminated by 0xAA 28 characters later
                    if (usbDeviceData.length() > 28) {
                        // The scan only tries starts whose terminator position i + 28 is inside
                        // the buffer; with 40 chars, i runs from 0 to 11. Bytes before a matched
                        // frame are dropped together with it.
                        for (int i = 0; i < usbDeviceData.length() - 28; i++) {
                            if (usbDeviceData.charAt(i) == 'U' && usbDeviceData.charAt(i + 28) == (char) 170) {
                                // The 28-char frame passed on starts at the 'U' and leaves out the
                                // terminator.
                                decodeSensorData(usbDeviceData.substring(i, i + 28));
                                // Everything up to and including the terminator is dropped from
                                // the buffer, so a decoded frame is never seen again; the scan
                                // starts over on the shortened buffer.
                                usbDeviceData = usbDeviceData.substring(i + 29);
                                // Set to -1 so the loop's increment restarts the scan at 0.
                                i = -1;
                            }
                        }
                    }
                });

                usbDeviceError = null;
                Log.d("brightbooking-rf", "Device setup completed");

                // The upload loop is started only here; from then on RfSendDataTask keeps
                // re-posting itself.
                handlerRfSendData.postDelayed(new RfSendDataTask(), handlerRfSendDataInterval);
            } catch (Exception ex) {
                ex.printStackTrace();

                // An exception at any stage resets all USB state, including the chosen device, so
                // the next pass runs discovery again.
                if (usbDevice != null && usbDeviceConnection != null) {
                    usbDeviceConnection.close();
                }

                usbDevice = null;
                usbDeviceError = "Exception: " + ex.toString();
                usbDeviceConnection = null;
                usbDeviceSerial = null;
                error = true;
            } finally {
                if (connecting) {
                    handlerRfConnection.postDelayed(this, handlerRfConnectionInterval);
                }

                if (error) {
                    handlerRfConnection.postDelayed(this, handlerRfConnectionInterval);
                }

                if (errorConnectingNewDevice) {
                    handlerRfConnection.postDelayed(this, handlerRfConnectionInterval);
                }

                if (errorConnectingPermissionRequestPending) {
                    handlerRfConnection.postDelayed(this, handlerRfConnectionInterval);
                }

                if (errorConnectingPermissionRequestNew) {
                    handlerRfConnection.postDelayed(this, handlerRfConnectionInterval);
                }

                if (errorConnectingNoNewDevice) {
                    handlerRfConnection.postDelayed(this, handlerRfConnectionInterval);
                }
            }
        }

        private void decodeSensorData(String data) {
            String value = " " + data;
            SensorDataRaw sensor = new SensorDataRaw();

            sensor.IpAddress = (int) value.charAt(2) + "." + (int) value.charAt(3) + "." + (int) value.charAt(4) + "." + (int) value.charAt(5);
            if (sensor.IpAddress.equals("0.0.0.0") || sensor.IpAddress.equals("1.0.0.0")) {
                return;
            }
            sensor.Type = value.charAt(6) + "";
            // Type is a single char and the version is two char codes, e.g. codes 2 and 7 give
            // "v2.7".
            sensor.Version = "v" + (int) value.charAt(7) + "." + (int) value.charAt(8);

            int seq = value.charAt(20);
            sensor.TxSeq = (char) seq;

            sensor.TxType = value.charAt(22) + "";

            seq = value.charAt(27);
            sensor.RxSeq = (char) seq;

            // A state code of 1 means occupied; 0 and any other value count as unoccupied.
            int tst = value.charAt(21);
            switch (tst) {
                case 0:
                    sensor.State = SensorOccupationStatus.Unoccupied;
                    break;
                case 1:
                    sensor.State = SensorOccupationStatus.Occupied;
                    break;
                default:
                    sensor.State = SensorOccupationStatus.Unoccupied;
                    break;
            }

            // SensorDataRaw's own methods convert the raw char pairs for ambient and battery and
            // the single char for RSSI.
            sensor.calculateAmbient(value.charAt(13), value.charAt(14));
            sensor.calculateBattery(value.charAt(15), value.charAt(16));
            sensor.calculateRSSI(value.charAt(24));

            // Time is this device's receive time, not a value from the frame; the 2000 ms check
            // below compares these times.
            sensor.Time = System.currentTimeMillis();

            addToLog(sensor);

            Boolean sendToApi = false;
            SensorDataRaw sensorPrevious = sensorData.get(sensor.IpAddress);
            // A reading replaces the stored one and is queued when the sensor is unseen, its state
            // changed, or at least 2000 ms passed since the stored reading. With same-state
            // readings every 500 ms, only every fourth one is queued.
            if (sensorPrevious == null
                    || (sensor.Time - sensorPrevious.Time) >= 2000
                    || sensor.State != sensorPrevious.State
            ) {
                sensorData.remove(sensor.IpAddress);
                sensorData.put(sensor.IpAddress, sensor);
                addToQueue(sensor);
                sendToApi = true;
            }

            if (sendToApi) {
                Log.i("Sensor data", sensor.toString());
            }
        }

        /**
         * A clone goes in at the front, and entries beyond 100 are removed from the end, oldest
         * first.
         */
        private void addToLog(SensorDataRaw sensor) {
            SensorDataRaw sensor2 = sensor.clone();
            sensorDataRawLogs.add(0, sensor2);

            while (sensorDataRawLogs.size() > 100) {
                sensorDataRawLogs.remove(sensorDataRawLogs.size() - 1);
            }
        }

        private void addToQueue(SensorDataRaw sensor) {
            // The queue gets its own clone, separate from the map entry and the log entry.
            SensorDataRaw sensor2 = sensor.clone();
            sensorDataRawQueue.add(sensor2);
        }
    }

    /**
     * Uploads queued readings in chunks of five, one blocking API call per chunk on the upload
     * thread, and re-posts itself every 5 seconds whatever the outcome.
     */
    private class RfSendDataTask implements Runnable {
        @Override
        public void run() {
            List<List<SensorDataRaw>> chunks = new ArrayList<>();

            try {
                List<SensorDataRaw> chunk = new ArrayList<>();
                // Chunks are built from the queue while holding its lock, so readings added later
                // wait for the next run; 12 queued readings give chunks of 5, 5 and 2.
                synchronized (sensorDataRawQueue) {
                    for (int i = 0; i < sensorDataRawQueue.size(); i++) {
                        chunk.add(sensorDataRawQueue.get(i));
                        if (chunk.size() >= 5) {
                            chunks.add(chunk);
                            chunk = new ArrayList<>();
                        }
                    }
                }

                if (chunk.size() > 0) {
                    chunks.add(chunk);
                }

                // Counts cover every reading in the chunks but are stored only when all chunks
                // succeeded.
                int amountOccupied = 0;
                int amountUnoccupied = 0;

                for (List<SensorDataRaw> chunk2 : chunks) {
                    SensorIngestModify sensors = new SensorIngestModify();
                    sensors.Measurements = new ArrayList<>();

                    for (SensorDataRaw sensorDataRaw : chunk2) {
                        SensorIngestModifyMeasurement item = new SensorIngestModifyMeasurement();
                        item.SensorId = sensorDataRaw.IpAddress;
                        // MeasuredAt is the receive time in ISO 8601 form without milliseconds,
                        // printed in the default time zone with its offset.
                        item.MeasuredAt = ISODateTimeFormat.dateTimeNoMillis().print(new DateTime(sensorDataRaw.Time));
                        item.RSSI = sensorDataRaw.RSSI;
                        item.BatteryLevel = sensorDataRaw.Battery;
                        item.Status = sensorDataRaw.State.getValue();

                        if (sensorDataRaw.State == SensorOccupationStatus.Occupied) {
                            amountOccupied++;
                        } else {
                            amountUnoccupied++;
                        }

                        sensors.Measurements.add(item);
                    }

                    // Success means HTTP 201.
                    Boolean success = sensorsApi.IngestRfDataAsync(sensors).execute().code() == 201;

                    Log.d("brightbooking-rf", "Sending chunk with " + chunk2.size() + " items " + (success ? "succeeded" : "failed"));

                    // After a call succeeds, its items leave the queue. A failed status or an
                    // exception stops the loop, so this and later chunks stay queued for the next run.
                    if (!success) {
                        dataLastSentSuccessful = false;
                        return;
                    }
                    // Removes this chunk's items from the queue, leaving readings added since the
                    // run began in place.
                    sensorDataRawQueue.removeAll(chunk2);
                }

                // With nothing queued, the status fields keep their previous values.
                if (chunks.size() > 0) {
                    dataLastSentSuccessful = true;
                    dataLastSendAmountOccupied = amountOccupied;
                    dataLastSendAmountUnoccupied = amountUnoccupied;
                }
            } catch (Exception exception) {
                dataLastSentSuccessful = false;
                exception.printStackTrace();
            } finally {
                // The attempt time is recorded whenever there was something to send, including
                // failed and exception runs, since the early return still passes through finally.
                if (chunks.size() > 0) {
                    dataLastSentTry = new Date();
                }

                // A new task is posted every time, so the loop keeps running until onDestroy
                // clears the handler.
                handlerRfSendData.postDelayed(new RfSendDataTask(), handlerRfSendDataInterval);
            }
        }
    }
}
