/*
 * Cleanup for the player screen's DisposableEffect, which saves playback progress first and then
 * drops the keep-screen-on flag if a window exists.
 */
package com.belbenix.playchannels.ui.player

import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult

internal class PlayerScreenOnDispose(
    private val viewModel: PlayerViewModel,
    private val window: Window?,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.saveProgress()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
