/*
 * Resolution copy on which ResolutionHelper stores ratios to rank candidates.
 */
package com.elrino.view.helpers

import com.elrino.view.models.IResolution

class ResolutionInternal(override var width: Int, override var height: Int, var ratioWidth: Float? = null, var ratioHeight: Float? = null, var ratio: Float? = null): IResolution
