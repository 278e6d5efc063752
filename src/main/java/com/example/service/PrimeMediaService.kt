/*
 * Plays a downloaded audio file in a started foreground service and posts two notifications: a
 * media one with play/pause and stop, and a "minimized" one with navigation shortcuts into
 * MainActivity. Callers use the companion helpers, which send action intents; onStartCommand
 * routes each action to the player methods, and those write to a process-wide StateFlow that UI
 * code can collect. Playback must begin with ACTION_PLAY_FILE, sent through
 * startForegroundService, and startAudioPlayback calls startForeground once the player has
 * started, or before it stops the service when the file can't be played. While isPlaying is
 * true, a coroutine on the main dispatcher polls the player position and publishes it.
 */
package com.example.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.example.MainActivity
import com.example.R
import com.example.model.DownloadedFileType
import com.example.model.DownloadedItem
import com.example.model.MediaPlaybackState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class PrimeMediaService : Service() {

    companion object {
        const val CHANNEL_MEDIA = "prime_ga_media"
        const val CHANNEL_CONTROLS = "prime_ga_controls"
        const val MEDIA_NOTIFICATION_ID = 4101
        const val MINIMIZED_NOTIFICATION_ID = 4102

        const val ACTION_PLAY_FILE = "com.example.action.PLAY_FILE"
        const val ACTION_TOGGLE_PAUSE = "com.example.action.TOGGLE_PAUSE"
        const val ACTION_SEEK = "com.example.action.SEEK"
        const val ACTION_STOP_PLAYBACK = "com.example.action.STOP_PLAYBACK"
        const val ACTION_DISMISS_MINIMIZED = "com.example.action.DISMISS_MINIMIZED"

        const val EXTRA_FILE_PATH = "extra_file_path"
        const val EXTRA_FILE_NAME = "extra_file_name"
        const val EXTRA_MIME_TYPE = "extra_mime_type"
        const val EXTRA_SIZE_BYTES = "extra_size_bytes"
        const val EXTRA_DATE_MS = "extra_date_ms"
        const val EXTRA_SEEK_MS = "extra_seek_ms"
        const val EXTRA_NAV_TARGET = "extra_nav_target"

        const val NAV_TARGET_HOME = "home"
        const val NAV_TARGET_PORTAL = "portal"
        const val NAV_TARGET_DOWNLOADS = "downloads"

        /**
         * Lives in the companion, so observers can read it whether or not a service instance
         * exists. Only the running service writes it, and it is reset to a fresh
         * MediaPlaybackState on stop and in onDestroy.
         */
        private val _playbackState = MutableStateFlow(MediaPlaybackState())
        val playbackState: StateFlow<MediaPlaybackState> = _playbackState.asStateFlow()

        /**
         * The item is split into extras here and rebuilt into a DownloadedItem in onStartCommand.
         * This is the only helper that uses startForegroundService, which obliges the service to
         * call startForeground soon afterwards.
         */
        fun playAudio(context: Context, item: DownloadedItem) {
            val intent = Intent(context, PrimeMediaService::class.java).apply {
                action = ACTION_PLAY_FILE
                putExtra(EXTRA_FILE_PATH, item.filePath)
                putExtra(EXTRA_FILE_NAME, item.fileName)
                putExtra(EXTRA_MIME_TYPE, item.mimeType)
                putExtra(EXTRA_SIZE_BYTES, item.sizeBytes)
                putExtra(EXTRA_DATE_MS, item.downloadedAtMs)
            }
            androidx.core.content.ContextCompat.startForegroundService(context, intent)
        }

        /**
         * If the service is not running, this creates it with a null mediaPlayer, and
         * togglePauseInternal then returns without doing anything.
         */
        fun togglePlayPause(context: Context) {
            val intent = Intent(context, PrimeMediaService::class.java).apply {
                action = ACTION_TOGGLE_PAUSE
            }
            context.startService(intent)
        }

        fun seekTo(context: Context, positionMs: Int) {
            val intent = Intent(context, PrimeMediaService::class.java).apply {
                action = ACTION_SEEK
                putExtra(EXTRA_SEEK_MS, positionMs)
            }
            context.startService(intent)
        }

        fun stopPlayback(context: Context) {
            val intent = Intent(context, PrimeMediaService::class.java).apply {
                action = ACTION_STOP_PLAYBACK
            }
            context.startService(intent)
        }

        /**
         * Safe to call repeatedly, because creating a channel whose ID already exists does not
         * duplicate it. Before Android O there are no channels, so the method does nothing.
         */
        fun ensureNotificationChannels(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val mediaChannel = NotificationChannel(
                    CHANNEL_MEDIA,
                    "PRIME-GA Media Playback",
                    NotificationManager.IMPORTANCE_LOW
                ).apply {
                    description = "Background audio playback controls"
                }
                val controlsChannel = NotificationChannel(
                    CHANNEL_CONTROLS,
                    "PRIME-GA Quick Controls",
                    NotificationManager.IMPORTANCE_LOW
                ).apply {
                    description = "Quick academy navigation and activity status while minimized"
                }
                manager.createNotificationChannel(mediaChannel)
                manager.createNotificationChannel(controlsChannel)
            }
        }

        /**
         * Returns silently when POST_NOTIFICATIONS is not granted on Android 13 and later.
         */
        fun showMinimizedControlNotification(context: Context, activeTabLabel: String, pageTitle: String) {
            if (!canPostNotifications(context)) return
            ensureNotificationChannels(context)

            val openIntent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            // Each PendingIntent gets its own request code (100–103). The intents differ only in
            // extras, which PendingIntent matching ignores, so with a shared code
            // FLAG_UPDATE_CURRENT would merge them into one.
            val openPending = PendingIntent.getActivity(
                context, 100, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val portalIntent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra(EXTRA_NAV_TARGET, NAV_TARGET_PORTAL)
            }
            val portalPending = PendingIntent.getActivity(
                context, 101, portalIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val downloadsIntent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra(EXTRA_NAV_TARGET, NAV_TARGET_DOWNLOADS)
            }
            val downloadsPending = PendingIntent.getActivity(
                context, 102, downloadsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val homeIntent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra(EXTRA_NAV_TARGET, NAV_TARGET_HOME)
            }
            val homePending = PendingIntent.getActivity(
                context, 103, homeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Marked ongoing so the user cannot swipe it away; it goes only through
            // cancelMinimizedControlNotification. A blank pageTitle falls back to the fixed
            // academy text.
            val notification = NotificationCompat.Builder(context, CHANNEL_CONTROLS)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("PRIME-GA • $activeTabLabel")
                .setContentText(pageTitle.ifBlank { "Prime Gateway Academy active" })
                .setContentIntent(openPending)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .addAction(0, "Home", homePending)
                .addAction(0, "Portal", portalPending)
                .addAction(0, "Downloads", downloadsPending)
                .build()

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.notify(MINIMIZED_NOTIFICATION_ID, notification)
        }

        fun cancelMinimizedControlNotification(context: Context) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(MINIMIZED_NOTIFICATION_ID)
        }

        /**
         * Rebuilt from the given state every time it is posted, so the title, the subtitle and the
         * Play/Pause label always match that state. Request codes 200–202 are kept apart from the
         * 100–103 range used by the minimized notification.
         */
        private fun buildMediaNotification(context: Context, state: MediaPlaybackState): Notification {
            val openIntent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            val openPending = PendingIntent.getActivity(
                context, 200, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val playPauseIntent = Intent(context, PrimeMediaService::class.java).apply {
                action = ACTION_TOGGLE_PAUSE
            }
            // Tapping an action delivers its intent to onStartCommand, the same path the companion
            // helpers use.
            val playPausePending = PendingIntent.getService(
                context, 201, playPauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val stopIntent = Intent(context, PrimeMediaService::class.java).apply {
                action = ACTION_STOP_PLAYBACK
            }
            val stopPending = PendingIntent.getService(
                context, 202, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // With no active item, for example after the state is reset, the generic title is
            // shown.
            val title = state.activeItem?.fileName ?: "PRIME-GA Audio"
            val subtitle = if (state.isPlaying) "Playing in background" else "Paused"

            return NotificationCompat.Builder(context, CHANNEL_MEDIA)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setContentIntent(openPending)
                .setOngoing(state.isPlaying)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .addAction(0, if (state.isPlaying) "Pause" else "Play", playPausePending)
                .addAction(0, "Stop", stopPending)
                .build()
        }

        /**
         * Below Android 13 the notification permission is granted at install, so this returns
         * true.
         */
        private fun canPostNotifications(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                androidx.core.content.ContextCompat.checkSelfPermission(
                    context, Manifest.permission.POST_NOTIFICATIONS
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED
            } else true
        }
    }

    private var mediaPlayer: MediaPlayer? = null
    private var progressJob: Job? = null
    /**
     * The main dispatcher means the ticker touches the MediaPlayer on the same thread as
     * onStartCommand. SupervisorJob stops one failed child from cancelling the others, and the
     * scope is cancelled in onDestroy.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        ensureNotificationChannels(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null or unknown action falls through and does nothing. START_NOT_STICKY means the
        // system will not restart the service after killing it.
        when (intent?.action) {
            ACTION_PLAY_FILE -> {
                val path = intent.getStringExtra(EXTRA_FILE_PATH)
                val name = intent.getStringExtra(EXTRA_FILE_NAME) ?: "Audio Track"
                val mime = intent.getStringExtra(EXTRA_MIME_TYPE) ?: "audio/mpeg"
                // Missing size defaults to 0, and a missing date defaults to the current time.
                val size = intent.getLongExtra(EXTRA_SIZE_BYTES, 0L)
                val date = intent.getLongExtra(EXTRA_DATE_MS, System.currentTimeMillis())
                // With a blank or missing path, nothing plays and startForeground is never
                // reached.
                if (!path.isNullOrBlank()) {
                    // The path doubles as the item's id.
                    val item = DownloadedItem(
                        id = path,
                        fileName = name,
                        filePath = path,
                        mimeType = mime,
                        sizeBytes = size,
                        downloadedAtMs = date,
                        fileType = DownloadedFileType.AUDIO
                    )
                    startAudioPlayback(item)
                }
            }
            ACTION_TOGGLE_PAUSE -> {
                togglePauseInternal()
            }
            ACTION_SEEK -> {
                val pos = intent.getIntExtra(EXTRA_SEEK_MS, 0)
                // Any exception from seekTo skips the state update. With no player, the state
                // still moves, so seeking to 30000 with a null mediaPlayer publishes currentPositionMs =
                // 30000.
                runCatching {
                    mediaPlayer?.seekTo(pos)
                    _playbackState.update { it.copy(currentPositionMs = pos) }
                }
            }
            ACTION_STOP_PLAYBACK -> {
                // Playback is torn down first, which leaves foreground and clears the state, and
                // then the service ends itself.
                stopAudioPlayback()
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    private fun startAudioPlayback(item: DownloadedItem) {
        // Releasing any previous player first keeps at most one MediaPlayer alive, so a new file
        // replaces the current one.
        releasePlayer()
        val player = MediaPlayer().apply {
            setAudioAttributes(
                android.media.AudioAttributes.Builder()
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
                    .build()
            )
        }

        // prepare() is synchronous and runs on the calling (main) thread. Any exception from these
        // three calls makes the result a failure.
        val ready = runCatching {
            player.setDataSource(item.filePath)
            player.prepare()
            player.start()
        }

        if (ready.isSuccess) {
            mediaPlayer = player
            // MediaPlayer reports -1 when the duration is unknown; this raises it to 1, so
            // durationMs is always at least 1.
            val duration = player.duration.coerceAtLeast(1)
            _playbackState.value = MediaPlaybackState(
                activeItem = item,
                isPlaying = true,
                currentPositionMs = 0,
                durationMs = duration
            )

            // Completion sets isPlaying to false, which also ends the ticker loop on its next
            // check, and rewinds the published position to 0.
            player.setOnCompletionListener {
                _playbackState.update { it.copy(isPlaying = false, currentPositionMs = 0) }
                updateMediaNotification()
            }

            // Called after the state is set, so the first foreground notification already shows
            // the file name and "Pause".
            promoteForegroundMediaNotification()
            startProgressTicker()
        } else {
            // The player is only assigned to mediaPlayer on success, so here it is released
            // locally. startForeground still runs, as startForegroundService requires, before the
            // service stops and its notification goes with it.
            player.release()
            promoteForegroundMediaNotification()
            stopSelf()
        }
    }

    /**
     * Exceptions from pause or start are swallowed, and then both the state and the notification
     * stay as they were.
     */
    private fun togglePauseInternal() {
        val active = mediaPlayer ?: return
        runCatching {
            if (active.isPlaying) {
                active.pause()
                _playbackState.update { it.copy(isPlaying = false) }
            } else {
                active.start()
                _playbackState.update { it.copy(isPlaying = true) }
                // Resuming needs a new ticker because the previous loop exited once isPlaying
                // became false.
                startProgressTicker()
            }
            updateMediaNotification()
        }
    }

    private fun startProgressTicker() {
        // Cancelling the previous job keeps a single polling loop running.
        progressJob?.cancel()
        // Publishes the player position while playback is active.
        progressJob = serviceScope.launch {
            // The condition is checked about every 350 ms, so a 10-second track gives roughly 29
            // position updates, and the loop stops within one delay after playback pauses or
            // completes.
            while (_playbackState.value.isPlaying) {
                // A null player or a player in an invalid state publishes 0.
                val pos = runCatching { mediaPlayer?.currentPosition ?: 0 }.getOrDefault(0)
                _playbackState.update { it.copy(currentPositionMs = pos) }
                delay(350)
            }
        }
    }

    /**
     * On Android Q and later the media playback service type is passed along with the
     * notification.
     */
    private fun promoteForegroundMediaNotification() {
        val notification = buildMediaNotification(this, _playbackState.value)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                MEDIA_NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            )
        } else {
            startForeground(MEDIA_NOTIFICATION_ID, notification)
        }
    }

    /**
     * Posting under the same ID replaces the current foreground notification in place without
     * calling startForeground again.
     */
    private fun updateMediaNotification() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(MEDIA_NOTIFICATION_ID, buildMediaNotification(this, _playbackState.value))
    }

    /**
     * The ticker is cancelled and the player released before the state is reset, so no later tick
     * overwrites the fresh state.
     */
    private fun stopAudioPlayback() {
        progressJob?.cancel()
        releasePlayer()
        _playbackState.value = MediaPlaybackState()
        // STOP_FOREGROUND_REMOVE also removes the media notification.
        @Suppress("DEPRECATION")
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    /**
     * stop() is called only while playing, but release() always runs. Exceptions are swallowed,
     * and the field is cleared either way so the next start begins clean.
     */
    private fun releasePlayer() {
        runCatching {
            mediaPlayer?.apply {
                if (isPlaying) stop()
                release()
            }
        }
        mediaPlayer = null
    }

    /**
     * When the app's task is swiped away, the service keeps running while audio plays. Otherwise
     * it removes the minimized notification and stops itself.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        if (!_playbackState.value.isPlaying) {
            cancelMinimizedControlNotification(this)
            stopSelf()
        }
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Cancelling serviceScope ends any remaining coroutines, and the shared state is reset so
     * observers do not see a stale item after the service is gone.
     */
    override fun onDestroy() {
        progressJob?.cancel()
        releasePlayer()
        _playbackState.value = MediaPlaybackState()
        serviceScope.cancel()
        super.onDestroy()
    }
}
