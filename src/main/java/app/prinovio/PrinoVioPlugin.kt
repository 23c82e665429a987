/*
 * Serves the ola_beauty method channel by forwarding face-beauty settings from Dart to one of two
 * singleton backends, BeautyEngine or PrinoVio. The init call fixes the backend from the useMNN
 * flag and marks the plugin initialized; before that, and after dispose, the dispose and parameter
 * calls answer null and change nothing. Parameters can be set one at a time, as a flat map, or as
 * a nested params map, and getFaceBeautyParam reads the six shared values back from whichever
 * backend is active.
 */
package app.prinovio

import android.content.Context
import android.os.Build
import androidx.annotation.NonNull
import com.ola.frameworks.PrinoVio
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.LinkedHashMap
import app.prinovio.engine.BeautyEngine

/** PrinoVioPlugin */
class PrinoVioPlugin: FlutterPlugin, MethodCallHandler {
  /**
   * Set in onAttachedToEngine and used again on detach to clear the handler.
   */
  private lateinit var channel: MethodChannel
  /**
   * Application context from the engine binding, used for PrinoVio init and to fetch the
   * BeautyEngine instance.
   */
  private lateinit var context: Context
  /**
   * Set by init and cleared by dispose; every parameter and dispose call checks it first.
   */
  private var initialized = false
  /**
   * Chosen at init. True routes parameters to BeautyEngine, false to the PrinoVio singleton.
   */
  private var mnnEnabled = false

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ola_beauty")
    channel.setMethodCallHandler(this)
    context = flutterPluginBinding.applicationContext
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    when (call.method) {
      "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
      "init" -> {
          // The useMNN argument must be present: a missing one throws from !! before initialized
          // is set, so the plugin stays uninitialized.
          mnnEnabled = call.argument("useMNN")!!
          // Only the PrinoVio backend is set up here. The MNN path prepares nothing at init.
          if(!mnnEnabled) {
              // Fixed asset names handed to PrinoVio.initParams with the app context; no Dart
              // argument changes them.
              val solution = "face_mesh_mobile_gpu_android.binarypb"
              val whiteBlend = "whiten.png"
              val supportFaceBeauty = true
              PrinoVio.getInstance()
                      .initParams(context, solution, whiteBlend, supportFaceBeauty)
          }
          // Set on the MNN path too, where nothing was prepared, so later parameter calls go
          // straight to BeautyEngine.
          initialized = true
          result.success("")
      }
      "dispose" -> {
          // A dispose before init, or a second dispose, answers null instead of an empty string.
          if(!initialized)
              result.success(null)
          else {
              // Only the PrinoVio backend is stopped. BeautyEngine parameters are left as they
              // are.
              if(!mnnEnabled) {
                  PrinoVio.getInstance().stopModule()
                  PrinoVio.getInstance().destroyInGLThread()
              }
              // Later parameter calls answer null until init runs again; mnnEnabled keeps its
              // value until that next init.
              initialized = false
              result.success("")
          }
      }
      "beauty" -> {
          if(!initialized)
              result.success(null)
          else {
              // The arguments are read as a map of names to values; keys other than the six listed
              // are ignored, and each listed key needs a non-null value.
              val params = call.arguments as Map<String, Float>
              for(param in params.keys) {
                  // mnnEnabled does not change inside the loop, so every key in one call goes to
                  // the same backend.
                  if(mnnEnabled) {
                      when (param) {
                          "smoothing" -> BeautyEngine.getInstance(context).params.smoothing = params[param]!!
                          "whitening" -> BeautyEngine.getInstance(context).params.whitening = params[param]!!
                          "smFace" -> BeautyEngine.getInstance(context).params.smFace = params[param]!!
                          "eye" -> BeautyEngine.getInstance(context).params.eye = params[param]!!
                          "slim" -> BeautyEngine.getInstance(context).params.slim = params[param]!!
                          "vFace" -> BeautyEngine.getInstance(context).params.vFace = params[param]!!
                      }
                  }
                  else {
                      when (param) {
                          "smoothing" -> PrinoVio.getInstance().setSmoothing(params[param]!!)
                          "whitening" -> PrinoVio.getInstance().setWhitening(params[param]!!)
                          "smFace" -> PrinoVio.getInstance().setSmFace(params[param]!!)
                          "eye" -> PrinoVio.getInstance().setEye(params[param]!!)
                          "slim" -> PrinoVio.getInstance().setSlim(params[param]!!)
                          "vFace" -> PrinoVio.getInstance().setVFace(params[param]!!)
                      }
                  }
              }
              result.success("")
          }
      }
      "smoothing" -> {
        if(!initialized)
          result.success(null)
        else {
          // The PrinoVio path converts any Number, so an integer 1 from Dart becomes 1.0f.
          if(mnnEnabled) {
              // The argument is assigned as a Float directly, without the Number conversion used
              // for PrinoVio.
              BeautyEngine.getInstance(context).params.smoothing = call.argument("smoothing")!!
          }
          else
              PrinoVio.getInstance().setSmoothing(call.argument<Number>("smoothing")!!.toFloat())
          result.success("")
        }
      }
      "whitening" -> {
          if(!initialized)
              result.success(null)
          else {
              if(mnnEnabled)
                  BeautyEngine.getInstance(context).params.whitening = call.argument("whitening")!!
              else
                  PrinoVio.getInstance().setWhitening(call.argument<Number>("whitening")!!.toFloat())
              result.success("")
          }
      }
      "smFace" -> {
          if(!initialized)
              result.success(null)
          else {
              if(mnnEnabled)
                  BeautyEngine.getInstance(context).params.smFace = call.argument("smFace")!!
              else
                  PrinoVio.getInstance().setSmFace(call.argument<Number>("smFace")!!.toFloat())
              result.success("")
          }
      }
      "eye" -> {
          if(!initialized)
              result.success(null)
          else {
              if(mnnEnabled)
                  BeautyEngine.getInstance(context).params.eye = call.argument("eye")!!
              else
                  PrinoVio.getInstance().setEye(call.argument<Number>("eye")!!.toFloat())
              result.success("")
          }
      }
      "nose" -> {
          if(!initialized)
              result.success(null)
          else {
              // Always set on PrinoVio, whatever mode init chose.
              PrinoVio.getInstance().setNose(call.argument<Number>("nose")!!.toFloat())
              result.success("")
          }
      }
      "slim" -> {
          if(!initialized)
              result.success(null)
          else {
              if(mnnEnabled)
                  BeautyEngine.getInstance(context).params.slim = call.argument("slim")!!
              else
                  PrinoVio.getInstance().setSlim(call.argument<Number>("slim")!!.toFloat())
              result.success("")
          }
      }
      "vFace" -> {
          if(!initialized)
              result.success(null)
          else {
              if(mnnEnabled)
                  BeautyEngine.getInstance(context).params.vFace = call.argument("vFace")!!
              else
                  PrinoVio.getInstance().setVFace(call.argument<Number>("vFace")!!.toFloat())
              result.success("")
          }
      }
      "setFaceBeautyParam" -> {
          if(!initialized)
              result.success(null)
          else {
              // The call arguments must be a map; the params entry is optional, and without it
              // nothing changes but true is still returned.
              val arguments = call.arguments as Map<*, *>
              if (arguments.containsKey("params")) {
                  val params = arguments["params"] as Map<String, Float>
                  // Only smoothing is checked; once it is there, all six keys must be present,
                  // since a missing one throws at its !! after earlier values were applied. For
                  // example, a map holding just smoothing and whitening sets those two and then
                  // throws at eye.
                  if (params.containsKey("smoothing")) {
                      if(mnnEnabled) {
                          BeautyEngine.getInstance(context).params.smoothing = params["smoothing"]!!
                          BeautyEngine.getInstance(context).params.whitening = params["whitening"]!!
                          BeautyEngine.getInstance(context).params.eye = params["eye"]!!
                          BeautyEngine.getInstance(context).params.slim = params["slim"]!!
                          BeautyEngine.getInstance(context).params.vFace = params["vFace"]!!
                          BeautyEngine.getInstance(context).params.smFace = params["smFace"]!!
                      }
                      else {
                          PrinoVio.getInstance().setSmoothing(params["smoothing"]!!)
                          PrinoVio.getInstance().setWhitening(params["whitening"]!!)
                          PrinoVio.getInstance().setEye(params["eye"]!!)
                          PrinoVio.getInstance().setSlim(params["slim"]!!)
                          PrinoVio.getInstance().setVFace(params["vFace"]!!)
                          PrinoVio.getInstance().setSmFace(params["smFace"]!!)
                      }
                  }
              }
              // Answers true, unlike the single-parameter setters, which answer an empty string.
              result.success(true)
          }
      }
      "getFaceBeautyParam" -> {
          if(!initialized)
              result.success(null)
          else {
              // Insertion order fixes the reply order as smoothing, whitening, eye, slim, vFace,
              // smFace; nose is not included.
              val params = LinkedHashMap<String, Float>()
              if(mnnEnabled) {
                  val algoParams = BeautyEngine.getInstance(context).params
                  // A null params object answers null instead of a map, and return leaves
                  // onMethodCall so no second reply is sent.
                  if(algoParams == null) {
                      result.success(null)
                      return
                  }
                  params["smoothing"] = algoParams.smoothing
                  params["whitening"] = algoParams.whitening
                  params["eye"] = algoParams.eye
                  params["slim"] = algoParams.slim
                  params["vFace"] = algoParams.vFace
                  params["smFace"] = algoParams.smFace
              }
              else {
                  // Values come from the PrinoVio singleton, so they reflect whatever was last set
                  // on it.
                  params["smoothing"] = PrinoVio.getInstance().smoothing
                  params["whitening"] = PrinoVio.getInstance().whitening
                  params["eye"] = PrinoVio.getInstance().eye
                  params["slim"] = PrinoVio.getInstance().slim
                  params["vFace"] = PrinoVio.getInstance().vFace
                  params["smFace"] = PrinoVio.getInstance().smFace
              }
              result.success(params)
          }
      }
      else -> {
          // Unknown method names answer notImplemented whether or not init has run.
          result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    // Stops the PrinoVio module on detach regardless of initialized or mode.
    PrinoVio.getInstance().stopModule()
    // Clearing the handler stops further channel calls from reaching this plugin.
    channel.setMethodCallHandler(null)
  }
}
