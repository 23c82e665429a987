/*
 * Answers calls on the photo_manager channel. requestPermission goes to PermissionsUtils with the
 * application context and the current activity, and the reply is sent whenever the callback runs,
 * which is either at once or after the activity's permission result. Every other method answers
 * notImplemented. setActivity swaps the activity that later requests use, and null makes them
 * answer false.
 */
package app.photomanager.core

import android.app.Activity
import android.content.Context
import app.photomanager.permission.PermissionsUtils
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * Answers the photo_manager channel. It starts no activity for a result, so it has no activity
 * result listener.
 */
class PhotoManagerHandler(
        private val applicationContext: Context,
        @Suppress("UNUSED_PARAMETER") messenger: BinaryMessenger,
        activity: Activity?,
        private val permissionsUtils: PermissionsUtils
) : MethodChannel.MethodCallHandler {
    val activityResultListener: PluginRegistry.ActivityResultListener? = null

    private var currentActivity = activity

    fun setActivity(activity: Activity?) {
        currentActivity = activity
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "requestPermission" ->
                permissionsUtils.requestPhotoPermission(applicationContext, currentActivity) { result.success(it) }
            else -> result.notImplemented()
        }
    }
}
