package com.elrino.view.helpers

import com.google.gson.reflect.TypeToken
import com.elrino.view.models.IResolution
import kotlin.math.abs
import unnamed.toJson

object ResolutionHelper {
    /**
     * Get the best fitting resolution.
     * @actualResolution: The desired resolution (usualy or screen).
     * @resolutions: A list of reselutions that could be selected.
     * @return IResolution: The selcted resolution.
     */
    fun <T : IResolution> getBestFittingResolution(actualResolution: T, resolutions: ArrayList<T>): T {
        // Check if the screen resolution is available.
        val foundResolution = resolutions.firstOrNull { res -> res.width == actualResolution.width && res.height == actualResolution.height }
        // An exact width and height match wins outright.
        if (foundResolution != null) return foundResolution

        // If we got here, we will not have a the same screen resolution.
        // First we will calculate the ratio difference pero resolution.
        val resolutionsWithRatio = unnamed.mainJsonBuilder.fromJson<ArrayList<ResolutionInternal>>(resolutions.toJson(), object : TypeToken<ArrayList<ResolutionInternal>>() {}.type)
        // ratio measures the difference in aspect: 1920x1080 against 1280x720 scales both sides by
        // 1.5, so ratio is 0.
        resolutionsWithRatio.forEach { res ->
            val ratioWidth = actualResolution.width.toFloat() / res.width.toFloat()
            val ratioHeight = actualResolution.height.toFloat() / res.height.toFloat()
            res.ratioWidth = ratioWidth
            res.ratioHeight = ratioHeight
            res.ratio = abs(ratioWidth / ratioHeight - 1)
        }
        // Then we will sort them form closest to least close.
        resolutionsWithRatio.sortWith(Comparator { a, b -> if (abs(a.ratio!! - b.ratio!!) > 0.05) a.ratio!!.compareTo(b.ratio!!) else if(abs(abs(a.ratioWidth!! - 1)).compareTo(abs(b.ratioWidth!! - 1)) == 0) abs(a.ratioHeight!! - 1).compareTo(abs(b.ratioHeight!! - 1)) else abs(a.ratioWidth!! - 1).compareTo(abs(b.ratioWidth!! - 1)) })
        // Aspect differences within 0.05 count as equal; those ties go to the width scale closest
        // to 1, then the height scale. The winner is mapped back to the caller's instance by size,
        // and an empty list throws.
        return resolutions.firstOrNull { res -> res.width == resolutionsWithRatio[0].width && res.height == resolutionsWithRatio[0].height }!!
    }
}
