/*
 * Declares a class with no properties or members, so instances carry no data.
 */
package com.elrino.view.models.player

class PlayerExternalDeviceConfiguration
