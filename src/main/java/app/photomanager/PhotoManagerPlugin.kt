/*
 * Connects a PhotoManagerHandler to Flutter. On engine attach it builds the handler with no
 * activity and routes the photo_manager method channel to it. Each activity attach or reattach
 * hands the activity to the handler and adds a permission-result listener, plus the handler's
 * activity-result listener if any, to the binding. One PermissionsUtils instance is shared by the
 * handler and every permission listener, so permission results reach the object the handler uses.
 */
package app.photomanager

import app.photomanager.core.PhotoManagerHandler
import app.photomanager.permission.PermissionsUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * PhotoManagerPlugin
 */
class PhotoManagerPlugin : FlutterPlugin, ActivityAware {
    companion object {
        /**
         * The channel name must match the one the Dart side opens, or no calls reach the handler.
         */
        fun setupChannel(plugin: PhotoManagerHandler, messenger: BinaryMessenger) {
            MethodChannel(messenger, "com.fluttercandies/photo_manager").also {
                it.setMethodCallHandler(plugin)
            }
        }

        fun createPermissionsListener(permissionsUtils: PermissionsUtils): PluginRegistry.RequestPermissionsResultListener {
            return PluginRegistry.RequestPermissionsResultListener { requestCode, permissions, grantResults ->
                permissionsUtils.onRequestPermissionsResult(
                    requestCode,
                    permissions,
                    grantResults
                )
                // Returns false so the result is not reported as handled by this listener.
                false
            }
        }
    }

    /**
     * Created once per plugin and passed both to the handler and to each permission listener.
     */
    private val permissionsUtils = PermissionsUtils()

    private var plugin: PhotoManagerHandler? = null

    /**
     * The binding the current listeners were added to, kept so they can be removed from that same
     * binding later.
     */
    private var activityBinding: ActivityPluginBinding? = null

    /**
     * The most recently created permission listener, needed because removal must pass the same
     * instance that was added.
     */
    private var permissionsListener: PluginRegistry.RequestPermissionsResultListener? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        plugin = PhotoManagerHandler(
                applicationContext = binding.applicationContext,
                messenger = binding.binaryMessenger,
                activity = null,
                permissionsUtils = this.permissionsUtils
        ).also {
            setupChannel(it, binding.binaryMessenger)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        plugin = null
    }


    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        attachActivity(binding)
    }


    override fun onDetachedFromActivityForConfigChanges() = deattachActivity(false)


    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        attachActivity(binding)
    }


    override fun onDetachedFromActivity() = deattachActivity(true)


    private fun attachActivity(binding: ActivityPluginBinding) {
        // Removes listeners from a previous binding, such as one kept over a config change, so
        // they are not left registered twice.
        activityBinding?.also(::unregisterListeners)
        activityBinding = binding
        // Does nothing if the engine was detached and the handler dropped, though listeners are
        // still registered below.
        plugin?.setActivity(binding.activity)
        registerListeners(binding)
    }

    // On a config change the binding is kept so its listeners can be removed on reattach.
    private fun deattachActivity(doUnregister: Boolean) {
        if (doUnregister) activityBinding?.also(::unregisterListeners)

        plugin?.setActivity(null)
        if (doUnregister) activityBinding = null
    }

    private fun registerListeners(binding: ActivityPluginBinding) {
        createPermissionsListener(permissionsUtils).let {
            permissionsListener = it
            binding.addRequestPermissionsResultListener(it)
        }
        // Added only when the handler exposes an activity-result listener; a null one is skipped.
        plugin?.activityResultListener?.also {
            binding.addActivityResultListener(it)
        }
    }

    private fun unregisterListeners(oldBinding: ActivityPluginBinding) {
        // Removes the instances added by the last registerListeners call, which went to the
        // binding being unregistered.
        permissionsListener?.also(oldBinding::removeRequestPermissionsResultListener)
        plugin?.activityResultListener?.also(oldBinding::removeActivityResultListener)
    }
}
