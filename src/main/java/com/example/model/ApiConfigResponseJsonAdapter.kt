/*
 * Reads and writes ApiConfigResponse as a JSON object with success, data and message. Nested data
 * is delegated to a RemoteConfigPayload adapter obtained from Moshi. fromJson clears one mask bit
 * per key it reads. A fully cleared low three bits means the plain constructor can be called.
 * Otherwise it uses the reflective default-argument constructor, cached after its first lookup.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ApiConfigResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ApiConfigResponse>() {
  /**
   * Indices 0, 1 and 2 from selectName map to success, data and message in that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableRemoteConfigPayloadAdapter: JsonAdapter<RemoteConfigPayload?> =
      moshi.adapter(RemoteConfigPayload::class.java, emptySet(), "data")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<ApiConfigResponse>? = null

  /**
   * 39 matches the length of GeneratedJsonAdapter(ApiConfigResponse).
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ApiConfigResponse").append(')') }

  override fun fromJson(reader: JsonReader): ApiConfigResponse {
    var success: Boolean? = false
    var data: RemoteConfigPayload? = null
    var message: String? = null
    // Bits 0 to 2 track success, data and message. If only data is present, the mask ends at
    // 0xfffffffd, so bits 0 and 2 make the default constructor use false for success and null for
    // message.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value keeps the reader aligned on the next key.
          reader.skipValue()
        }
        0 -> {
          success = booleanAdapter.fromJson(reader)
          if (success == null) {
            // A null success fails decoding rather than falling back to the false default.
            throw Util.unexpectedNull("success", "success", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          data = nullableRemoteConfigPayloadAdapter.fromJson(reader)
          // A repeated key overwrites the earlier value; its bit is already cleared, so the mask
          // is unchanged.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // Equals 0xfffffff8 only when all three keys were read, since the upper bits are never
    // cleared.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are present, invoke the constructor directly.
      return ApiConfigResponse(
          success = success!!,
          data = data,
          message = message
      )
    }
    // The Int slot receives mask0 and the marker slot receives null, the form Kotlin generates for
    // constructors with default arguments.
    val localConstructor: Constructor<ApiConfigResponse> = this.constructorRef ?:
        ApiConfigResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        RemoteConfigPayload::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        success,
        data,
        message,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: ApiConfigResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("data")
    nullableRemoteConfigPayloadAdapter.toJson(writer, value.data)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.endObject()
  }
}
