/*
 * Builds the app's shared objects once in onCreate and runs the whole UI as one Compose navigation
 * graph. The activity wraps the session, repositories and services in AppServices. PlayVodsNavHost
 * remembers one Routes per NavHostController, and Routes hands those same objects to a route class
 * for each destination. The graph starts at splash, which leads to autotest or main; login also
 * leads to main, a nested graph that enters at loading. Detail screens that play something use the
 * shared openPlayer, which records a continue-watching entry before navigating to the player.
 */
package com.belbenix.playchannels

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.cache.HomeCacheRepository
import com.belbenix.playchannels.data.library.ContinueWatchingRepository
import com.belbenix.playchannels.data.library.FavoritesRepository
import com.belbenix.playchannels.data.library.PlaybackLaunch
import com.belbenix.playchannels.data.network.NetworkModule
import com.belbenix.playchannels.data.network.XtreamServiceHolder
import com.belbenix.playchannels.data.playback.PlaybackPositionRepository
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.ui.autotest.AutotestViewModel
import com.belbenix.playchannels.ui.autotest.AutotestViewModelFactory
import com.belbenix.playchannels.ui.common.SplashBackground
import com.belbenix.playchannels.ui.login.LoginScreen
import com.belbenix.playchannels.ui.login.LoginViewModel
import com.belbenix.playchannels.ui.player.PlayerRoutes
import com.belbenix.playchannels.ui.splash.ProcessingScreen
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * The app's one activity: it creates the session, the repositories and the services once and
 * hands them to the route classes of the navigation graph.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The session is built first because AppServices and XtreamServiceHolder both take this
        // same instance, so the holder and every route read one session object.
        val session = ServerSession(this)
        // Kept in a local so that ContinueWatchingRepository and the player route receive the same
        // PlaybackPositionRepository instance.
        val playbackPositionRepository = PlaybackPositionRepository(this)
        val services = AppServices(
            session = session,
            homeCacheRepository = HomeCacheRepository(this),
            favoritesRepository = FavoritesRepository(this),
            playbackPositionRepository = playbackPositionRepository,
            continueWatchingRepository = ContinueWatchingRepository(this, playbackPositionRepository),
            panelService = NetworkModule.providePanelService(this),
            serviceHolder = XtreamServiceHolder(this, session),
        )
        // The Compose content is the navigation graph; services is captured by the lambda and
        // passed down unchanged.
        setContent { PlayVodsNavHost(services) }
    }
}

/** What the activity creates once and the routes share. */
private class AppServices(
    val session: ServerSession,
    val homeCacheRepository: HomeCacheRepository,
    val favoritesRepository: FavoritesRepository,
    val playbackPositionRepository: PlaybackPositionRepository,
    val continueWatchingRepository: ContinueWatchingRepository,
    val panelService: PanelService,
    val serviceHolder: XtreamServiceHolder,
)

@Composable
private fun PlayVodsNavHost(services: AppServices) {
    /**
     * The context read here is captured by Routes, and the player route later uses it to reach the
     * application context.
     */
    val context = LocalContext.current
    val navController = rememberNavController()
    /**
     * Keyed on navController, so Routes and every route object in it are built once and reused
     * across recompositions; they are rebuilt only if a new controller is remembered.
     */
    val routes = remember(navController) { Routes(context, services, navController) }

    NavHost(navController = navController, startDestination = "splash") {
        composable("splash") { routes.splash(this, it) }
        // Unlike the other destinations, autotest is composed by a function in this file rather
        // than by a member of Routes.
        composable("autotest") { AutotestRoute(services, navController) }
        composable("login") {
            // The view model is scoped to the login back-stack entry, so the factory runs only
            // when that entry has none yet.
            val loginViewModel = viewModel<LoginViewModel>(
                factory = LoginViewModelFactory(services.panelService, services.session),
            )
            LoginScreen(loginViewModel) {
                navController.navigate("main") {
                    // Back from the catalogue must not return to the login form.
                    popUpTo("login") { inclusive = true }
                }
            }
        }
        // Navigating to "main" lands on loading, the start of this nested graph; the other routes
        // below are reached from there.
        navigation(startDestination = "loading", route = "main") {
            composable("loading") { routes.loading(this, it) }
            // Home and profile are two members of the same MainRouteContent object, so they share
            // its repositories, openPlayer and service holder.
            composable("home") { routes.main.HomeContent(this, it) }
            composable("profile") { routes.main.ProfileContent(it) }
            composable("search") { routes.search(this, it) }
            // The id is parsed as an Int, while categoryId stays a nullable string that
            // MovieDetailRouteContent turns from blank into null.
            composable(
                "movie/{movieId}/{categoryId}",
                arguments = listOf(
                    navArgument("movieId") { type = NavType.IntType },
                    navArgument("categoryId") {
                        type = NavType.StringType
                        nullable = true
                    },
                ),
            ) { routes.movieDetail(this, it) }
            composable(
                "series/{seriesId}",
                arguments = listOf(navArgument("seriesId") { type = NavType.IntType }),
            ) { routes.seriesDetail(this, it) }
            composable("recharge") { routes.recharge(this, it) }
            composable("my-reports") { routes.reports(this, it) }
            // All three player arguments are strings that default to empty, so an argument that is
            // not supplied reads as an empty string in PlayerRouteContent.
            composable(
                PlayerRoutes.ROUTE,
                arguments = listOf("url", "contentId", "title").map { name ->
                    navArgument(name) {
                        type = NavType.StringType
                        defaultValue = ""
                    }
                },
            ) { routes.player(this, it) }
        }
    }
}

/** The route classes of the graph, built once per NavHostController. */
private class Routes(
    context: Context,
    services: AppServices,
    navController: NavHostController,
) {
    /**
     * Registers the title in continue watching, then opens the player with its URL, content id
     * and title.
     */
    private val openPlayer: (PlaybackLaunch) -> Unit = { launch ->
        services.continueWatchingRepository.register(launch.toContinueEntry())
        navController.navigate(PlayerRoutes.buildRoute(launch.url, launch.contentId, launch.title))
    }

    /**
     * Each route object is built eagerly together with Routes, so all of them exist before any
     * destination is shown.
     */
    val splash = SplashRouteContent(services.session, navController)
    val loading = LoadingRouteContent(
        services.session,
        services.homeCacheRepository,
        navController,
        services.serviceHolder,
    )
    /**
     * openPlayer is declared above because Kotlin initializes properties in declaration order; a
     * property declared earlier would still see it unset.
     */
    val main = MainRouteContent(
        services.session,
        services.homeCacheRepository,
        services.favoritesRepository,
        services.continueWatchingRepository,
        navController,
        openPlayer,
        services.serviceHolder,
        services.panelService,
    )
    val search = SearchRouteContent(services.session, navController, services.serviceHolder)
    val movieDetail = MovieDetailRouteContent(
        services.session,
        services.panelService,
        services.favoritesRepository,
        navController,
        openPlayer,
        services.serviceHolder,
    )
    /**
     * Series detail takes the same six dependencies, in the same order, as movie detail, including
     * openPlayer.
     */
    val seriesDetail = SeriesDetailDestination(
        services.session,
        services.panelService,
        services.favoritesRepository,
        navController,
        openPlayer,
        services.serviceHolder,
    )
    /**
     * Recharge receives the service holder so that it can invalidate it when the screen reports
     * completion.
     */
    val recharge = RechargeRouteContent(
        services.panelService,
        services.session,
        services.serviceHolder,
        navController,
    )
    val reports = MyReportsRouteContent(services.panelService, services.session, navController)
    /**
     * The player is the only route given the Context, which it turns into the Application its view
     * model factory needs.
     */
    val player = PlayerRouteContent(
        context,
        services.playbackPositionRepository,
        services.continueWatchingRepository,
        navController,
    )
}

/**
 * The free trial: starts the autotest once and shows its progress; an error shows its message
 * with a button that retries.
 */
@Composable
private fun AutotestRoute(services: AppServices, navController: NavHostController) {
    val context = LocalContext.current
    // Scoped to the autotest back-stack entry; the factory is used only when that entry has no
    // AutotestViewModel yet.
    val model = viewModel<AutotestViewModel>(
        factory = AutotestViewModelFactory(services.panelService, services.session),
    )
    // Each new uiState value recomposes this function and can switch between the progress view and
    // the error view.
    val state by model.uiState.collectAsState()
    // Keyed on the view model, so the autotest starts once per view model instance and not on each
    // recomposition; later attempts come only from the retry button.
    LaunchedEffect(model) {
        launchAutotest(model, context, services.serviceHolder, navController)
    }
    val error = state.errorMessage
    // While there is no error message, only the processing screen with the current access code and
    // status is shown.
    if (error == null) {
        ProcessingScreen(accessCode = state.accessCode, statusMessage = state.statusMessage)
        return
    }
    SplashBackground {
        Column(
            modifier = Modifier.align(Alignment.Center).padding(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = "Não foi possível gerar o teste",
                color = White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(text = error, color = White.copy(alpha = 0.85f), fontSize = 15.sp, textAlign = TextAlign.Center)
            // Retry calls launchAutotest directly with retry = true, because the effect above
            // stays keyed on the same model and would not run again.
            Button(
                onClick = { launchAutotest(model, context, services.serviceHolder, navController, retry = true) },
                colors = ButtonDefaults.buttonColors(containerColor = Red),
            ) {
                Text("Tentar novamente", fontWeight = FontWeight.Bold)
            }
        }
    }
}
