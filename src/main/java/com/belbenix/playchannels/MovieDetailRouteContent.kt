/*
 * Renders the movie detail destination. It reads the movie and category ids from the back stack
 * entry and builds the detail and reports view models from the held session and services. It then
 * passes them to MovieDetailScreen along with the session credentials and callbacks to go back,
 * start playback or open a similar movie.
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
import com.belbenix.playchannels.ui.detail.MovieDetailScreen
import com.belbenix.playchannels.ui.detail.MovieDetailViewModel
import com.belbenix.playchannels.ui.reports.ReportsViewModel

internal class MovieDetailRouteContent(
    private val session: ServerSession,
    private val panelService: PanelService,
    private val favoritesRepository: FavoritesRepository,
    private val navController: NavHostController,
    private val openPlayer: (PlaybackLaunch) -> Unit,
    private val serviceHolder: XtreamServiceHolder,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing movieId argument falls back to 0 rather than failing.
        val mid = backStackEntry.arguments?.getInt("movieId") ?: 0
        val catArg = backStackEntry.arguments?.getString("categoryId") ?: ""
        // A blank category argument becomes null, so "" and "  " both mean no category.
        val catId = catArg.takeIf { it.isNotBlank() }
        // Fetch the service again only when the server address changes
        val service = remember(session.serverBaseUrl) { serviceHolder.get() }
        // The factory is used only when this back stack entry has no MovieDetailViewModel yet;
        // later recompositions reuse the existing one.
        val vm = viewModel<MovieDetailViewModel>(
            factory = MovieDetailViewModelFactory(service, session),
        )
        val reportsVm = viewModel<ReportsViewModel>(
            factory = ReportsViewModelFactory(panelService, session),
        )
        MovieDetailScreen(
            vm,
            reportsVm,
            favoritesRepository,
            mid,
            catId,
            session.username,
            session.password,
            { navController.popBackStack() },
            openPlayer,
            { similar ->
                navController.navigate("movie/${similar.id}/${similar.categoryId ?: ""}") {
                    // The popUpTo route is rebuilt in the same shape as the navigate route; for
                    // movie 42 with no category it is "movie/42/".
                    popUpTo("movie/$mid/${catId.orEmpty()}")
                }
            },
        )
    }
}
