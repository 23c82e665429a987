// Stand-in for the Flutter engine's MethodCall: a method name and its arguments, as Dart sends them.
package io.flutter.plugin.common

/**
 * Here argument gives null for arguments that are not a map, while Flutter's MethodCall reads
 * JSONObject arguments too and throws ClassCastException for anything else.
 */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    /** The value under key when the arguments are a map; null otherwise. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
