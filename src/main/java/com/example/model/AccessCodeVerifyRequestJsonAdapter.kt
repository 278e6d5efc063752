/*
 * Reads and writes AccessCodeVerifyRequest as a JSON object holding one accessCode string, handing
 * the string itself to Moshi's String adapter. Unknown keys are skipped, while a null or missing
 * accessCode and a null request on write raise errors.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST")
public class AccessCodeVerifyRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AccessCodeVerifyRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("accessCode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessCode")

  /**
   * 45 matches the output length: a 21-character prefix, a 23-character class name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("AccessCodeVerifyRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): AccessCodeVerifyRequest {
    var accessCode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            accessCode = stringAdapter.fromJson(reader)
            // A JSON null comes back as null from the String adapter and is rejected here, since
            // the field is non-null.
            if (accessCode == null) throw Util.unexpectedNull("accessCode", "accessCode", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AccessCodeVerifyRequest(
        accessCode = accessCode ?: throw Util.missingProperty("accessCode", "accessCode", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AccessCodeVerifyRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accessCode")
    stringAdapter.toJson(writer, value_.accessCode)
    writer.endObject()
  }
}
