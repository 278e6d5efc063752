/*
 * Converts AccessCodeChangeRequest to and from a JSON object with a single newAccessCode string
 * field, using Moshi's String adapter for the value. Reading tolerates extra keys but rejects a
 * null or absent newAccessCode, and writing rejects a null request.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST")
public class AccessCodeChangeRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AccessCodeChangeRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("newAccessCode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "newAccessCode")

  /**
   * Capacity 45 is the exact output length: 21 for the prefix, 23 for the class name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("AccessCodeChangeRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): AccessCodeChangeRequest {
    var newAccessCode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives 0 for newAccessCode and -1 for any other key; a repeated key overwrites
      // the earlier value.
      when (reader.selectName(options)) {
        0 -> {
            newAccessCode = stringAdapter.fromJson(reader)
            if (newAccessCode == null) throw Util.unexpectedNull("newAccessCode", "newAccessCode",
                    reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves the variable null, so the elvis throws instead of building
    // the request.
    return AccessCodeChangeRequest(
        newAccessCode = newAccessCode ?: throw Util.missingProperty("newAccessCode",
            "newAccessCode", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AccessCodeChangeRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("newAccessCode")
    stringAdapter.toJson(writer, value_.newAccessCode)
    writer.endObject()
  }
}
