package com.elrino.brightbooking.display.device.neat

/**
 * LED states of the Neat device API. Retrofit sends a query value by its name, so the constants
 * are spelled as the API expects them.
 */
enum class NeatLedState {
    available,
    busy,
    custom,
    offline
}
