/*
 * Converts GenericApiResponse to and from JSON with Moshi, handing each field to its own type
 * adapter. fromJson accepts keys in any order, skips unknown ones, and tracks in a bitmask which
 * of the three fields appeared. If all three appeared it calls the constructor directly; otherwise
 * it calls the Kotlin defaults constructor by reflection, so absent fields take their declared
 * defaults. toJson always writes all three names.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GenericApiResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GenericApiResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "data")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val nullableRemoteConfigPayloadAdapter: JsonAdapter<RemoteConfigPayload?> =
      moshi.adapter(RemoteConfigPayload::class.java, emptySet(), "data")

  /**
   * Caches the defaults constructor. Volatile makes a lookup done on one thread visible to others,
   * and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<GenericApiResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("GenericApiResponse").append(')') }

  override fun fromJson(reader: JsonReader): GenericApiResponse {
    var success: Boolean? = false
    var message: String? = null
    var data: RemoteConfigPayload? = null
    // Each of the low three bits stays set until its field is read: bit 0 for success, bit 1 for
    // message, bit 2 for data.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An explicit JSON null for success is rejected, because the property is a non-null
            // Boolean.
            success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                "success", reader)
            mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
            message = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
            data = nullableRemoteConfigPayloadAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing all three low bits of -1 gives 0xfffffff8, so this holds only when every key
    // appeared.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters were read, call the constructor directly
      return GenericApiResponse(
          success = success!!,
          message = message,
          data = data
      )
    }
    // Reflectively invoke the synthetic defaults constructor if any arguments are absent
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef ?: GenericApiResponse::class.java.getDeclaredConstructor(
        Boolean::class.javaPrimitiveType,
        String::class.java,
        RemoteConfigPayload::class.java,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Bits still set in mask0 tell the defaults constructor which parameters take their defaults;
    // for example, {"success":true} passes 0xfffffffe, so message and data become null.
    return localConstructor.newInstance(
        success,
        message,
        data,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: GenericApiResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.name("data")
    nullableRemoteConfigPayloadAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
