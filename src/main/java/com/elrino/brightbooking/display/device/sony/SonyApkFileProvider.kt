/*
 * An empty subclass of the androidx FileProvider, which supplies all of its behaviour.
 */
package com.elrino.brightbooking.display.device.sony

import androidx.core.content.FileProvider

class SonyApkFileProvider : FileProvider()
