package com.elrino.brightbooking.display.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenControlMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.device.helper.DeviceBase;
import com.elrino.brightbooking.display.device.prodvx.IApiDefinitionDeviceProDvxNonRooted;
import com.elrino.brightbooking.display.device.prodvx.ProDvxNonRootedDeviceInfo;
import com.elrino.brightbooking.display.device.prodvx.ProDvxNonRootedInstallResponse;
import com.elrino.brightbooking.display.utils.Command;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ProDvx boards that run the ProDvx API app, driven through its local HTTP API on localhost:3535
 * (token added by RetrofitInterceptorProDvxAuthentication). Init reads the device info once; the
 * serial number and the API app's package info come from it. Every action is sent asynchronously
 * (the kiosk requests in order) and its result is only logged.
 */
public abstract class DeviceProDvxWithProDvxApiSupport extends DeviceBase {
    /**
     * Stays null until the init request returns a body.
     */
    private ProDvxNonRootedDeviceInfo deviceInfo = null;

    public DeviceProDvxWithProDvxApiSupport(Context context) {
        super(context);
    }

    private IApiDefinitionDeviceProDvxNonRooted getApi() {
        return RetrofitWrapper.CreateWithProDvxNonRootedAuthenticationInterceptor().create(IApiDefinitionDeviceProDvxNonRooted.class);
    }

    @Override
    public void init(Command onDone) {
        // Both callbacks call initRunNext, so init goes on whether or not the API answers.
        initRunnables.add(() -> getApi().GetDeviceInfo().enqueue(new Callback<ProDvxNonRootedDeviceInfo>() {
            @Override
            public void onResponse(Call<ProDvxNonRootedDeviceInfo> call, Response<ProDvxNonRootedDeviceInfo> response) {
                if (response.isSuccessful())
                    deviceInfo = response.body();
                else
                    Log.e("brightbooking-device", "ProDvx: getDeviceInfo failed: " + response.code());
                initRunNext();
            }

            @Override
            public void onFailure(Call<ProDvxNonRootedDeviceInfo> call, Throwable t) {
                Log.e("brightbooking-device", "ProDvx: getDeviceInfo failed", t);
                initRunNext();
            }
        }));

        super.init(onDone);
    }

    /**
     * Package name, version name and version code of the ProDvx API app as its device info reports
     * them, or null while no device info has been received.
     */
    protected PackageInfo getPackageInfo() {
        if (deviceInfo == null || deviceInfo.ApiAppVersionCode == null)
            return null;

        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = deviceInfo.ApiAppPackageName;
        packageInfo.versionName = deviceInfo.ApiAppVersion;
        packageInfo.versionCode = deviceInfo.ApiAppVersionCode;
        return packageInfo;
    }

    /**
     * The serial number reported by the API; the DeviceBase sources are used when it has none.
     */
    @Override
    public String getSerialNumber() {
        if (deviceInfo != null && deviceInfo.SerialNumber != null && !deviceInfo.SerialNumber.isEmpty())
            return deviceInfo.SerialNumber;
        return super.getSerialNumber();
    }

    @Override
    public boolean rebootPossible() {
        return true;
    }

    @Override
    public void reboot() {
        getApi().Reboot().enqueue(new LoggingCallback("rebootDevice"));
    }

    @Override
    public boolean applicationUpdatePossible() {
        return true;
    }

    /**
     * Installs an APK that is already on the device, and starts the app again afterwards.
     */
    @Override
    public void applicationUpdate(String path) {
        getApi().InstallFile(path, true).enqueue(new Callback<ProDvxNonRootedInstallResponse>() {
            @Override
            public void onResponse(Call<ProDvxNonRootedInstallResponse> call, Response<ProDvxNonRootedInstallResponse> response) {
                if (response.body() == null || "Error".equals(response.body().Status))
                    Log.e("brightbooking-device", "ProDvx: installFile failed for " + path + ": " + (response.body() != null ? response.body().StatusText : response.code()));
                else
                    Log.i("brightbooking-device", "ProDvx: installFile started for " + path);
            }

            @Override
            public void onFailure(Call<ProDvxNonRootedInstallResponse> call, Throwable t) {
                Log.e("brightbooking-device", "ProDvx: installFile failed for " + path, t);
            }
        });
    }

    @Override
    public boolean ledControlPossible() {
        return true;
    }

    /**
     * Off switches all LEDs off. The other modes set all LEDs to one colour, sent as lrgb: level,
     * red, green and blue as two hex digits each, for example "FF00FF00" for green at full level.
     */
    @Override
    public void ledControl(LedMode mode) {
        String rgb;
        switch (mode) {
            case Green:
                rgb = "00FF00";
                break;
            case Red:
                rgb = "FF0000";
                break;
            case Orange:
                rgb = "FF8000";
                break;
            default:
                getApi().LedsSetAllOff().enqueue(new LoggingCallback("setAllLedsOff"));
                return;
        }
        getApi().LedsSetAll("FF" + rgb).enqueue(new LoggingCallback("setAllLeds"));
    }

    @Override
    public ScreenControlMode screenControlPossible() {
        return ScreenControlMode.Supported;
    }

    @Override
    public void screenControl(ScreenMode mode) {
        if (mode == ScreenMode.On)
            getApi().ScreenOn().enqueue(new LoggingCallback("setScreenBacklightOn"));
        else
            getApi().ScreenOff().enqueue(new LoggingCallback("setScreenBacklightOff"));
    }

    @Override
    public boolean kioskControlPossible() {
        return true;
    }

    /**
     * On hides the system bars and their buttons, any other mode shows them again.
     */
    @Override
    public void kioskControl(KioskMode mode) {
        IApiDefinitionDeviceProDvxNonRooted api = getApi();
        if (mode == KioskMode.On) {
            inOrder(api.SystemBarsHide(), new LoggingCallback("hideSystemBars"));
            inOrder(api.SystemBarButtonsHide(), new LoggingCallback("hideSystemBarButtons"));
        } else {
            inOrder(api.SystemBarsShow(), new LoggingCallback("showSystemBars"));
            inOrder(api.SystemBarButtonsShow(), new LoggingCallback("showSystemBarButtons"));
        }
    }

    /**
     * Kiosk requests go out one after another, in the order they are asked for: a screen's On and the Off of the list
     * shown on it come together (Settings after a system screen), and the device ends with the last one.
     */
    private static final ExecutorService kioskRequests = Executors.newSingleThreadExecutor();

    private static void inOrder(Call<Void> call, LoggingCallback callback) {
        kioskRequests.execute(() -> {
            try {
                callback.onResponse(call, call.execute());
            } catch (IOException e) {
                callback.onFailure(call, e);
            }
        });
    }

    /**
     * Logs a failed call; a successful one is left to the interceptor's log.
     */
    private static class LoggingCallback implements Callback<Void> {
        private final String operation;

        LoggingCallback(String operation) {
            this.operation = operation;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (!response.isSuccessful())
                Log.e("brightbooking-device", "ProDvx: " + operation + " failed: " + response.code());
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            Log.e("brightbooking-device", "ProDvx: " + operation + " failed", t);
        }
    }
}
