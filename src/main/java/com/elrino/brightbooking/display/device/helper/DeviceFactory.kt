/*
 * Picks and builds the device object for the hardware the app is running on. It tests
 * ManufacturerUtils predicates in a fixed order and constructs the first implementation that
 * matches. The object keeps no state, so every create call returns a new instance. Only some
 * variants receive the ShellCommandController; the rest get just the Context.
 */
package com.elrino.brightbooking.display.device.helper

import android.content.Context
import com.elrino.brightbooking.display.device.DeviceGardatix
import com.elrino.brightbooking.display.device.DeviceIAdea
import com.elrino.brightbooking.display.device.DeviceMaxHub
import com.elrino.brightbooking.display.device.DeviceMioLcd
import com.elrino.brightbooking.display.device.DeviceNeat
import com.elrino.brightbooking.display.device.DevicePhilips
import com.elrino.brightbooking.display.device.DeviceProDvx
import com.elrino.brightbooking.display.device.DeviceProDvx7Xpl
import com.elrino.brightbooking.display.device.DeviceProDvxAbpc
import com.elrino.brightbooking.display.device.DeviceProDvxSlbOrXplNonRooted
import com.elrino.brightbooking.display.device.DeviceProDvxSlbOrXplRooted
import com.elrino.brightbooking.display.device.DeviceProDvxWithProDvxApiSupport10SFA
import com.elrino.brightbooking.display.device.DeviceProDvxWithProDvxApiSupport10SLBe
import com.elrino.brightbooking.display.device.DeviceProDvxWithProDvxApiSupportAbpc
import com.elrino.brightbooking.display.device.DeviceProDvxWithProDvxApiSupportR23Series
import com.elrino.brightbooking.display.device.DeviceQbic
import com.elrino.brightbooking.display.device.DeviceSony
import com.elrino.brightbooking.display.device.DeviceUnrecognized
import com.elrino.brightbooking.display.device.DeviceLanvilio
import com.elrino.brightbooking.display.device.IDevice
import com.elrino.brightbooking.display.special.ShellCommandController
import com.elrino.brightbooking.display.utils.ManufacturerUtils

object DeviceFactory {
    /**
     * Branches are checked top to bottom and the first true one wins, so specific checks must stay
     * above broader ones. For example, a device for which both isProDvxAbpc and isProDvxAnyOther
     * hold gets DeviceProDvxAbpc. Hardware that matches nothing falls through to
     * DeviceUnrecognized.
     */
    fun create(context: Context, shellCommandController: ShellCommandController): IDevice =
        when {
            // Devices with the ProDvx API resolve only among the four series below. If none
            // matches, create throws Error, which a catch for Exception does not intercept, and
            // the later ProDvx branches are never tried.
            ManufacturerUtils.isProDvxWithProDvxApiSupport() -> when {
                ManufacturerUtils.isProDvxWithProDvxApiSupportR23Series() -> DeviceProDvxWithProDvxApiSupportR23Series(context)
                ManufacturerUtils.isProDvxWithProDvxApiSupport10SFA() -> DeviceProDvxWithProDvxApiSupport10SFA(context)
                ManufacturerUtils.isProDvxWithProDvxApiSupport10SLBe() -> DeviceProDvxWithProDvxApiSupport10SLBe(context)
                ManufacturerUtils.isProDvxWithProDvxApiSupportAbpc() -> DeviceProDvxWithProDvxApiSupportAbpc(context)
                else -> throw Error("Not supported")
            }
            ManufacturerUtils.isProDvxAbpc() -> DeviceProDvxAbpc(context, shellCommandController)
            ManufacturerUtils.isProDvx7XPL() -> DeviceProDvx7Xpl(context, shellCommandController)
            ManufacturerUtils.isProDvxSlbOrXPL() -> when {
                // Root access is checked again on each call, so the same hardware yields the
                // rooted variant only if root is available at that moment.
                ShellCommandController.hasRootAccess() -> DeviceProDvxSlbOrXplRooted(context, shellCommandController)
                else -> DeviceProDvxSlbOrXplNonRooted(context)
            }
            // Reached only by ProDvx hardware that no check above matched.
            ManufacturerUtils.isProDvxAnyOther() -> DeviceProDvx(context, shellCommandController)
            // Among the non-ProDvx manufacturers below, only DeviceMioLcd also receives the
            // ShellCommandController.
            ManufacturerUtils.isPhilips() -> DevicePhilips(context)
            ManufacturerUtils.isLanvilio() -> DeviceLanvilio(context)
            ManufacturerUtils.isIAdea() -> DeviceIAdea(context)
            ManufacturerUtils.isSony() -> DeviceSony(context)
            ManufacturerUtils.isMioLcd() -> DeviceMioLcd(context, shellCommandController)
            ManufacturerUtils.isGardatix() -> DeviceGardatix(context)
            ManufacturerUtils.isNeat() -> DeviceNeat(context)
            ManufacturerUtils.isQbic() -> DeviceQbic(context)
            ManufacturerUtils.isMaxHub() -> DeviceMaxHub(context)
            else -> DeviceUnrecognized(context)
        }
}
