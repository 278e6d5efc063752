/*
 * Converts AdminLoginResponse to and from a JSON object with the keys success, token, username and
 * message. It uses one Boolean adapter and one nullable String adapter, both taken from the given
 * Moshi instance. fromJson records in a bit mask which keys it read. It then calls the constructor
 * directly, or the Kotlin default-argument constructor, which is found by reflection once and
 * cached in constructorRef. toJson writes the same four keys in a fixed order.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AdminLoginResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AdminLoginResponse>() {
  /**
   * The order here sets the indices that selectName returns in fromJson: 0 for success through 3
   * for message.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "token", "username",
      "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "token")

  /**
   * Set on the first decode that has a missing key; two threads may both look it up, and each gets
   * an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<AdminLoginResponse>? = null

  /**
   * The capacity 40 is the exact length of GeneratedJsonAdapter(AdminLoginResponse).
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AdminLoginResponse").append(')') }

  override fun fromJson(reader: JsonReader): AdminLoginResponse {
    var success: Boolean? = false
    var token: String? = null
    var username: String? = null
    var message: String? = null
    // Every bit starts set, and reading a key clears its bit: bit 0 for success through bit 3 for
    // message. If only success and token arrive, the mask ends as 0xfffffffc, so bits 2 and 3 make
    // the default constructor fill username and message.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are dropped with their whole value, nested or not, so extra server fields
          // do not break parsing.
          reader.skipValue()
        }
        0 -> {
          success = booleanAdapter.fromJson(reader)
          if (success == null) {
            // A JSON null is rejected here because the constructor needs a non-null Boolean.
            throw Util.unexpectedNull("success", "success", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          username = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are present, invoke the constructor directly.
      return AdminLoginResponse(
          success = success!!,
          token = token,
          username = username,
          message = message
      )
    }
    // The Int parameter receives mask0, and the final parameter is Kotlin's default-constructor
    // marker, for which null is passed.
    val localConstructor: Constructor<AdminLoginResponse> = this.constructorRef ?:
        AdminLoginResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        success,
        token,
        username,
        message,
        mask0,
        null
    )
  }

  /**
   * All four keys are written on every call, including null ones, which go through the writer's
   * own null handling.
   */
  override fun toJson(writer: JsonWriter, value: AdminLoginResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("token")
    nullableStringAdapter.toJson(writer, value.token)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value.username)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.endObject()
  }
}
