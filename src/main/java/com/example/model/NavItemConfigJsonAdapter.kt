/*
 * Converts NavItemConfig to and from JSON by hand, reading fields by name index and writing all
 * six in a fixed order. fromJson records in a bitmask which of the defaulted fields appeared. It
 * then builds the object through the primary constructor or through the reflected defaults
 * constructor.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST")
class NavItemConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NavItemConfig>() {
    /**
     * Index order here must match the when branches in fromJson: 0 is id through 5 is desktopView.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "label", "url", "iconKey", "enabled", "desktopView")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "enabled")

    /**
     * Defaults constructor, looked up by reflection on first need and then cached; concurrent
     * first calls may each look it up, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<NavItemConfig>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("NavItemConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): NavItemConfig {
        var id: String? = null
        var label: String? = null
        var url: String? = null
        var iconKey: String? = null
        // These are placeholders only; when a key is absent its mask bit stays set and the
        // constructor default replaces this value.
        var enabled: Boolean? = false
        var desktopView: Boolean? = false

        // All bits start set; bits 3, 4 and 5 match the iconKey, enabled and desktopView
        // parameters and are cleared when that key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped along with their values. An explicit JSON null for any
            // known key throws, as does a missing id, label or url.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label", reader)
                2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                3 -> {
                    iconKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("iconKey", "iconKey", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled", "enabled", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    desktopView = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("desktopView", "desktopView", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc7 means all three defaulted keys were read, so no default is needed and the
        // primary constructor is called directly. Example: if only enabled is present, the mask is
        // 0xffffffef and the else branch runs.
        if (mask0 == 0xffffffc7.toInt()) {
            return NavItemConfig(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                label = label ?: throw Util.missingProperty("label", "label", reader),
                url = url ?: throw Util.missingProperty("url", "url", reader),
                iconKey = iconKey!!,
                enabled = enabled!!,
                desktopView = desktopView!!
            )
        } else {
            val localConstructor: Constructor<NavItemConfig> = constructorRef ?:
                NavItemConfig::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // Set mask bits tell the defaults constructor to ignore the passed placeholder and use
            // the declared default, so an absent iconKey becomes the id.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                label ?: throw Util.missingProperty("label", "label", reader),
                url ?: throw Util.missingProperty("url", "url", reader),
                iconKey,
                enabled,
                desktopView,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Null input throws rather than writing JSON null; every property is written, even those equal
     * to their defaults.
     */
    override fun toJson(writer: JsonWriter, value_: NavItemConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("iconKey")
        stringAdapter.toJson(writer, value_.iconKey)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.name("desktopView")
        booleanAdapter.toJson(writer, value_.desktopView)
        writer.endObject()
    }
}
