/*
 * Drives PhotoManagerPlugin through the photo_manager channel under Robolectric and checks each
 * way requestPermission answers. It answers true at once when the permission is held and false
 * with no activity; otherwise it gives the activity's grant or denial, delivered later through the
 * binding. Each test gets a new plugin and messenger, attached to the engine before it runs.
 */
package app.photomanager

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import app.Reply
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhotoManagerPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val messenger = BinaryMessenger()
    private val plugin = PhotoManagerPlugin()

    /**
     * Each call builds a new, fully set-up Robolectric activity, so every binding's permission
     * requests are recorded on its own shadow.
     */
    private fun binding() = ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get())

    private fun send(method: String) =
        Reply().also { messenger.send("com.fluttercandies/photo_manager", MethodCall(method, null), it) }

    /** Answers, through binding as the host does, the permission request that the activity `asked` made. */
    private fun answer(binding: ActivityPluginBinding, result: Int, asked: Activity = binding.activity) {
        val request = shadowOf(asked).lastRequestedPermission
        // This holds only when the test runs at TIRAMISU or later, since photoPermission picks
        // READ_MEDIA_IMAGES only from there.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
        binding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    @Before
    fun attach() {
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, messenger))
    }

    @Test
    fun heldPermissionRepliesTrueWithoutAsking() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val binding = binding()
        plugin.onAttachedToActivity(binding)
        assertEquals(true, send("requestPermission").value)
        // The permission was already granted on the application, so checkSelfPermission passed and
        // the activity recorded no request.
        assertNull(shadowOf(binding.activity).lastRequestedPermission)
    }

    @Test
    fun missingPermissionIsAskedAndTheResultReplies() {
        val binding = binding()
        plugin.onAttachedToActivity(binding)
        // Both rounds use one binding; the second round works because PermissionsUtils clears its
        // stored callback after the first result.
        for ((result, granted) in listOf(PERMISSION_GRANTED to true, PERMISSION_DENIED to false)) {
            val reply = send("requestPermission")
            // No reply yet: the callback waits for the activity's result.
            assertEquals(emptyList<Any>(), reply.values)
            answer(binding, result)
            assertEquals(granted, reply.value)
        }
    }

    @Test
    fun noActivityRepliesFalse() {
        assertEquals(false, send("requestPermission").value)
        plugin.onAttachedToActivity(binding())
        plugin.onDetachedFromActivity()
        assertEquals(false, send("requestPermission").value)
    }

    @Test
    fun afterConfigChangeOnlyTheNewBindingAnswers() {
        val old = binding()
        plugin.onAttachedToActivity(old)
        plugin.onDetachedFromActivityForConfigChanges()
        val new = binding()
        plugin.onReattachedToActivityForConfigChanges(new)
        val reply = send("requestPermission")
        assertNull(shadowOf(old.activity).lastRequestedPermission)
        // The request went to the new activity; delivering it through the old binding reaches no
        // listener, so the reply stays empty.
        answer(old, PERMISSION_GRANTED, new.activity)
        assertEquals(emptyList<Any>(), reply.values)
        answer(new, PERMISSION_GRANTED)
        // The second result finds no stored callback and is ignored, which leaves exactly one
        // true.
        answer(new, PERMISSION_GRANTED)
        assertEquals(listOf(true), reply.values)
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertEquals(Reply.NOT_IMPLEMENTED, send("getAssetList").value)
    }
}
