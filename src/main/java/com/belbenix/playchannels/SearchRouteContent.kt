/*
 * Renders the search destination: it builds a search view model over the holder's API service,
 * passes it the session credentials, and turns back, movie and series clicks into navigation
 * calls. Every action is a remembered lambda, so the screen gets the same callbacks until the
 * controller changes.
 */
package com.belbenix.playchannels

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.data.network.XtreamServiceHolder
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.ui.search.SearchScreen
import com.belbenix.playchannels.ui.search.SearchViewModel

class SearchRouteContent(
    private val session: ServerSession,
    private val navController: NavHostController,
    private val serviceHolder: XtreamServiceHolder,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A new service is taken from the holder only when the session's base URL changes;
        // otherwise the remembered one is reused.
        val apiService = remember(session.serverBaseUrl) {
            serviceHolder.get()
        }
        // Unlike HomeViewModel, this uses the composition's current owner rather than the "main"
        // entry.
        val searchViewModel = viewModel<SearchViewModel>(
            factory = SearchViewModelFactory(apiService)
        )
        // The explicit Unit gives the lambda a Unit result, so the Boolean that popBackStack
        // returns is dropped.
        val popBackAction = remember(navController) {
            {
                navController.popBackStack()
                Unit
            }
        }
        // Movie routes carry the id and the category; a null categoryId leaves an empty last
        // segment, e.g. id 42 with no category gives "movie/42/".
        val openMovieAction = remember(navController) {
            { item: MediaItem ->
                navController.navigate("movie/${item.id}/${item.categoryId ?: ""}")
            }
        }
        // Series routes carry only the id, e.g. id 7 gives "series/7".
        val openSeriesAction = remember(navController) {
            { item: MediaItem ->
                navController.navigate("series/${item.id}")
            }
        }
        SearchScreen(
            viewModel = searchViewModel,
            user = session.username,
            pass = session.password,
            onBack = popBackAction,
            onMovieClick = openMovieAction,
            onSeriesClick = openSeriesAction
        )
    }
}
