/*
 * Bridges a Flutter method channel named "trace" to UpEventTrace so that Dart code can record
 * tracking events. onAttachedToEngine, or the legacy registerWith, installs this object as the
 * channel handler. onMethodCall reads eventId and an optional variable map from the call arguments
 * and picks one of three private helpers by method name. Each helper rejects a blank eventId with
 * error code 900000; otherwise it records the event and answers with a map of retCode, retInfo and
 * a null retData. Unknown method names get notImplemented, and onDetachedFromEngine removes the
 * handler.
 */
package com.galdarix.uhome.uplus.flutter.plugin.trace;

import android.content.Context;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.plugin.basecore.utils.UpPluginErrors;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/** TracePlugin */
public class TracePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  private Context context;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // Logging is set up before the channel is created because onMethodCall logs through
    // TracePluginLog on every call.
    TracePluginLog.initialize();
    channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "trace");
    channel.setMethodCallHandler(this);
    context = flutterPluginBinding.getApplicationContext();
  }

  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "trace");
    channel.setMethodCallHandler(new TracePlugin());
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    TracePluginLog.logger().info("onMethodCall, action = {}", call.method);
    // The eventId goes through toString, so a numeric id such as 42 becomes "42". A missing
    // argument map or key leaves it null, and trace then answers with error 900000.
    if (call.method.equals("traceEvent")) {
      Map<String, Object> params = (Map<String, Object>) call.arguments;
      Object eventIdValue = params != null ? params.get("eventId") : null;
      String eventId = eventIdValue != null ? eventIdValue.toString() : null;
      trace(eventId, result);
    } else if (call.method.equals("traceEventWithVariable")){
      Map<String, Object> params = (Map<String, Object>) call.arguments;
      Map<String, Object> variable = params != null ? (Map<String, Object>) params.get("variable") : null;
      // The eventId is read only when a variable map is present. A call that has an eventId but no
      // variable therefore reaches the helper with a null id and is rejected with 900000.
      String eventId = variable != null ? (String) params.get("eventId") : null;
      trackWithViriable(eventId, variable, result);
    } else if (call.method.equals("traceEventWithResult")){
      Map<String, Object> params = (Map<String, Object>) call.arguments;
      Map<String, Object> variable = params != null ? (Map<String, Object>) params.get("variable") : null;
      String eventId = variable != null ? (String) params.get("eventId") : null;
      traceWithResult(eventId, variable, result);
    } else {
      result.notImplemented();
    }
  }

  private void trace(String eventId, MethodChannel.Result callback) {
    if (!UpBaseHelper.isBlank(eventId)) {
      UpEventTrace.trace(eventId);
      callback.success(getMapResult());
    } else {
      callback.error("900000", UpPluginErrors.getInfoByCode("900000"), "参数错误");
    }
  }

  private void trackWithViriable(String eventId, Map<String, Object> params, MethodChannel.Result callback) {
    if (!UpBaseHelper.isBlank(eventId)) {
      UpEventTrace.trace(eventId, params);
      callback.success(getMapResult());
    } else {
      callback.error("900000", UpPluginErrors.getInfoByCode("900000"), "参数错误");
    }
  }

  private void traceWithResult(String eventId, Map<String, Object> params, MethodChannel.Result callback) {
    if (!UpBaseHelper.isBlank(eventId)) {
      UpEventTrace.TraceResult traceResult = UpEventTrace.executeTrace(eventId, params);
      // A failed trace is reported through result.error, using the tracer's own code and info and
      // an empty details string.
      if (traceResult.isSuccess) {
        callback.success(getMapResult(traceResult));
      } else {
        callback.error(traceResult.errorCode, traceResult.errorInfo,"");
      }
    } else {
      callback.error("900000", UpPluginErrors.getInfoByCode("900000"), "参数错误");
    }
  }

  /**
   * Unlike the no-argument overload, retCode and retInfo come from the trace result, so a success
   * carries whatever code the tracer set.
   */
  private HashMap getMapResult(UpEventTrace.TraceResult traceResult) {
    HashMap result = new HashMap();
    result.put("retCode", traceResult.errorCode);
    result.put("retInfo", traceResult.errorInfo);
    result.put("retData", null);
    return result;
  }

  /**
   * This is the fixed success answer: retCode "000000" with its text looked up in UpPluginErrors.
   */
  private HashMap getMapResult() {
    HashMap result = new HashMap();
    result.put("retCode", "000000");
    result.put("retInfo", UpPluginErrors.getInfoByCode("000000"));
    result.put("retData", null);
    return result;
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // Clearing the handler stops calls from reaching this instance. The channel field is assigned
    // only in onAttachedToEngine, so that method must have run first.
    channel.setMethodCallHandler(null);
  }
}
