// Stand-in for the Flutter engine's BinaryMessenger: keeps one handler per channel name and hands the
// host's calls to it.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** The host's side: a call as Dart sends it; a channel with no handler answers notImplemented. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        // Here a call goes straight to the handler, without the byte encoding that Flutter's
        // messenger uses.
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
