/*
 * Keeps display preferences, a permissions-prompt flag and a cached remote configuration in
 * primeDataStore, exposing them as Flows and one-shot reads, and talks to one HTTP endpoint whose
 * operations are chosen by an action query parameter. Every network method runs on Dispatchers.IO,
 * builds its URL through buildActionUrl, encodes and decodes JSON with the Moshi adapters held
 * here, and reports outcomes as Result instead of throwing. Successful fetchRemoteConfig and
 * saveRemoteConfig calls write through saveCachedConfig, so cachedConfigFlow emits the new payload
 * afterwards. changeAccessCode, saveRemoteConfig and adminLogout send a caller-supplied token as a
 * Bearer Authorization header.
 */
package com.example.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.model.AccessCodeChangeRequest
import com.example.model.AccessCodeVerifyRequest
import com.example.model.AdminLoginRequest
import com.example.model.AdminLoginResponse
import com.example.model.ApiConfigResponse
import com.example.model.DarkModePreference
import com.example.model.GenericApiResponse
import com.example.model.RemoteConfigPayload
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** The app's one preferences file. */
val Context.primeDataStore: DataStore<Preferences> by preferencesDataStore(name = "prime_settings")

/**
 * Context is used only to reach primeDataStore; one client and one set of adapters serve every
 * call.
 */
class ConfigRepository(private val context: Context) {
    /**
     * addLast places the reflective Kotlin factory after any other adapters, so it decodes the
     * model classes when nothing earlier claims them.
     */
    private val moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    internal val configAdapter = moshi.adapter(RemoteConfigPayload::class.java)
    private val apiConfigResponseAdapter = moshi.adapter(ApiConfigResponse::class.java)
    private val accessVerifyAdapter = moshi.adapter(AccessCodeVerifyRequest::class.java)
    private val accessChangeAdapter = moshi.adapter(AccessCodeChangeRequest::class.java)
    private val loginRequestAdapter = moshi.adapter(AdminLoginRequest::class.java)
    private val loginResponseAdapter = moshi.adapter(AdminLoginResponse::class.java)
    private val genericResponseAdapter = moshi.adapter(GenericApiResponse::class.java)

    /**
     * These timeouts apply to every request this repository makes: 12 seconds to connect, 20
     * seconds between reads or writes.
     */
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .build()

    // Datastore Keys
    internal object Keys {
        val CACHED_CONFIG_JSON = stringPreferencesKey("cached_config_json")
        // Holds the enum constant's name as a string, decoded back in userDarkModeFlow.
        val USER_DARK_MODE = stringPreferencesKey("user_dark_mode")
        val USER_FULLSCREEN = booleanPreferencesKey("user_fullscreen")
        val HAS_PROMPTED_PERMISSIONS = booleanPreferencesKey("has_prompted_permissions")
    }

    // Last configuration stored locally; the default payload when missing or unreadable.
    val cachedConfigFlow: Flow<RemoteConfigPayload> = CachedConfigFlow(context.primeDataStore.data, this)

    // Null until the user has picked a mode, so the config default applies until then.
    val userDarkModeFlow: Flow<DarkModePreference?> = DarkModeFlow(context.primeDataStore.data)

    /**
     * Emits null until setUserFullscreen has stored a value, so the config default applies.
     */
    val userFullscreenFlow: Flow<Boolean?> = context.primeDataStore.data.map { preferences ->
        preferences[Keys.USER_FULLSCREEN]
    }

    /**
     * Reads one snapshot with first() rather than observing changes, so the result reflects
     * storage at the moment of the call.
     */
    suspend fun hasPromptedPermissions(): Boolean {
        return context.primeDataStore.data.first()[Keys.HAS_PROMPTED_PERMISSIONS] ?: false
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    suspend fun markPermissionsPrompted() {
        context.primeDataStore.edit { it[Keys.HAS_PROMPTED_PERMISSIONS] = true }
    }

    suspend fun setUserDarkMode(mode: DarkModePreference) {
        context.primeDataStore.edit { it[Keys.USER_DARK_MODE] = mode.name }
    }

    suspend fun setUserFullscreen(enabled: Boolean) {
        context.primeDataStore.edit { it[Keys.USER_FULLSCREEN] = enabled }
    }

    suspend fun saveCachedConfig(payload: RemoteConfigPayload) {
        // Serializing before edit keeps the JSON work outside the DataStore transaction.
        val json = configAdapter.toJson(payload)
        context.primeDataStore.edit { it[Keys.CACHED_CONFIG_JSON] = json }
    }

    suspend fun fetchRemoteConfig(apiUrl: String): Result<RemoteConfigPayload> = withContext(Dispatchers.IO) {
        try {
            val urlStr = buildActionUrl(apiUrl, "config")
            val request = Request.Builder()
                .url(urlStr)
                .get()
                .header("Accept", "application/json")
                .build()

            // use closes the response and its body whichever branch returns.
            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: ""
                // Non-2xx responses return here before parsing, so any server message in the body
                // is not surfaced for this call.
                if (!response.isSuccessful) {
                    return@withContext Result.failure(IllegalStateException("Server returned HTTP ${response.code}"))
                }

                val apiResponse = apiConfigResponseAdapter.fromJson(body)
                // All three checks must hold. A parsed response with success false or no data
                // becomes a failure carrying the server message, or the fixed text when there is
                // none.
                if (apiResponse != null && apiResponse.success && apiResponse.data != null) {
                    val payload = apiResponse.data
                    // The cache is written before success is returned; if that write throws, the
                    // outer catch turns the whole call into a failure.
                    saveCachedConfig(payload)
                    Result.success(payload)
                } else {
                    Result.failure(IllegalStateException(apiResponse?.message ?: "Invalid configuration response from server"))
                }
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun verifyAccessCode(apiUrl: String, accessCode: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val urlStr = buildActionUrl(apiUrl, "verify_access_code")
            // The code is trimmed, so " 1234 " is sent as "1234".
            val bodyJson = accessVerifyAdapter.toJson(AccessCodeVerifyRequest(accessCode.trim()))

            val request = Request.Builder()
                .url(urlStr)
                .post(bodyJson.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .header("Accept", "application/json")
                .build()

            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: ""
                // Parse errors are swallowed here so an HTTP error with a readable JSON body can
                // still pass its message into the failure.
                val apiResponse = try { genericResponseAdapter.fromJson(body) } catch (e: Throwable) { null }

                // Success always carries true; a rejected code arrives as a failure, never as
                // false.
                return@withContext if (response.isSuccessful && apiResponse != null && apiResponse.success) {
                    Result.success(true)
                } else {
                    Result.failure(IllegalStateException(apiResponse?.message ?: "Invalid access code"))
                }
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun changeAccessCode(apiUrl: String, token: String, newAccessCode: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val urlStr = buildActionUrl(apiUrl, "change_access_code")
            val bodyJson = accessChangeAdapter.toJson(AccessCodeChangeRequest(newAccessCode.trim()))

            val request = Request.Builder()
                .url(urlStr)
                .post(bodyJson.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .header("Accept", "application/json")
                .header("Authorization", "Bearer $token")
                .build()

            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: ""
                val apiResponse = try { genericResponseAdapter.fromJson(body) } catch (e: Throwable) { null }

                return@withContext if (response.isSuccessful && apiResponse != null && apiResponse.success) {
                    // The server's message is preferred, and the fixed text is used only when the
                    // message is null.
                    Result.success(apiResponse.message ?: "Admin access code updated")
                } else {
                    // With no parsed message, the HTTP status is put in the text, e.g. a 403 gives
                    // "Failed to update access code (HTTP 403)".
                    Result.failure(IllegalStateException(apiResponse?.message ?: "Failed to update access code (HTTP ${response.code})"))
                }
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun adminLogin(apiUrl: String, username: String, password: String): Result<AdminLoginResponse> = withContext(Dispatchers.IO) {
        try {
            val urlStr = buildActionUrl(apiUrl, "login")
            // The username is trimmed but the password is sent exactly as given, so surrounding
            // spaces in a password are kept.
            val bodyJson = loginRequestAdapter.toJson(AdminLoginRequest(username.trim(), password))

            val request = Request.Builder()
                .url(urlStr)
                .post(bodyJson.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .header("Accept", "application/json")
                .build()

            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: ""
                val apiResponse = try { loginResponseAdapter.fromJson(body) } catch (e: Throwable) { null }

                // A reply marked success but with a null or blank token is still a failure, so a
                // successful result always holds a usable token string.
                return@withContext if (response.isSuccessful && apiResponse != null && apiResponse.success && !apiResponse.token.isNullOrBlank()) {
                    Result.success(apiResponse)
                } else {
                    Result.failure(IllegalStateException(apiResponse?.message ?: "Authentication failed (HTTP ${response.code})"))
                }
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun saveRemoteConfig(apiUrl: String, token: String, payload: RemoteConfigPayload): Result<RemoteConfigPayload> = withContext(Dispatchers.IO) {
        try {
            val urlStr = buildActionUrl(apiUrl, "save_config")
            // The same adapter that reads the cache encodes the upload, so the request body
            // matches the cached JSON form.
            val bodyJson = configAdapter.toJson(payload)

            val request = Request.Builder()
                .url(urlStr)
                .post(bodyJson.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .header("Accept", "application/json")
                .header("Authorization", "Bearer $token")
                .build()

            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: ""
                val genericResponse = try { genericResponseAdapter.fromJson(body) } catch (e: Throwable) { null }

                if (response.isSuccessful && genericResponse != null && genericResponse.success) {
                    // Try to extract updated config from data field if available, otherwise save what we uploaded
                    val updatedPayload = genericResponse.data ?: payload
                    // Whichever payload is returned is also cached, so cachedConfigFlow matches
                    // the success value.
                    saveCachedConfig(updatedPayload)
                    Result.success(updatedPayload)
                } else {
                    Result.failure(IllegalStateException(genericResponse?.message ?: "Failed to save configuration (HTTP ${response.code})"))
                }
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun adminLogout(apiUrl: String, token: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val urlStr = buildActionUrl(apiUrl, "logout")
            val request = Request.Builder()
                .url(urlStr)
                .post("{}".toRequestBody("application/json; charset=utf-8".toMediaType()))
                .header("Authorization", "Bearer $token")
                .build()

            // The response is closed without checking its status, so any HTTP reply, including an
            // error code, gives success; only exceptions such as connection failures produce a
            // failure.
            httpClient.newCall(request).execute().use {
                Result.success(Unit)
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    private fun buildActionUrl(baseUrl: String, action: String): String {
        // A blank or whitespace-only base URL is replaced by the fixed default endpoint.
        val cleanBase = baseUrl.trim().ifBlank { "https://www.school.example/api.php" }
        val connector = if (cleanBase.contains("?")) "&" else "?"
        return "$cleanBase${connector}action=$action"
    }
}
