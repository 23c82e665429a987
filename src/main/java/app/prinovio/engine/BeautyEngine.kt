/*
 * Keeps one lazily created engine per process, whose AlgoParams hold six beauty values that start
 * at 0. getInstance is synchronized, so concurrent first calls still create one instance, and it
 * ignores its context.
 */
package app.prinovio.engine

import android.content.Context

/**
 * One engine per process. PrinoVioPlugin routes the beauty parameters here in MNN mode.
 */
class BeautyEngine private constructor() {
    val params = AlgoParams()

    class AlgoParams {
        var smoothing = 0f
        var whitening = 0f
        var smFace = 0f
        var eye = 0f
        var slim = 0f
        var vFace = 0f
    }

    companion object {
        private var instance: BeautyEngine? = null

        @Synchronized
        fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): BeautyEngine =
            instance ?: BeautyEngine().also { instance = it }
    }
}
