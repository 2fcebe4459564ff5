package com.elrino.brightbooking.display.device.helper.certificates;

/**
 * Outcome of one installMissingCertificates call; only RebootNeeded asks the caller to act.
 */
public enum CertificateInstallationResult {
    /**
     * No certificates were requested for installation
     */
    NotApplicable,
    /**
     * No changes were performed
     */
    NoChanges,
    /**
     * reboot is needed to finish the installation
     */
    RebootNeeded
}
