/*
 * Renders the loading destination: it builds the home view model, passes it the session's
 * credentials and server URL through LoadingScreen, and moves to "home" once loading reports
 * ready. The API service comes from the holder, and the view model lives in the store of the
 * "main" entry.
 */
package com.belbenix.playchannels

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.belbenix.playchannels.data.cache.HomeCacheRepository
import com.belbenix.playchannels.data.network.XtreamServiceHolder
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.ui.home.HomeViewModel
import com.belbenix.playchannels.ui.splash.LoadingScreen

class LoadingRouteContent(
    private val session: ServerSession,
    private val homeCacheRepository: HomeCacheRepository,
    private val navController: NavHostController,
    private val serviceHolder: XtreamServiceHolder,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // HomeViewModel is scoped to the "main" back stack entry
        val mainEntry = remember {
            // Looked up once and then remembered; getBackStackEntry throws if "main" is not on the
            // back stack.
            navController.getBackStackEntry("main")
        }
        // Keyed on the base URL, so a server change gets a service from the holder again, while
        // other recompositions reuse the remembered one.
        val apiService = remember(session.serverBaseUrl) {
            serviceHolder.get()
        }
        val homeViewModel = viewModel<HomeViewModel>(
            viewModelStoreOwner = mainEntry,
            factory = HomeViewModelFactory(apiService, homeCacheRepository)
        )
        val onLoadingFinishedAction = remember(navController) {
            {
                navController.navigate("home") {
                    // Popping "loading" inclusively means Back from home cannot return to this
                    // screen.
                    popUpTo("loading") { inclusive = true }
                }
                Unit
            }
        }
        LoadingScreen(
            viewModel = homeViewModel,
            user = session.username,
            pass = session.password,
            serverUrl = session.serverBaseUrl,
            onReady = onLoadingFinishedAction
        )
    }
}
