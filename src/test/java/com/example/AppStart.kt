/*
 * The app's start on this machine: MainActivity hosted by Robolectric, with stubs/server.py as its
 * server. main(png) runs AppStart under JUnit; the run starts the stub on 127.0.0.1, points the
 * cached config's apiBaseUrl at it, builds and resumes MainActivity, runs it past the splash and
 * the remote config, and writes the screen to the PNG path.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import com.example.data.ConfigRepository
import com.example.model.AppSettingsConfig
import com.example.model.RemoteConfigPayload
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun run() {
        StubServer().use { server ->
            runBlocking {
                ConfigRepository(RuntimeEnvironment.getApplication())
                    .saveCachedConfig(RemoteConfigPayload(settings = AppSettingsConfig(apiBaseUrl = server.apiUrl)))
            }
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val viewModel = activity.primeViewModel()
            idleUntil {
                val state = viewModel.uiState.value
                !state.showSplash && state.config.navigation.first().url.startsWith("http://127.0.0.1:${server.port}/")
            }
            val state = viewModel.uiState.value
            println("started: ${state.config.settings.academyName}, tab ${state.selectedNavId}, ${state.config.navigation.size} tabs")
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(System.getProperty("app.png")).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen written to ${System.getProperty("app.png")}")
        }
    }
}

fun main(args: Array<String>) {
    System.setProperty("app.png", File(args.firstOrNull() ?: "app.png").absolutePath)
    val result = JUnitCore.runClasses(AppStart::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
