/*
 * Maps a RemoteConfigPayload to and from a JSON object with the keys settings, navigation and
 * updatedAt, passing each value to the Moshi adapter for its type. Reading accepts the fields in
 * any order and records which ones arrived in a bit mask. It then builds the object directly, or,
 * when a field is absent, through the class's defaults constructor, which it finds once by
 * reflection and caches. Writing always emits all three keys in a fixed order.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteConfigPayloadJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteConfigPayload>() {
    /**
     * The order of names here fixes the indices 0, 1 and 2 that fromJson matches on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("settings", "navigation", "updatedAt")

    private val appSettingsConfigAdapter: JsonAdapter<AppSettingsConfig> =
        moshi.adapter<AppSettingsConfig>(AppSettingsConfig::class.java, emptySet(), "settings")

    private val listOfNavItemConfigAdapter: JsonAdapter<List<NavItemConfig>> =
        moshi.adapter<List<NavItemConfig>>(Types.newParameterizedType(List::class.java, NavItemConfig::class.java), emptySet(), "navigation")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "updatedAt")

    /**
     * Set on the first read that misses a field, so later such reads skip the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RemoteConfigPayload>? = null

    override fun toJson(writer: JsonWriter, value_: RemoteConfigPayload?) {
        if (value_ == null) {
            // A null payload is rejected here rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("settings")
        appSettingsConfigAdapter.toJson(writer, value_.settings)
        writer.name("navigation")
        listOfNavItemConfigAdapter.toJson(writer, value_.navigation)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value_.updatedAt)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): RemoteConfigPayload {
        var settings: AppSettingsConfig? = null
        var navigation: List<NavItemConfig>? = null
        var updatedAt: String? = null
        // Starts with every bit set, and reading field n clears bit n, so a bit still set marks a
        // parameter that takes its default. A duplicate key overwrites the earlier value and
        // clears the same bit again.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null is an error, while a missing key is left to the
                    // default.
                    settings = appSettingsConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("settings", "settings", reader)
                    mask0 = mask0 and 0xfffffffeL.toInt()
                }

                1 -> {
                    navigation = listOfNavItemConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("navigation", "navigation", reader)
                    mask0 = mask0 and 0xfffffffdL.toInt()
                }

                2 -> {
                    updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                    mask0 = mask0 and 0xfffffffbL.toInt()
                }

                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields don't
                    // fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equals -8 only when bits 0 to 2 have all been cleared, that is, when all three keys were
        // seen.
        if (mask0 == 0xfffffff8L.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RemoteConfigPayload(
                settings = settings!!,
                navigation = navigation!!,
                updatedAt = updatedAt!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RemoteConfigPayload> = this.constructorRef ?:
                RemoteConfigPayload::class.java.getDeclaredConstructor(AppSettingsConfig::class.java, List::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // For example, a payload without navigation leaves mask0 at 0xfffffffa (-6), so only
            // navigation's bit stays set and its argument, passed as null, is replaced by the
            // default. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                settings,
                navigation,
                updatedAt,
                mask0,
                null
            )
        }
    }

    /**
     * 41 is the exact length of the built text: 20 + 1 + 19 + 1.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("RemoteConfigPayload").append(')')
    }
}
