/*
 * Owns an ExoPlayer configured with custom HTTP settings and mirrors its state into StateFlows for
 * the UI. A Player.Listener pushes playing, buffering, duration, end and error changes, while a
 * 500 ms polling loop started in init refreshes position and duration. prepare must run to set the
 * content id and stream, and saveProgress does nothing until a non-blank id and a positive
 * duration exist. Controls hide five seconds after being shown, but only while playing. onCleared
 * saves progress, cancels both jobs and releases the player.
 */
package com.belbenix.playchannels.ui.player

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

import com.belbenix.playchannels.data.library.ContinueWatchingRepository
import com.belbenix.playchannels.data.playback.PlaybackPositionRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PlayerViewModel(
    application: Application,
    private val positionRepository: PlaybackPositionRepository,
    private val continueWatchingRepository: ContinueWatchingRepository,
) : AndroidViewModel(application) {

    /**
     * Created with the view model and released in onCleared, so it lives as long as the view model
     * rather than the screen.
     */
    val player: ExoPlayer = buildPlayer(application)

    private val _title = MutableStateFlow("")
    val title: StateFlow<String> = _title

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying

    private val _positionMs = MutableStateFlow(0L)
    val positionMs: StateFlow<Long> = _positionMs

    private val _durationMs = MutableStateFlow(0L)
    val durationMs: StateFlow<Long> = _durationMs

    private val _isBuffering = MutableStateFlow(true)
    val isBuffering: StateFlow<Boolean> = _isBuffering

    private val _showControls = MutableStateFlow(true)
    val showControls: StateFlow<Boolean> = _showControls

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    /**
     * Stays blank until prepare runs, and saved positions are keyed by it.
     */
    private var contentId: String = ""
    private var progressJob: Job? = null
    private var hideControlsJob: Job? = null

    private val playerListener =
        object : Player.Listener {
            // Pausing or stopping cancels any pending hide and forces the controls visible, so
            // they never vanish while paused.
            override fun onIsPlayingChanged(playing: Boolean) {
                _isPlaying.value = playing
                if (playing) {
                    scheduleHideControls()
                } else {
                    hideControlsJob?.cancel()
                    _showControls.value = true
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Every state other than buffering, including idle and ended, clears the buffering
                // flag.
                _isBuffering.value = playbackState == Player.STATE_BUFFERING
                if (playbackState == Player.STATE_READY) {
                    // The player reports a negative duration when it is unknown, so the value is
                    // clamped to 0.
                    _durationMs.value = player.duration.coerceAtLeast(0L)
                }
                if (playbackState == Player.STATE_ENDED) {
                    // Reaching the end clears the stored position for this content and resets the
                    // displayed position to 0.
                    positionRepository.clearPosition(contentId)
                    _positionMs.value = 0L
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                // localizedMessage may be null, and a fixed message is used instead.
                _errorMessage.value = error.localizedMessage ?: "Erro ao reproduzir o vídeo"
            }
        }

    init {
        // The listener is attached before any media is set, and polling runs from creation,
        // reporting 0 until prepare.
        player.addListener(playerListener)
        startProgressUpdates()
    }

    fun prepare(streamUrl: String, contentId: String, title: String) {
        this.contentId = contentId
        _title.value = title
        _errorMessage.value = null
        // The resume position goes straight into setMediaItem, so playback starts there instead of
        // seeking after preparation.
        val savedPosition = positionRepository.getResumePositionMs(contentId)
        val mediaItem = MediaItem.fromUri(streamUrl)
        player.setMediaItem(mediaItem, savedPosition)
        player.prepare()
        // Playback begins once ready, and onIsPlayingChanged then schedules the hide.
        player.playWhenReady = true
        showControlsTemporarily()
    }

    fun togglePlayPause() {
        if (player.isPlaying) {
            player.pause()
            // Progress is saved on pause, so the paused point is persisted immediately.
            saveProgress()
        } else {
            // In the ended state, play alone does not restart, so the position is rewound to 0
            // first.
            if (player.playbackState == Player.STATE_ENDED) {
                player.seekTo(0L)
            }
            player.play()
        }
        showControlsTemporarily()
    }

    fun seekRelative(offsetMs: Long) {
        // Clamped to the known duration: at 58 000 ms with duration 60 000 and offset +10 000, the
        // target is 60 000.
        val target = (player.currentPosition + offsetMs).coerceIn(0L, player.duration.coerceAtLeast(0L))
        player.seekTo(target)
        // Updates the flow immediately instead of waiting up to 500 ms for the next poll.
        _positionMs.value = target
        showControlsTemporarily()
    }

    fun seekTo(positionMs: Long) {
        val max = player.duration.coerceAtLeast(0L)
        player.seekTo(positionMs.coerceIn(0L, max))
        // Reads back the player's position rather than echoing the requested value.
        _positionMs.value = player.currentPosition
        showControlsTemporarily()
    }

    fun showControlsTemporarily() {
        _showControls.value = true
        scheduleHideControls()
    }

    private fun scheduleHideControls() {
        // Cancelling restarts the 5 s countdown on every interaction, so only the latest one can
        // hide the controls.
        hideControlsJob?.cancel()
        hideControlsJob = viewModelScope.launch {
            delay(5000)
            // Checked after the delay, so the controls stay visible if playback stopped in the
            // meantime.
            if (player.isPlaying) {
                _showControls.value = false
            }
        }
    }

    fun saveProgress() {
        if (contentId.isBlank()) return
        val duration = player.duration
        // Unknown (negative) or zero durations skip saving, since a progress fraction needs a real
        // length.
        if (duration <= 0L) return
        positionRepository.savePosition(contentId, player.currentPosition, duration)
        continueWatchingRepository.updateProgress(contentId, player.currentPosition, duration)
    }

    /**
     * Writes position and duration every 500 ms; only positive durations overwrite, so a known
     * duration is not replaced while loading.
     */
    private fun startProgressUpdates() {
        progressJob?.cancel()
        progressJob = viewModelScope.launch {
            while (isActive) {
                _positionMs.value = player.currentPosition.coerceAtLeast(0L)
                val duration = player.duration
                if (duration > 0L) {
                    _durationMs.value = duration
                }
                delay(500)
            }
        }
    }

    override fun onCleared() {
        // Progress is saved before release because saveProgress reads the player's position and
        // duration.
        saveProgress()
        progressJob?.cancel()
        hideControlsJob?.cancel()
        player.removeListener(playerListener)
        player.release()
        super.onCleared()
    }

    companion object {
        /**
         * Sent as the User-Agent on HTTP requests made through the data source factory below.
         */
        private const val USER_AGENT =
            "Mozilla/5.0 (Linux; Android 10; PlayVods) AppleWebKit/537.36 Chrome/120.0.0.0 Safari/537.36"

        private fun buildPlayer(application: Application): ExoPlayer {
            val httpFactory =
                DefaultHttpDataSource.Factory()
                    .setUserAgent(USER_AGENT)
                    .setAllowCrossProtocolRedirects(true)
                    .setConnectTimeoutMs(15_000)
                    .setReadTimeoutMs(30_000)

            // Chooses the media source type per item and routes network loads through the HTTP
            // factory above.
            val mediaSourceFactory =
                DefaultMediaSourceFactory(application)
                    .setDataSourceFactory(httpFactory)

            return ExoPlayer.Builder(application)
                .setMediaSourceFactory(mediaSourceFactory)
                .build()
        }
    }
}
