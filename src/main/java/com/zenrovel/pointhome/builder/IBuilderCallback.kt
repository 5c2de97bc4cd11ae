package com.zenrovel.pointhome.builder

import com.zenrovel.pointhome.core.utils.error.PointHomeError

/**
 * Result of PointHomeService.pointHomeFloatBuilder.
 */
interface IBuilderCallback {
    fun onBuildCompleted(slider: PointHomeSlider)
    fun onBuildFailed(error: PointHomeError)
}
