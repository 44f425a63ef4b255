package com.belbenix.playchannels

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.cache.HomeCacheRepository
import com.belbenix.playchannels.data.library.ContinueWatchingRepository
import com.belbenix.playchannels.data.library.FavoritesRepository
import com.belbenix.playchannels.data.network.XtreamServiceHolder
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.ui.browse.BrowseViewModel
import com.belbenix.playchannels.ui.home.HomeViewModel
import com.belbenix.playchannels.ui.profile.ProfileScreen
import com.belbenix.playchannels.ui.profile.ProfileViewModel

/**
 * Builds the main route's screen, wiring the session and shared services into the view models that
 * ProfileScreen's callbacks drive.
 */
private class MainRouteContent(
    private val session: ServerSession,
    private val homeCacheRepository: HomeCacheRepository,
    private val favoritesRepository: FavoritesRepository,
    private val continueWatchingRepository: ContinueWatchingRepository,
    private val serviceHolder: XtreamServiceHolder,
    private val panelService: PanelService,
    private val navController: NavHostController,
) {
    context(animatedScope: AnimatedContentScope)
    @Composable
    fun Content(entry: NavBackStackEntry) {
        // Key the inner content on the session identity so that
        // remembered values are reset when the session changes.
        val sessionKey = "${session.username}|${session.accessCode}|${session.expDate}"
        key(sessionKey) {
        // Home state is scoped to the "main" back stack entry so it outlives this composable;
        // getBackStackEntry throws if "main" is not on the back stack.
        val mainEntry = remember { navController.getBackStackEntry("main") }
        val scope = rememberCoroutineScope()
        // Keyed on serverBaseUrl so a new service is taken from the holder when the server
        // changes.
        val homeService = remember(session.serverBaseUrl) { serviceHolder.get() }
        val homeViewModel: HomeViewModel = viewModel(
            viewModelStoreOwner = mainEntry,
            factory = HomeViewModelFactory(
                xtreamService = homeService,
                homeCacheRepository = homeCacheRepository,
            ),
        )
        val browseService = remember(session.serverBaseUrl) { serviceHolder.get() }
        // Uses the default view model owner, not mainEntry, so browse state is not shared through
        // "main" as home state is.
        val browseViewModel: BrowseViewModel = viewModel(
            factory = BrowseViewModelFactory(
                xtreamService = browseService,
                favoritesRepository = favoritesRepository,
                continueWatchingRepository = continueWatchingRepository,
            ),
        )
        val profileViewModel: ProfileViewModel = viewModel(
            factory = ProfileViewModelFactory(
                serviceHolder = serviceHolder,
                panelService = panelService,
                session = session,
            ),
        )

        ProfileScreen(
            viewModel = profileViewModel,
            onSyncCatalogue = {
                profileViewModel.refreshAll {
                    // Serialize: forceReload first, then refresh account
                    // expiration.
                    homeViewModel.forceReloadSync(
                        username = session.username,
                        password = session.password,
                        serverUrl = session.serverBaseUrl,
                    )
                    // Runs after the reload so browse data is dropped only once the new catalogue
                    // is in place.
                    browseViewModel.invalidate()
                    val newExpDate = homeViewModel.refreshAccountExpiration(
                        username = session.username,
                        password = session.password,
                    )
                    // Null keeps the current expiration. Because expDate is part of sessionKey, a
                    // new value gives a different key the next time Content composes.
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
                    // Removing "main" as well means back cannot return to the logged-out screen,
                    // and the home view model stored on it is cleared.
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
