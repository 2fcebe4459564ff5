package com.elrino.view.constants

/// <summary>
/// Object holding all the application's api constants.
/// </summary>
object ApiConstants
{
    /// <summary>
    /// Authentication related.
    /// </summary>
    const val tenantAuthentication = "/connect/token"

    /// <summary>
    /// Entry point related.
    /// </summary>
    const val entryDevice = "/api/devices"

    /// <summary>
    /// Backend API controller route add ons.
    /// </summary>
    const val apiBackendDevice = "/device"
    // Every route starts with a slash, so it is appended to a base that has no trailing slash; a
    // base ending in one would give a doubled slash.
    const val apiBackendFile = "/file"
    const val apiBackendFrontend = "/player"
    const val apiBackendLog = "/log"
    const val apiBackendSystem = "/system"

    /// <summary>
    /// Tenant API controller routes add ons.
    /// </summary>
    const val tenantDevice = "/Device"
    // Tenant routes are capitalised, unlike the backend routes above, so keep the casing exactly
    // as written.
    const val tenantDeviceActivationCode = "/DeviceActivationCode"
    const val tenantIdentity = "/Identity"
    const val tenantMediaLibraryItem = "/MediaLibraryItem"
    const val tenantOrganisationFontFamilyFont = "/OrganisationFontFamilyFont"
    const val tenantPlayer = "/Player"
    const val tenantSlide = "/Slide"
}
