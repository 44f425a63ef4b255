/*
 * Builds the Compose content for the home and profile routes from a session, repositories, a
 * navigation controller and service sources held for the lifetime of the instance. Both routes get
 * HomeViewModel from the "main" back stack entry's store, so they share one instance, while the
 * other view models come from the default owner in composition. HomeContent keeps a local copy of
 * the expiration date and refreshes it on route changes and manual syncs. ProfileContent writes
 * refreshed expiration back into the session, which changes its key and rebuilds its state.
 */
package com.belbenix.playchannels

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.belbenix.playchannels.data.api.PanelService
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
import com.belbenix.playchannels.ui.profile.ProfileScreen
import com.belbenix.playchannels.ui.profile.ProfileViewModel
import kotlinx.coroutines.launch

/**
 * Holds no Compose state itself: every remembered value lives inside the composables below, so the
 * constructor arguments are the only state shared between the two routes.
 */
internal class MainRouteContent(
    private val session: ServerSession,
    private val homeCacheRepository: HomeCacheRepository,
    private val favoritesRepository: FavoritesRepository,
    private val continueWatchingRepository: ContinueWatchingRepository,
    private val navController: NavHostController,
    private val openPlayer: (PlaybackLaunch) -> Unit,
    private val serviceHolder: XtreamServiceHolder,
    private val panelService: PanelService,
) {

    /**
     * Creates four view models over one service, mirrors the session's expiration in local state,
     * and maps each HomeScreen callback to a navigation route, a reload, or the player launcher.
     */
    @Composable
    fun HomeContent(
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Obtener el backStackEntry de "main" para compartir el mismo ViewModel entre rutas
        val mainEntry = remember { navController.getBackStackEntry("main") }

        // El servicio se vuelve a obtener cuando cambia la dirección del servidor
        val service = remember(session.serverBaseUrl) {
            // Only a different serverBaseUrl triggers a new get(); other changes in the holder are
            // not seen while this composable stays composed.
            serviceHolder.get()
        }
        // Coroutines started here are cancelled when HomeContent leaves composition, which
        // includes a refreshExpDate call still running.
        val scope = rememberCoroutineScope()

        // The factory is used only when the store has no HomeViewModel yet, so a later service
        // instance does not reach an existing view model.
        val homeViewModel: HomeViewModel = viewModel(
            viewModelStoreOwner = mainEntry,
            factory = HomeViewModelFactory(service, homeCacheRepository)
        )
        // Without an explicit owner this uses the current route's owner, so this BrowseViewModel
        // is a separate instance from the one ProfileContent creates.
        val browseViewModel: BrowseViewModel = viewModel(
            factory = BrowseViewModelFactory(
                xtreamService = service,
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

        // Remembered without a key, so it is seeded from the session only once; later values
        // arrive only through expDateOnHomeRoute or refreshExpDate writing into this state.
        val expDate = remember { mutableStateOf(session.expDate) }

        // Collect syncing state from HomeViewModel
        val isSyncing by homeViewModel.isSyncing.collectAsState()

        // Get current route to detect when we return to home
        val currentBackStackEntry by navController.currentBackStackEntryAsState()
        // Null while there is no current entry; that value is passed on unchanged.
        val currentRoute = currentBackStackEntry?.destination?.route

        // Re-sync exp date whenever the current route changes
        LaunchedEffect(currentRoute) {
            // LaunchedEffect restarts only when currentRoute becomes a different value, so this
            // runs once per route change, not on every recomposition.
            expDateOnHomeRoute(currentRoute, session, expDate)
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
                    // Launched after forceReload and invalidate have already been called, so the
                    // expiration refresh does not block the click handler.
                    refreshExpDate(homeViewModel, session, expDate)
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

    /**
     * Builds the profile route's screen, wiring the session and shared services into the view
     * models that ProfileScreen's callbacks drive.
     */
    context(animatedScope: AnimatedContentScope)
    /**
     * Receives the animated scope as a context parameter rather than an ordinary argument.
     */
    @Composable
    fun ProfileContent(entry: NavBackStackEntry) {
        // Key the inner content on the session identity so that
        // remembered values are reset when the session changes.
        val sessionKey = "${session.username}|${session.accessCode}|${session.expDate}"
        // When sessionKey changes, for example from "u|a|e1" to "u|a|e2" after a new expiration,
        // every remembered value below is dropped and the coroutine scope is cancelled.
        key(sessionKey) {
        val mainEntry = remember { navController.getBackStackEntry("main") }
        val scope = rememberCoroutineScope()
        // Each remember slot calls get() separately, so the home and browse services can be
        // distinct objects even for the same URL.
        val homeService = remember(session.serverBaseUrl) { serviceHolder.get() }
        // Resolved from the "main" entry's store, so this is the same HomeViewModel that
        // HomeContent uses while "main" is on the back stack.
        val homeViewModel: HomeViewModel = viewModel(
            viewModelStoreOwner = mainEntry,
            factory = HomeViewModelFactory(
                xtreamService = homeService,
                homeCacheRepository = homeCacheRepository,
            ),
        )
        val browseService = remember(session.serverBaseUrl) { serviceHolder.get() }
        val browseViewModel: BrowseViewModel = viewModel(
            factory = BrowseViewModelFactory(
                xtreamService = browseService,
                favoritesRepository = favoritesRepository,
                continueWatchingRepository = continueWatchingRepository,
            ),
        )
        // Keyed on the session too: after a recharge or an account switch the profile loads anew
        // instead of keeping the old account's state.
        val profileViewModel: ProfileViewModel = viewModel(
            key = sessionKey,
            factory = ProfileViewModelFactory(
                serviceHolder = serviceHolder,
                panelService = panelService,
                session = session,
            ),
        )

        // Sync, renew, logout and report actions are all handled here; only sync touches view
        // model data.
        ProfileScreen(
            viewModel = profileViewModel,
            onSyncCatalogue = {
                profileViewModel.refreshAll {
                    // Serialize: forceReload first, then refresh account
                    // expiration.
                    homeViewModel.forceReloadSync(
                        user = session.username,
                        pass = session.password,
                        serverUrl = session.serverBaseUrl,
                    )
                    // Runs only after forceReloadSync returns, so browse data is cleared once the
                    // home reload has finished.
                    browseViewModel.invalidate()
                    // Expiration is fetched last so it reflects the account after the catalogue
                    // reload.
                    val newExpDate = homeViewModel.refreshAccountExpiration(
                        user = session.username,
                        pass = session.password,
                    )
                    // Null keeps the current expiration. Because expDate is part of sessionKey, a
                    // new value gives a different key the next time ProfileContent composes.
                    if (newExpDate != null) {
                        session.expDate = newExpDate
                    }
                }
            },
            onRenewSubscription = {
                navController.navigate("recharge")
            },
            onLogout = {
                session.clear()
                serviceHolder.invalidate()
                navController.navigate("autotest") {
                    // Removing "main" inclusively also clears the HomeViewModel stored in its
                    // entry, and back navigation cannot return to home or profile after logout.
                    popUpTo("main") { inclusive = true }
                }
            },
            onOpenMyReports = {
                navController.navigate("my-reports")
            },
        )
        }
    }
}
