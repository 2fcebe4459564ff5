/*
 * Ensures bundled CA certificates are present and enabled in the device's system certificate
 * store, using root shell commands. For each requested raw resource name,
 * installMissingCertificates finds the resource id by reflection and copies that resource into the
 * app cache. It then uses the two ls checks to decide whether to skip, install or reinstall the
 * certificate, and folds the outcomes into one CertificateInstallationResult. Every store change
 * goes through installCertificate, which remounts /system writable only for the copy.
 */
package com.elrino.brightbooking.display.device.helper.certificates;

import android.content.Context;
import android.util.Log;

import com.elrino.brightbooking.display.R;
import com.jrummyapps.android.shell.Shell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

public class CertificateInstaller {

    /**
     * Returns NotApplicable for an empty list and throws NullPointerException for a null one.
     * Otherwise it returns RebootNeeded if at least one install or reinstall succeeded, else
     * NoChanges, even when every certificate was missing or failed. Each certificate's failure,
     * including any exception, is logged and the loop moves on.
     */
    public CertificateInstallationResult installMissingCertificates(Context context, List<String> missingCertificatesRawResourceName) {
        if (missingCertificatesRawResourceName.isEmpty())
            return CertificateInstallationResult.NotApplicable;

        boolean rebootNeeded = false;
        for (String certificateName : missingCertificatesRawResourceName)
            try {
                // For the name "abc", the resource is copied to the cache as "abc.0" and looked up
                // under that same name in the system and removed-certificate directories.
                String certificateFileName = certificateName + ".0";

                // Zero means no R.raw field matched, so the certificate is skipped without
                // affecting the result.
                int certificateFileResId = findRawCertificateFileByResId(certificateName);
                if (certificateFileResId == 0) {
                    Log.e("brightbooking-context", "Certificate " + certificateName + " not found in app resources");
                    continue;
                }
                // The copy is made before the installed check, so it happens even for certificates
                // that turn out to be already active.
                File certificateFile = copyRawCertificateFileToFileStream(context, certificateFileResId, certificateFileName);

                if (isCertificateInstalled(certificateFileName)) {
                    if (isCertificateActive(certificateFileName)) {
                        Log.i("brightbooking-context", "Certificate " + certificateName + " is installed and active");
                        continue;
                    } else {
                        // The certificate is installed but listed as removed: reinstalling also
                        // deletes the removed entry, and a successful reinstall counts as a change
                        // that needs a reboot.
                        if (!installCertificate(certificateFile, certificateFileName)) {
                            Log.e("brightbooking-context", "Certificate " + certificateName + " was installed, but was NOT active -> reinstall failed");
                            continue;
                        } else {
                            Log.w("brightbooking-context", "Certificate " + certificateName + " was installed, but was NOT active -> reinstall succeeded");
                            rebootNeeded = true;
                            continue;
                        }
                    }
                } else if (!installCertificate(certificateFile, certificateFileName)) {
                    Log.e("brightbooking-context", "Certificate " + certificateName + " failed to install");
                    continue;
                }

                Log.i("brightbooking-context", "Certificate " + certificateName + " successfully installed");
                rebootNeeded = true;
            } catch (Exception ex) {
                Log.e("brightbooking-context", "Certificate " + certificateName + " failed to install with exception", ex);
            }

        return rebootNeeded ? CertificateInstallationResult.RebootNeeded : CertificateInstallationResult.NoChanges;
    }

    private boolean isCertificateInstalled(String certFile) {
        return Shell.SU.run("ls " + "/system/etc/security/cacerts/" + certFile).isSuccessful();
    }

    private boolean isCertificateActive(String certFile) {
        return !Shell.SU.run("ls /data/misc/keychain/cacerts-removed/" + certFile).isSuccessful();
    }

    private int findRawCertificateFileByResId(String fileName) {
        for (Field field : R.raw.class.getFields()) {
            // Names are matched by suffix, so the first field in getFields order whose name ends
            // with the given name wins.
            if (field.getName().endsWith(fileName)) {
                try {
                    return field.getInt(null);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    private File copyRawCertificateFileToFileStream(Context context, int rawResId, String certFile) throws IOException {
        File outFile = new File(context.getCacheDir(), certFile);
        try (InputStream in = context.getResources().openRawResource(rawResId);
             FileOutputStream out = new FileOutputStream(outFile)) {
            byte[] buff = new byte[4096];
            int read;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        }

        return outFile;
    }

    private boolean installCertificate(File tempFile, String certFile) {
        String systemCertPath = "/system/etc/security/cacerts/" + certFile;

        return Shell.SU.run("mount -o remount,rw /system",
                "rm /data/misc/keychain/cacerts-removed/" + certFile,
                "cp " + tempFile.getAbsolutePath() + " " + systemCertPath,
                "chmod 644 " + systemCertPath,
                "mount -o remount,ro /system").isSuccessful();
    }
}
