/*
 * Builds the player destination from its back-stack entry. It reads the url, contentId and title
 * arguments and gets a PlayerViewModel through PlayerViewModelFactory, which is given the
 * application and both repositories. It then renders PlayerScreen with a callback that pops the
 * back stack.
 */
package com.belbenix.playchannels

import android.app.Application
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.belbenix.playchannels.data.library.ContinueWatchingRepository
import com.belbenix.playchannels.data.playback.PlaybackPositionRepository
import com.belbenix.playchannels.ui.player.PlayerScreen
import com.belbenix.playchannels.ui.player.PlayerViewModel

internal class PlayerRouteContent(
    private val context: Context,
    private val playbackRepository: PlaybackPositionRepository,
    private val continueWatchingRepository: ContinueWatchingRepository,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Missing arguments fall back to empty strings, so PlayerScreen always receives non-null
        // values.
        val url = backStackEntry.arguments?.getString("url") ?: ""
        val contentId = backStackEntry.arguments?.getString("contentId") ?: ""
        val videoTitle = backStackEntry.arguments?.getString("title") ?: ""
        val app = context.applicationContext as Application
        // viewModel() ties the instance to the current ViewModelStoreOwner, so the factory only
        // runs when that owner has no PlayerViewModel yet.
        val playerViewModel: PlayerViewModel =
            viewModel(
                factory =
                    PlayerViewModelFactory(
                        app,
                        playbackRepository,
                        continueWatchingRepository,
                    ),
            )
        val onBackFromPlayer: () -> Unit =
            remember(navController) { { navController.popBackStack() } }
        PlayerScreen(
            playerViewModel,
            url,
            contentId,
            videoTitle,
            onBackFromPlayer,
        )
    }
}
