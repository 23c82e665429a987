/*
 * Drives PrinoVioPlugin through the ola_beauty channel and checks which backend each call reaches.
 * With useMNN false that is the PrinoVio singleton, and with true the BeautyEngine's params,
 * except nose, which always goes to PrinoVio. backendValues reads the six shared values of either
 * backend in one fixed order, so whole lists compare position by position. reset zeroes both
 * singletons before each test and each init, since they outlive a test.
 */
package app.prinovio

import android.os.Build
import app.Reply
import app.prinovio.engine.BeautyEngine
import com.ola.frameworks.PrinoVio
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrinoVioPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val messenger = BinaryMessenger()
    private val binding = FlutterPlugin.FlutterPluginBinding(app, messenger)
    private val plugin = PrinoVioPlugin()
    private val sdk = PrinoVio.getInstance()
    private val engine = BeautyEngine.getInstance(app).params
    private val names = listOf("smoothing", "whitening", "smFace", "eye", "slim", "vFace")
    private val values = listOf(1f, 2f, 3f, 4f, 5f, 6f)
    private val zeros = List(6) { 0f }

    private fun backendValues(mnn: Boolean) =
        if (mnn) engine.run { listOf(smoothing, whitening, smFace, eye, slim, vFace) }
        else sdk.run { listOf(smoothing, whitening, smFace, eye, slim, vFace) }

    /**
     * value throws unless exactly one reply arrived, so every send also checks that the call
     * answered once.
     */
    private fun send(method: String, arguments: Any? = null) =
        Reply().also { messenger.send("ola_beauty", MethodCall(method, arguments), it) }.value

    // The SDK stand-in and the engine are singletons: each test starts them from zero.
    private fun reset() {
        sdk.apply { smoothing = 0f; whitening = 0f; smFace = 0f; eye = 0f; nose = 0f; slim = 0f; vFace = 0f }
        sdk.apply { solution = null; moduleStopped = false; destroyedInGLThread = false }
        engine.apply { smoothing = 0f; whitening = 0f; smFace = 0f; eye = 0f; slim = 0f; vFace = 0f }
    }

    @Before
    fun attach() {
        reset()
        plugin.onAttachedToEngine(binding)
    }

    /**
     * Resetting first lets a test run both modes in turn, each from zeros; init always replies an
     * empty string.
     */
    private fun init(mnn: Boolean) {
        reset()
        assertEquals("", send("init", mapOf("useMNN" to mnn)))
    }

    @Test
    fun getPlatformVersionRepliesTheRelease() {
        assertEquals("Android ${Build.VERSION.RELEASE}", send("getPlatformVersion"))
    }

    @Test
    fun initSetsUpPrinoVioOnlyOutsideMnnMode() {
        init(false)
        assertEquals(listOf("face_mesh_mobile_gpu_android.binarypb", "whiten.png"), listOf(sdk.solution, sdk.whiteBlend))
        assertTrue(sdk.supportFaceBeauty)
        assertSame(app, sdk.context)
        // The reset cleared solution, so its staying null shows that MNN mode does not call
        // initParams.
        init(true)
        assertNull(sdk.solution)
    }

    @Test
    fun beautyMethodsBeforeInitAndAfterDisposeReplyNullAndChangeNothing() {
        val all = names.zip(values).toMap()
        // Each single setter, nose included, gets a value of 1, and the combined calls follow;
        // getFaceBeautyParam takes no arguments.
        val calls = (names + "nose").map { it to mapOf(it to 1f) } +
            listOf("beauty" to all, "setFaceBeautyParam" to mapOf("params" to all), "getFaceBeautyParam" to null)
        for (disposed in listOf(false, true)) {
            if (disposed) {
                // In the second round the plugin is initialised and then disposed, so the same
                // calls reach a disposed plugin.
                init(false)
                assertEquals("", send("dispose"))
            }
            for ((method, arguments) in calls) assertNull(method, send(method, arguments))
            // Thirteen zeros: six per backend plus PrinoVio's nose.
            assertEquals(zeros + zeros + 0f, backendValues(false) + backendValues(true) + sdk.nose)
        }
    }

    @Test
    fun beautySetsOnlyTheListedValuesOnTheChosenBackend() {
        for (mnn in listOf(false, true)) {
            init(mnn)
            assertEquals("", send("beauty", mapOf("whitening" to 2f, "slim" to 5f)))
            // Only whitening and slim were sent, so the other four stay 0: [0, 2, 0, 0, 5, 0].
            assertEquals(listOf(0f, 2f, 0f, 0f, 5f, 0f), backendValues(mnn))
            assertEquals(zeros, backendValues(!mnn))
        }
    }

    @Test
    fun settersSetTheChosenBackendAndNoseAlwaysPrinoVio() {
        for (mnn in listOf(false, true)) {
            init(mnn)
            // Dart's numbers arrive as Integer or Double: the PrinoVio path gets integers, the MNN path doubles.
            names.forEachIndexed { i, name -> assertEquals("", send(name, mapOf(name to if (mnn) i + 1.0 else i + 1))) }
            assertEquals("", send("nose", mapOf("nose" to 7)))
            // The values 1 to 6 land on the chosen backend and six zeros stay on the other, while
            // nose 7 lands on PrinoVio in both modes.
            assertEquals(values + zeros + 7f, backendValues(mnn) + backendValues(!mnn) + sdk.nose)
        }
    }

    @Test
    fun setFaceBeautyParamSetsAllSixOnlyWithSmoothing() {
        for (mnn in listOf(false, true)) {
            init(mnn)
            // Five values without smoothing: the reply is still true, yet nothing is set.
            assertEquals(true, send("setFaceBeautyParam", mapOf("params" to names.drop(1).zip(values.drop(1)).toMap())))
            assertEquals(zeros, backendValues(mnn))
            assertEquals(true, send("setFaceBeautyParam", mapOf("params" to names.zip(values).toMap())))
            assertEquals(values + zeros, backendValues(mnn) + backendValues(!mnn))
        }
    }

    @Test
    fun getFaceBeautyParamRepliesTheChosenBackendInOrder() {
        for (mnn in listOf(false, true)) {
            init(mnn)
            if (mnn) engine.apply { smoothing = 1f; whitening = 2f; smFace = 3f; eye = 4f; slim = 5f; vFace = 6f }
            else sdk.apply { smoothing = 1f; whitening = 2f; smFace = 3f; eye = 4f; slim = 5f; vFace = 6f }
            // The reply map keeps smFace last, after vFace; toList compares the entries in order,
            // so that order is checked too.
            assertEquals(listOf("smoothing" to 1f, "whitening" to 2f, "eye" to 4f, "slim" to 5f, "vFace" to 6f, "smFace" to 3f),
                (send("getFaceBeautyParam") as Map<*, *>).toList())
        }
    }

    @Test
    fun disposeStopsPrinoVioOnlyInItsModeAndOnce() {
        init(true)
        assertEquals("", send("dispose"))
        // In MNN mode, dispose leaves the PrinoVio module running.
        assertEquals(false, sdk.moduleStopped)
        init(false)
        assertEquals("", send("dispose"))
        assertTrue(sdk.moduleStopped && sdk.destroyedInGLThread)
        // A second dispose replies null, like the other methods after dispose.
        assertNull(send("dispose"))
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertEquals(Reply.NOT_IMPLEMENTED, send("sharpen"))
    }

    @Test
    fun detachStopsTheModuleAndClearsTheChannel() {
        plugin.onDetachedFromEngine(binding)
        // Detaching stops the module even though init was never called.
        assertTrue(sdk.moduleStopped)
        // The detach cleared the channel's handler, so the messenger itself answers
        // notImplemented.
        assertEquals(Reply.NOT_IMPLEMENTED, send("getPlatformVersion"))
    }
}
