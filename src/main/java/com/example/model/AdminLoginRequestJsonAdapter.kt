/*
 * Maps AdminLoginRequest to and from a JSON object with username and password strings, both
 * handled by one shared Moshi String adapter. fromJson collects each field into a nullable local
 * while looping over the keys, then builds the request only after endObject, so the order of
 * fields in the input does not matter. Extra keys are skipped; null or missing fields, and a null
 * value on write, throw.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST")
public class AdminLoginRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AdminLoginRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("username", "password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  /**
   * 39 equals the result length: 21 prefix characters, 17 for the class name and one parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AdminLoginRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): AdminLoginRequest {
    var username: String? = null
    var password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            username = stringAdapter.fromJson(reader)
            if (username == null) throw Util.unexpectedNull("username", "username", reader)
        }
        1 -> {
            password = stringAdapter.fromJson(reader)
            if (password == null) throw Util.unexpectedNull("password", "password", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Username is checked first, so when both fields are missing the error names username.
    return AdminLoginRequest(
        username = username ?: throw Util.missingProperty("username", "username", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AdminLoginRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.endObject()
  }
}
