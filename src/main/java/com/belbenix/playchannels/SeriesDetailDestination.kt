/*
 * Wires the series detail route into navigation: the destination object holds the session,
 * services, favorites repository and callbacks, and each composition reads the series id from the
 * back-stack entry, obtains both view models and hands everything to the screen. Going back pops
 * the nav stack, and playback is forwarded to the injected player callback.
 */
package com.belbenix.playchannels

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.library.FavoritesRepository
import com.belbenix.playchannels.data.library.PlaybackLaunch
import com.belbenix.playchannels.data.network.XtreamServiceHolder
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.ui.detail.SeriesDetailScreen
import com.belbenix.playchannels.ui.detail.SeriesDetailViewModel
import com.belbenix.playchannels.ui.reports.ReportsViewModel

/** Composes [SeriesDetailScreen] for the series detail destination. */
class SeriesDetailDestination(
    private val session: ServerSession,
    private val panelService: PanelService,
    private val favoritesRepository: FavoritesRepository,
    private val navController: NavHostController,
    private val openPlayer: (PlaybackLaunch) -> Unit,
    private val serviceHolder: XtreamServiceHolder,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A null arguments bundle falls back to 0, and Bundle.getInt also returns 0 when the key
        // is absent, so 0 covers both cases.
        val seriesId = entry.arguments?.getInt("seriesId") ?: 0
        // The service is re-fetched whenever the server base URL changes.
        val service = remember(session.serverBaseUrl) { serviceHolder.get() }
        // viewModel returns the instance already stored for the current owner, so the factory and
        // the service it captures only take effect on first creation.
        val vm: SeriesDetailViewModel = viewModel(
            factory = SeriesDetailViewModelFactory(service, session),
        )
        val reportsVm: ReportsViewModel = viewModel(
            factory = ReportsViewModelFactory(panelService, session),
        )
        // Credentials are read from the session on each composition rather than stored by this
        // destination.
        SeriesDetailScreen(
            viewModel = vm,
            reportsViewModel = reportsVm,
            favoritesRepository = favoritesRepository,
            seriesId = seriesId,
            user = session.username,
            pass = session.password,
            onBack = { navController.popBackStack() },
            onPlayVideo = { launch -> openPlayer(launch) },
        )
    }
}
