/*
 * Records each reply in order, so tests can check that a call answered exactly once; value throws
 * unless exactly one reply arrived.
 */
package app

import io.flutter.plugin.common.MethodChannel

/** Keeps every reply that a channel call gives, notImplemented as NOT_IMPLEMENTED. */
class Reply : MethodChannel.Result {
    val values = ArrayList<Any?>()
    val value get() = values.single()

    override fun success(result: Any?) {
        values.add(result)
    }

    override fun notImplemented() {
        values.add(NOT_IMPLEMENTED)
    }

    companion object {
        const val NOT_IMPLEMENTED = "notImplemented"
    }
}
