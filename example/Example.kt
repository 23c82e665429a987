// The start: does the Flutter engine's part under Robolectric, Android's host here. It attaches both
// plugins, sends calls as Dart would and prints each call and its reply, then uses the features/params
// library once. Run with: mvn -q test -Dtest=Example
import android.app.Activity
import android.content.pm.PackageManager
import app.features.FeatureConfigurator
import app.model.FeaturesData
import app.modules.FeatureModuleBase
import app.params.ParamsHolder
import app.photomanager.PhotoManagerPlugin
import app.prinovio.PrinoVioPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Both plugins register their handlers on this one messenger, and send reaches whichever
     * handler holds the channel name.
     */
    private val messenger = BinaryMessenger()

    /** Hands out its default config: the features configured for this app. */
    class AppParams : ParamsHolder() {
        // Widened to public so run can call it. It returns a FeatureConfigurator already
        // configured with two feature names and a beautyLevel of 2, which run prints at the end.
        public override fun getDefaultConfig(): FeatureModuleBase =
            FeatureConfigurator().apply { configure(FeaturesData(listOf("beauty", "photos"), mapOf("beautyLevel" to 2))) }
    }

    /**
     * Prints the call, then gives the messenger a Result that prints the reply when it comes. A
     * late reply, such as the permission answer, prints only once the activity's result is
     * delivered, after other lines.
     */
    private fun send(channel: String, method: String, arguments: Any? = null) {
        println("$channel: $method($arguments)")
        messenger.send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) = println("  $method -> $result")
            override fun notImplemented() = println("  $method -> not implemented")
        })
    }

    @Test
    fun run() {
        val binding = FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger)

        PrinoVioPlugin().onAttachedToEngine(binding)
        send("ola_beauty", "getPlatformVersion")
        // useMNN false picks the PrinoVio backend, so the beauty values that follow are set on the
        // PrinoVio singleton and getFaceBeautyParam reads them back.
        send("ola_beauty", "init", mapOf("useMNN" to false))
        send("ola_beauty", "beauty", mapOf("smoothing" to 0.6f, "whitening" to 0.4f, "eye" to 0.2f))
        send("ola_beauty", "getFaceBeautyParam")
        send("ola_beauty", "dispose")

        // requestPermission needs an activity to ask; with none attached, the reply would be false
        // at once.
        val activityBinding = ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get())
        PhotoManagerPlugin().apply {
            onAttachedToEngine(binding)
            onAttachedToActivity(activityBinding)
        }
        send("com.fluttercandies/photo_manager", "requestPermission")
        val request = shadowOf(activityBinding.activity).lastRequestedPermission
        println("  the activity asks for ${request.requestedPermissions.toList()}; the user grants it")
        // Delivering the grant through the binding reaches the plugin's permission listener, which
        // completes the waiting requestPermission reply with true.
        activityBinding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))

        val config = AppParams().getDefaultConfig()
        println("features/params: default config holds ${config.features} with ${config.config}")
    }
}
