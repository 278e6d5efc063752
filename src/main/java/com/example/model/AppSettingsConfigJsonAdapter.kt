/*
 * Converts AppSettingsConfig to and from a JSON object with 22 named properties, using Moshi.
 * fromJson matches each key against options and reads its value with one of three shared adapters.
 * For every key found, it clears that property's bit in mask0. If every property was present, it
 * calls the constructor directly. Otherwise it calls, by reflection, Kotlin's default-arguments
 * constructor with the mask, so absent properties take their declared defaults; that constructor
 * is looked up once and kept in constructorRef. toJson writes all 22 properties in a fixed order.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only while the fields below are set up, to obtain the value adapters;
 * it is not kept.
 */
class AppSettingsConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppSettingsConfig>() {
  /**
   * The position of each name here is the index selectName returns, the branch of the when in
   * fromJson, and the bit (1 shl index) cleared in mask0. Adding, removing or reordering a name
   * means changing all three together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("appName", "academyName", "logoUrl",
      "apiBaseUrl", "fullscreenDefault", "navigationLayout", "splashSoundEnabled", "darkModeDefault",
      "pullToRefreshEnabled", "zoomEnabled", "downloadsEnabled", "fileUploadEnabled", "javaScriptEnabled",
      "geolocationEnabled", "showFloatingToolbar", "maintenanceMode", "maintenanceMessage",
      "splashDurationMs", "versionName", "developerName", "developerPhone", "developerWebsite")

  /**
   * One adapter serves all 11 String properties; the name passed is just the first property that
   * uses it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appName")

  /**
   * javaPrimitiveType asks for the primitive boolean adapter; it is shared by all 10 Boolean
   * properties.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "fullscreenDefault")

  /**
   * Used only for splashDurationMs.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
      "splashDurationMs")

  /**
   * Volatile so that a constructor looked up on one thread is seen by others; two threads may each
   * do the lookup once before the cache is filled.
   */
  @Volatile
  private var constructorRef: Constructor<AppSettingsConfig>? = null

  /**
   * Capacity 39 is the exact length of "GeneratedJsonAdapter(AppSettingsConfig)": 21 + 17 + 1
   * characters.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AppSettingsConfig").append(')') }

  /**
   * Reads one JSON object. A key whose value is JSON null throws JsonDataException through
   * Util.unexpectedNull, rather than being stored. Keys may come in any order; a repeated key
   * keeps its last value.
   */
  override fun fromJson(reader: JsonReader): AppSettingsConfig {
    // String locals start as null, meaning "not seen"; the null checks below keep a seen value
    // non-null.
    var appName: String? = null
    var academyName: String? = null
    var logoUrl: String? = null
    var apiBaseUrl: String? = null
    // Boolean and Long locals start as false or 0L rather than null, because reflection cannot
    // pass null into a primitive parameter; when the key is absent, the set mask bit tells the
    // constructor to ignore this placeholder.
    var fullscreenDefault: Boolean? = false
    var navigationLayout: String? = null
    var splashSoundEnabled: Boolean? = false
    var darkModeDefault: String? = null
    var pullToRefreshEnabled: Boolean? = false
    var zoomEnabled: Boolean? = false
    var downloadsEnabled: Boolean? = false
    var fileUploadEnabled: Boolean? = false
    var javaScriptEnabled: Boolean? = false
    var geolocationEnabled: Boolean? = false
    var showFloatingToolbar: Boolean? = false
    var maintenanceMode: Boolean? = false
    var maintenanceMessage: String? = null
    var splashDurationMs: Long? = 0L
    var versionName: String? = null
    var developerName: String? = null
    var developerPhone: String? = null
    var developerWebsite: String? = null
    // All 32 bits start set. Bit i still set after the loop means the property at options index i
    // never appeared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the index of the matching name in options, or -1 for any key not listed.
      when (reader.selectName(this.options)) {
        0 -> {
            appName = this.stringAdapter.fromJson(reader)
            // The local is nullable only to mark "not seen", so an explicit JSON null is rejected
            // here.
            if (appName == null) {
                throw Util.unexpectedNull("appName", "appName", reader)
            }
            // Clears bit 0: -1 and 0xFFFFFFFE leaves 0xFFFFFFFE, marking appName as present.
            mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
            academyName = this.stringAdapter.fromJson(reader)
            if (academyName == null) {
                throw Util.unexpectedNull("academyName", "academyName", reader)
            }
            mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
            logoUrl = this.stringAdapter.fromJson(reader)
            if (logoUrl == null) {
                throw Util.unexpectedNull("logoUrl", "logoUrl", reader)
            }
            mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
            apiBaseUrl = this.stringAdapter.fromJson(reader)
            if (apiBaseUrl == null) {
                throw Util.unexpectedNull("apiBaseUrl", "apiBaseUrl", reader)
            }
            mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
            fullscreenDefault = this.booleanAdapter.fromJson(reader)
            if (fullscreenDefault == null) {
                throw Util.unexpectedNull("fullscreenDefault", "fullscreenDefault", reader)
            }
            mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
            navigationLayout = this.stringAdapter.fromJson(reader)
            if (navigationLayout == null) {
                throw Util.unexpectedNull("navigationLayout", "navigationLayout", reader)
            }
            mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
            splashSoundEnabled = this.booleanAdapter.fromJson(reader)
            if (splashSoundEnabled == null) {
                throw Util.unexpectedNull("splashSoundEnabled", "splashSoundEnabled", reader)
            }
            mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
            darkModeDefault = this.stringAdapter.fromJson(reader)
            if (darkModeDefault == null) {
                throw Util.unexpectedNull("darkModeDefault", "darkModeDefault", reader)
            }
            mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
            pullToRefreshEnabled = this.booleanAdapter.fromJson(reader)
            if (pullToRefreshEnabled == null) {
                throw Util.unexpectedNull("pullToRefreshEnabled", "pullToRefreshEnabled", reader)
            }
            mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
            zoomEnabled = this.booleanAdapter.fromJson(reader)
            if (zoomEnabled == null) {
                throw Util.unexpectedNull("zoomEnabled", "zoomEnabled", reader)
            }
            mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
            downloadsEnabled = this.booleanAdapter.fromJson(reader)
            if (downloadsEnabled == null) {
                throw Util.unexpectedNull("downloadsEnabled", "downloadsEnabled", reader)
            }
            mask0 = mask0 and 0x00000400.inv()
        }
        11 -> {
            fileUploadEnabled = this.booleanAdapter.fromJson(reader)
            if (fileUploadEnabled == null) {
                throw Util.unexpectedNull("fileUploadEnabled", "fileUploadEnabled", reader)
            }
            mask0 = mask0 and 0x00000800.inv()
        }
        12 -> {
            javaScriptEnabled = this.booleanAdapter.fromJson(reader)
            if (javaScriptEnabled == null) {
                throw Util.unexpectedNull("javaScriptEnabled", "javaScriptEnabled", reader)
            }
            mask0 = mask0 and 0x00001000.inv()
        }
        13 -> {
            geolocationEnabled = this.booleanAdapter.fromJson(reader)
            if (geolocationEnabled == null) {
                throw Util.unexpectedNull("geolocationEnabled", "geolocationEnabled", reader)
            }
            mask0 = mask0 and 0x00002000.inv()
        }
        14 -> {
            showFloatingToolbar = this.booleanAdapter.fromJson(reader)
            if (showFloatingToolbar == null) {
                throw Util.unexpectedNull("showFloatingToolbar", "showFloatingToolbar", reader)
            }
            mask0 = mask0 and 0x00004000.inv()
        }
        15 -> {
            maintenanceMode = this.booleanAdapter.fromJson(reader)
            if (maintenanceMode == null) {
                throw Util.unexpectedNull("maintenanceMode", "maintenanceMode", reader)
            }
            mask0 = mask0 and 0x00008000.inv()
        }
        16 -> {
            maintenanceMessage = this.stringAdapter.fromJson(reader)
            if (maintenanceMessage == null) {
                throw Util.unexpectedNull("maintenanceMessage", "maintenanceMessage", reader)
            }
            mask0 = mask0 and 0x00010000.inv()
        }
        17 -> {
            // A JSON number that does not fit a Long makes the long adapter throw rather than
            // return.
            splashDurationMs = this.longAdapter.fromJson(reader)
            if (splashDurationMs == null) {
                throw Util.unexpectedNull("splashDurationMs", "splashDurationMs", reader)
            }
            mask0 = mask0 and 0x00020000.inv()
        }
        18 -> {
            versionName = this.stringAdapter.fromJson(reader)
            if (versionName == null) {
                throw Util.unexpectedNull("versionName", "versionName", reader)
            }
            mask0 = mask0 and 0x00040000.inv()
        }
        19 -> {
            developerName = this.stringAdapter.fromJson(reader)
            if (developerName == null) {
                throw Util.unexpectedNull("developerName", "developerName", reader)
            }
            mask0 = mask0 and 0x00080000.inv()
        }
        20 -> {
            developerPhone = this.stringAdapter.fromJson(reader)
            if (developerPhone == null) {
                throw Util.unexpectedNull("developerPhone", "developerPhone", reader)
            }
            mask0 = mask0 and 0x00100000.inv()
        }
        21 -> {
            developerWebsite = this.stringAdapter.fromJson(reader)
            if (developerWebsite == null) {
                throw Util.unexpectedNull("developerWebsite", "developerWebsite", reader)
            }
            mask0 = mask0 and 0x00200000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including nested objects or arrays, so unknown
          // keys never break parsing.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace; it must follow the loop, which stops only when no names remain.
    reader.endObject()
    // 0xffc00000 has bits 22–31 set and bits 0–21 clear, which is the mask after all 22 properties
    // were seen. In that case every local was assigned a non-null value, so none of the !! below
    // can fail.
    if (mask0 == 0xffc00000.toInt()) {
      return AppSettingsConfig(
        appName = appName!!,
        academyName = academyName!!,
        logoUrl = logoUrl!!,
        apiBaseUrl = apiBaseUrl!!,
        fullscreenDefault = fullscreenDefault!!,
        navigationLayout = navigationLayout!!,
        splashSoundEnabled = splashSoundEnabled!!,
        darkModeDefault = darkModeDefault!!,
        pullToRefreshEnabled = pullToRefreshEnabled!!,
        zoomEnabled = zoomEnabled!!,
        downloadsEnabled = downloadsEnabled!!,
        fileUploadEnabled = fileUploadEnabled!!,
        javaScriptEnabled = javaScriptEnabled!!,
        geolocationEnabled = geolocationEnabled!!,
        showFloatingToolbar = showFloatingToolbar!!,
        maintenanceMode = maintenanceMode!!,
        maintenanceMessage = maintenanceMessage!!,
        splashDurationMs = splashDurationMs!!,
        versionName = versionName!!,
        developerName = developerName!!,
        developerPhone = developerPhone!!,
        developerWebsite = developerWebsite!!,
      )
    }
    // At least one property was missing, so defaults are needed. The constructor is read into a
    // local once so that the null check and the call use the same reference.
    var localConstructor = this.constructorRef
    if (localConstructor == null) {
      // The parameter types are the 22 property types in declaration order, then the Int mask,
      // then the marker type. They must match AppSettingsConfig's constructor exactly, or the
      // lookup throws NoSuchMethodException.
      localConstructor = AppSettingsConfig::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
          Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      // Cached so that later calls with missing fields skip the reflective lookup.
      this.constructorRef = localConstructor
    }
    // The mask tells the constructor which arguments to replace with defaults. For example, if
    // only zoomEnabled (index 9) is missing, mask0 is 0xFFC00200, so only that argument's
    // placeholder false is replaced. The trailing null fills the marker parameter.
    return localConstructor.newInstance(
      appName,
      academyName,
      logoUrl,
      apiBaseUrl,
      fullscreenDefault,
      navigationLayout,
      splashSoundEnabled,
      darkModeDefault,
      pullToRefreshEnabled,
      zoomEnabled,
      downloadsEnabled,
      fileUploadEnabled,
      javaScriptEnabled,
      geolocationEnabled,
      showFloatingToolbar,
      maintenanceMode,
      maintenanceMessage,
      splashDurationMs,
      versionName,
      developerName,
      developerPhone,
      developerWebsite,
      mask0,
      null,
    )
  }

  /**
   * Writes every property, whether or not it equals a default, so output read back by fromJson
   * always takes the direct-constructor path.
   */
  override fun toJson(writer: JsonWriter, value_: AppSettingsConfig?) {
    // This adapter handles only non-null values; null top-level values need the nullSafe() wrapper
    // named in the message.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Property order here follows options, but fromJson does not depend on order.
    writer.beginObject()
    writer.name("appName")
    this.stringAdapter.toJson(writer, value_.appName)
    writer.name("academyName")
    this.stringAdapter.toJson(writer, value_.academyName)
    writer.name("logoUrl")
    this.stringAdapter.toJson(writer, value_.logoUrl)
    writer.name("apiBaseUrl")
    this.stringAdapter.toJson(writer, value_.apiBaseUrl)
    writer.name("fullscreenDefault")
    this.booleanAdapter.toJson(writer, value_.fullscreenDefault)
    writer.name("navigationLayout")
    this.stringAdapter.toJson(writer, value_.navigationLayout)
    writer.name("splashSoundEnabled")
    this.booleanAdapter.toJson(writer, value_.splashSoundEnabled)
    writer.name("darkModeDefault")
    this.stringAdapter.toJson(writer, value_.darkModeDefault)
    writer.name("pullToRefreshEnabled")
    this.booleanAdapter.toJson(writer, value_.pullToRefreshEnabled)
    writer.name("zoomEnabled")
    this.booleanAdapter.toJson(writer, value_.zoomEnabled)
    writer.name("downloadsEnabled")
    this.booleanAdapter.toJson(writer, value_.downloadsEnabled)
    writer.name("fileUploadEnabled")
    this.booleanAdapter.toJson(writer, value_.fileUploadEnabled)
    writer.name("javaScriptEnabled")
    this.booleanAdapter.toJson(writer, value_.javaScriptEnabled)
    writer.name("geolocationEnabled")
    this.booleanAdapter.toJson(writer, value_.geolocationEnabled)
    writer.name("showFloatingToolbar")
    this.booleanAdapter.toJson(writer, value_.showFloatingToolbar)
    writer.name("maintenanceMode")
    this.booleanAdapter.toJson(writer, value_.maintenanceMode)
    writer.name("maintenanceMessage")
    this.stringAdapter.toJson(writer, value_.maintenanceMessage)
    writer.name("splashDurationMs")
    // Written as a JSON number through the same long adapter that reads it.
    this.longAdapter.toJson(writer, value_.splashDurationMs)
    writer.name("versionName")
    this.stringAdapter.toJson(writer, value_.versionName)
    writer.name("developerName")
    this.stringAdapter.toJson(writer, value_.developerName)
    writer.name("developerPhone")
    this.stringAdapter.toJson(writer, value_.developerPhone)
    writer.name("developerWebsite")
    this.stringAdapter.toJson(writer, value_.developerWebsite)
    // Closes the object; an exception from any adapter above leaves the writer with the object
    // still open.
    writer.endObject()
  }
}
