// Stand-in for the PrinoVio face-beauty renderer SDK: a singleton that keeps what it is given and renders
// nothing.
package com.ola.frameworks

import android.content.Context

class PrinoVio private constructor() {
    var context: Context? = null
    var solution: String? = null
    var whiteBlend: String? = null
    var supportFaceBeauty = false
    var moduleStopped = false
    var destroyedInGLThread = false
    @JvmField var smoothing = 0f
    @JvmField var whitening = 0f
    @JvmField var smFace = 0f
    @JvmField var eye = 0f
    @JvmField var nose = 0f
    @JvmField var slim = 0f
    @JvmField var vFace = 0f

    fun initParams(context: Context, solution: String, whiteBlend: String, supportFaceBeauty: Boolean) {
        this.context = context
        this.solution = solution
        this.whiteBlend = whiteBlend
        this.supportFaceBeauty = supportFaceBeauty
    }

    fun stopModule() {
        moduleStopped = true
    }

    fun destroyInGLThread() {
        destroyedInGLThread = true
    }

    fun setSmoothing(value: Float) { smoothing = value }
    fun setWhitening(value: Float) { whitening = value }
    fun setSmFace(value: Float) { smFace = value }
    fun setEye(value: Float) { eye = value }
    fun setNose(value: Float) { nose = value }
    fun setSlim(value: Float) { slim = value }
    fun setVFace(value: Float) { vFace = value }

    companion object {
        private val instance = PrinoVio()

        @JvmStatic
        fun getInstance(): PrinoVio = instance
    }
}
