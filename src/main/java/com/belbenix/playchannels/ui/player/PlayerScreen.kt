package com.belbenix.playchannels.ui.player

import android.app.Activity
import android.view.SurfaceView
import android.view.WindowManager

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.belbenix.playchannels.ui.theme.Black
import com.belbenix.playchannels.ui.theme.DarkGray
import com.belbenix.playchannels.ui.theme.GrayText
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * Full-screen player for one stream. The video is drawn on a SurfaceView handed to the view
 * model's ExoPlayer; the title, seek bar and buttons overlay it while the view model's
 * showControls is true. Any remote key brings the controls back, OK/Enter toggles playback while
 * they are hidden, and Back leaves through onBack.
 */
@Composable
fun PlayerScreen(
    viewModel: PlayerViewModel,
    url: String,
    contentId: String,
    title: String,
    onBack: () -> Unit,
) {
    val isPlaying by viewModel.isPlaying.collectAsState()
    val positionMs by viewModel.positionMs.collectAsState()
    val durationMs by viewModel.durationMs.collectAsState()
    val isBuffering by viewModel.isBuffering.collectAsState()
    val showControls by viewModel.showControls.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val playerTitle by viewModel.title.collectAsState()

    val rootFocus = remember { FocusRequester() }
    val playPauseFocus = remember { FocusRequester() }

    // The view model outlives recompositions and configuration changes, so the stream is only
    // prepared while its player does not already hold this URL; otherwise playback would restart.
    LaunchedEffect(url, contentId) {
        val currentUri = viewModel.player.currentMediaItem?.localConfiguration?.uri?.toString()
        if (currentUri != url) {
            viewModel.prepare(url, contentId, title)
        }
    }

    // Keeps the screen awake while the player is shown; PlayerScreenOnDispose saves the progress
    // and lets the screen sleep again when it leaves.
    val window = (LocalContext.current as? Activity)?.window
    DisposableEffect(viewModel, window) {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        PlayerScreenOnDispose(viewModel, window)
    }

    BackHandler(onBack = onBack)

    // Shown controls take focus on play/pause so OK acts on it at once; hidden controls hand focus
    // back to the root, which must hold it to keep receiving key events.
    LaunchedEffect(showControls) {
        if (showControls) playPauseFocus.requestFocus() else rootFocus.requestFocus()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Black)
            .onPreviewKeyEvent { event ->
                // Back leaves on release; passed on, Compose would spend it moving focus off the
                // focused button to this box, and only a second Back would leave.
                if (event.key == Key.Back) {
                    if (event.type == KeyEventType.KeyUp) onBack()
                    return@onPreviewKeyEvent true
                }
                if (event.type != KeyEventType.KeyDown) {
                    return@onPreviewKeyEvent false
                }
                val isOk = event.key == Key.DirectionCenter || event.key == Key.Enter ||
                    event.key == Key.NumPadEnter
                if (!showControls && isOk) {
                    viewModel.togglePlayPause()
                    true
                } else {
                    // The first key on hidden controls only reveals them; with controls shown the
                    // key goes on to the focused button.
                    val wasHidden = !showControls
                    viewModel.showControlsTemporarily()
                    wasHidden
                }
            }
            .focusRequester(rootFocus)
            .focusable(),
    ) {
        // The player draws into this surface; it is detached again when the view is released.
        AndroidView(
            factory = { context ->
                SurfaceView(context).also { viewModel.player.setVideoSurfaceView(it) }
            },
            onRelease = { viewModel.player.clearVideoSurfaceView(it) },
            modifier = Modifier.fillMaxSize(),
        )

        if (isBuffering && errorMessage == null) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Red)
        }

        errorMessage?.let { message ->
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .widthIn(max = 520.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(DarkGray.copy(alpha = 0.92f))
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "Não foi possível reproduzir o vídeo",
                    color = White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Text(text = message, color = GrayText, fontSize = 14.sp, textAlign = TextAlign.Center)
            }
        }

        if (showControls) {
            // Top bar: back button and title over a fade to black.
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Black.copy(alpha = 0.8f), Color.Transparent)))
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PlayerControlButton(onClick = onBack, content = playerScreenBackIcon)
                Spacer(Modifier.width(12.dp))
                Text(
                    text = playerTitle.ifBlank { title },
                    color = White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Bottom bar: progress, times and the playback buttons.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Black.copy(alpha = 0.85f))))
                    .padding(horizontal = 32.dp, vertical = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // An unknown duration (0) leaves the bar empty instead of dividing by zero.
                val progress = if (durationMs > 0L) {
                    (positionMs.toFloat() / durationMs).coerceIn(0f, 1f)
                } else {
                    0f
                }
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth().height(4.dp),
                    color = Red,
                    trackColor = White.copy(alpha = 0.3f),
                )
                Spacer(Modifier.height(6.dp))
                Row(modifier = Modifier.fillMaxWidth()) {
                    Text(text = formatPlayerTime(positionMs), color = White, fontSize = 13.sp)
                    Spacer(Modifier.weight(1f))
                    Text(text = formatPlayerTime(durationMs), color = GrayText, fontSize = 13.sp)
                }
                Spacer(Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PlayerControlButton(onClick = { viewModel.seekRelative(-10_000) }) {
                        PlayerControlIcon(Icons.Filled.Replay10, "Voltar 10 segundos")
                    }
                    PlayerControlButton(
                        onClick = { viewModel.togglePlayPause() },
                        modifier = Modifier.focusRequester(playPauseFocus),
                    ) {
                        PlayerControlIcon(
                            if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            if (isPlaying) "Pausar" else "Reproduzir",
                        )
                    }
                    PlayerControlButton(onClick = { viewModel.seekRelative(10_000) }) {
                        PlayerControlIcon(Icons.Filled.Forward10, "Avançar 10 segundos")
                    }
                }
            }
        }
    }
}

/**
 * Round icon button whose red fill marks D-pad focus.
 */
@Composable
private fun PlayerControlButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    IconButton(
        onClick = onClick,
        modifier = modifier
            .size(52.dp)
            .clip(CircleShape)
            .background(if (isFocused) Red else Color.Transparent),
        interactionSource = interactionSource,
        content = content,
    )
}

@Composable
private fun PlayerControlIcon(icon: ImageVector, contentDescription: String) {
    Icon(
        imageVector = icon,
        contentDescription = contentDescription,
        modifier = Modifier.size(32.dp),
        tint = White,
    )
}

/**
 * Formats milliseconds as mm:ss under an hour and h:mm:ss from an hour on, e.g. 65_000 gives
 * "01:05" and 3_725_000 gives "1:02:05".
 */
private fun formatPlayerTime(ms: Long): String {
    val totalSeconds = ms.coerceAtLeast(0L) / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = (totalSeconds % 60).toString().padStart(2, '0')
    return if (hours > 0) {
        "$hours:${minutes.toString().padStart(2, '0')}:$seconds"
    } else {
        "${minutes.toString().padStart(2, '0')}:$seconds"
    }
}
