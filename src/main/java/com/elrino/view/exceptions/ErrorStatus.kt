/*
 * Categories of failure that an AppError can carry; General is its default.
 */
package com.elrino.view.exceptions

enum class ErrorStatus {
    General,

    OfflineModeInternetDependantSlide,
    SlideHasStorageStreamableMedia,

    PremiumContentNotAllowedOnStandardDevice
}
