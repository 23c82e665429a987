// Stand-in for the Flutter engine's ActivityPluginBinding: an activity and the listeners added to it.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity
import io.flutter.plugin.common.PluginRegistry

class ActivityPluginBinding(val activity: Activity) {
    private val permissionsListeners = ArrayList<PluginRegistry.RequestPermissionsResultListener>()
    private val activityResultListeners = ArrayList<PluginRegistry.ActivityResultListener>()

    fun addRequestPermissionsResultListener(listener: PluginRegistry.RequestPermissionsResultListener) {
        permissionsListeners.add(listener)
    }

    fun removeRequestPermissionsResultListener(listener: PluginRegistry.RequestPermissionsResultListener) {
        permissionsListeners.remove(listener)
    }

    fun addActivityResultListener(listener: PluginRegistry.ActivityResultListener) {
        activityResultListeners.add(listener)
    }

    fun removeActivityResultListener(listener: PluginRegistry.ActivityResultListener) {
        activityResultListeners.remove(listener)
    }

    /** The host's side: the activity's permission result, passed to each permissions listener. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Each listener's Boolean is dropped and nothing is returned, while Flutter's engine also
        // calls every listener but reports whether any consumed the result.
        permissionsListeners.toList().forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }
}
