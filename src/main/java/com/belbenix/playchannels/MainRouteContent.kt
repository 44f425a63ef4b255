package com.belbenix.playchannels

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.belbenix.playchannels.data.cache.HomeCacheRepository
import com.belbenix.playchannels.data.library.ContinueWatchingRepository
import com.belbenix.playchannels.data.library.FavoritesRepository
import com.belbenix.playchannels.data.library.PlaybackLaunch
import com.belbenix.playchannels.data.network.XtreamServiceHolder
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.ui.anime.AnimeViewModel
import com.belbenix.playchannels.ui.browse.BrowseViewModel
import com.belbenix.playchannels.ui.home.HomeScreen
import com.belbenix.playchannels.ui.home.HomeViewModel
import com.belbenix.playchannels.ui.kids.KidsViewModel
import kotlinx.coroutines.launch

/**
 * Holds the session, repositories and navigation callbacks that the "main" route passes into
 * HomeScreen and its ViewModels.
 */
internal class MainRouteContent(
    private val session: ServerSession,
    private val homeCacheRepository: HomeCacheRepository,
    private val favoritesRepository: FavoritesRepository,
    private val continueWatchingRepository: ContinueWatchingRepository,
    private val navController: NavHostController,
    private val openPlayer: (PlaybackLaunch) -> Unit,
    private val serviceHolder: XtreamServiceHolder
) {

    @Composable
    fun invoke(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Obtener el backStackEntry de "main" para compartir el mismo ViewModel entre rutas
        val mainEntry = remember { navController.getBackStackEntry("main") }

        // El servicio se vuelve a obtener cuando cambia la dirección del servidor
        val service = remember(session.serverBaseUrl) {
            // The ViewModel factories below use the new service only when their store has no
            // instance yet. Existing ViewModels keep the service they were built with.
            serviceHolder.get()
        }
        val scope = rememberCoroutineScope()

        // Scoped to the "main" entry so every route shares it. The other ViewModels use the
        // current entry's owner.
        val homeViewModel: HomeViewModel = viewModel(
            viewModelStoreOwner = mainEntry,
            factory = HomeViewModelFactory(service, homeCacheRepository)
        )
        val browseViewModel: BrowseViewModel = viewModel(
            factory = BrowseViewModelFactory(
                service = service,
                favoritesRepository = favoritesRepository,
                continueWatchingRepository = continueWatchingRepository
            )
        )
        val animeViewModel: AnimeViewModel = viewModel(
            factory = AnimeViewModelFactory(service)
        )
        val kidsViewModel: KidsViewModel = viewModel(
            factory = KidsViewModelFactory(service)
        )

        // Not keyed. It changes only through the sync helpers below.
        val expDate = remember { mutableStateOf(session.expDate) }

        // Collect syncing state from HomeViewModel
        val isSyncing by homeViewModel.isSyncing().collectAsState()

        // Get current route to detect when we return to home
        val currentBackStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = currentBackStackEntry?.destination?.route

        // Re-sync exp date whenever the current route changes
        LaunchedEffect(currentRoute) {
            // A route change cancels the previous run and starts a new one.
            syncSessionExpDate(currentRoute, session, expDate)
        }

        HomeScreen(
            viewModel = homeViewModel,
            browseViewModel = browseViewModel,
            animeViewModel = animeViewModel,
            kidsViewModel = kidsViewModel,
            username = session.username,
            password = session.password,
            serverUrl = session.serverBaseUrl,
            expDate = expDate.value,
            isSyncing = isSyncing,
            onSearchClick = {
                navController.navigate("search")
            },
            onProfileClick = {
                navController.navigate("profile")
            },
            onSyncClick = {
                homeViewModel.forceReload(
                    session.username,
                    session.password,
                    session.serverBaseUrl
                )
                browseViewModel.invalidate()
                scope.launch {
                    // Runs in the composition scope, so it is cancelled if this content leaves
                    // composition.
                    refreshSessionExpDate(homeViewModel, session, expDate)
                }
            },
            onOpenPlayer = { launch -> openPlayer(launch) },
            onMovieClick = { movie ->
                navController.navigate("movie/${movie.id}/${movie.categoryId ?: ""}")
            },
            onSeriesClick = { series ->
                navController.navigate("series/${series.id}")
            },
            onBrowseClick = { _, _ -> }
        )
    }
}
