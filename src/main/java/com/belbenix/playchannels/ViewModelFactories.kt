/*
 * Each factory here builds one view model type by passing its constructor arguments to a shared
 * base. SingleViewModelFactory keeps the target class and a build lambda, and each subclass
 * supplies a lambda that captures its own parameters and calls that view model's constructor.
 * ViewModelProvider calls create with the requested class, and the base either runs the lambda or
 * rejects the request.
 */
package com.belbenix.playchannels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.api.XtreamService
import com.belbenix.playchannels.data.cache.HomeCacheRepository
import com.belbenix.playchannels.data.library.ContinueWatchingRepository
import com.belbenix.playchannels.data.library.FavoritesRepository
import com.belbenix.playchannels.data.network.XtreamServiceHolder
import com.belbenix.playchannels.data.playback.PlaybackPositionRepository
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.ui.anime.AnimeViewModel
import com.belbenix.playchannels.ui.browse.BrowseViewModel
import com.belbenix.playchannels.ui.detail.MovieDetailViewModel
import com.belbenix.playchannels.ui.detail.SeriesDetailViewModel
import com.belbenix.playchannels.ui.home.HomeViewModel
import com.belbenix.playchannels.ui.kids.KidsViewModel
import com.belbenix.playchannels.ui.login.LoginViewModel
import com.belbenix.playchannels.ui.player.PlayerViewModel
import com.belbenix.playchannels.ui.profile.ProfileViewModel
import com.belbenix.playchannels.ui.reports.ReportsViewModel
import com.belbenix.playchannels.ui.search.SearchViewModel

/**
 * Builds only [viewModelClass] or a supertype of it, as AutotestViewModelFactory does; any other
 * class throws IllegalArgumentException. The view model is built only when its store has none.
 */
internal open class SingleViewModelFactory<V : ViewModel>(
    private val viewModelClass: Class<V>,
    private val build: () -> V,
) : ViewModelProvider.Factory {
    /**
     * The test runs from the requested class: for LoginViewModelFactory, asking for LoginViewModel
     * or ViewModel passes, since both are assignable from LoginViewModel, while asking for
     * ReportsViewModel fails and throws.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(viewModelClass)) {
            // Erasure means the cast is not checked at run time; the assignability test above is
            // what makes it hold.
            @Suppress("UNCHECKED_CAST")
            return build() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

/**
 * Each build call makes a new HomeViewModel over the same service and cache repository captured
 * here.
 */
internal class HomeViewModelFactory(
    xtreamService: XtreamService,
    homeCacheRepository: HomeCacheRepository,
) : SingleViewModelFactory<HomeViewModel>(
    HomeViewModel::class.java,
    { HomeViewModel(xtreamService, homeCacheRepository) },
)

internal class BrowseViewModelFactory(
    xtreamService: XtreamService,
    favoritesRepository: FavoritesRepository,
    continueWatchingRepository: ContinueWatchingRepository,
) : SingleViewModelFactory<BrowseViewModel>(
    BrowseViewModel::class.java,
    { BrowseViewModel(xtreamService, favoritesRepository, continueWatchingRepository) },
)

internal class AnimeViewModelFactory(xtreamService: XtreamService) :
    SingleViewModelFactory<AnimeViewModel>(AnimeViewModel::class.java, { AnimeViewModel(xtreamService) })

internal class KidsViewModelFactory(xtreamService: XtreamService) :
    SingleViewModelFactory<KidsViewModel>(KidsViewModel::class.java, { KidsViewModel(xtreamService) })

internal class SearchViewModelFactory(xtreamService: XtreamService) :
    SingleViewModelFactory<SearchViewModel>(SearchViewModel::class.java, { SearchViewModel(xtreamService) })

/**
 * The movie and series detail factories differ only in the class they build; both pass the same
 * service and session pair.
 */
internal class MovieDetailViewModelFactory(xtreamService: XtreamService, session: ServerSession) :
    SingleViewModelFactory<MovieDetailViewModel>(
        MovieDetailViewModel::class.java,
        { MovieDetailViewModel(xtreamService, session) },
    )

internal class SeriesDetailViewModelFactory(xtreamService: XtreamService, session: ServerSession) :
    SingleViewModelFactory<SeriesDetailViewModel>(
        SeriesDetailViewModel::class.java,
        { SeriesDetailViewModel(xtreamService, session) },
    )

internal class ReportsViewModelFactory(panelService: PanelService, session: ServerSession) :
    SingleViewModelFactory<ReportsViewModel>(ReportsViewModel::class.java, { ReportsViewModel(panelService, session) })

/**
 * Both the login route and the recharge route use this factory, each for its own back-stack entry.
 */
internal class LoginViewModelFactory(panelService: PanelService, session: ServerSession) :
    SingleViewModelFactory<LoginViewModel>(LoginViewModel::class.java, { LoginViewModel(panelService, session) })

/**
 * Unlike the catalogue factories, this one receives the service holder rather than a resolved
 * service and passes it straight to ProfileViewModel.
 */
internal class ProfileViewModelFactory(
    serviceHolder: XtreamServiceHolder,
    panelService: PanelService,
    session: ServerSession,
) : SingleViewModelFactory<ProfileViewModel>(
    ProfileViewModel::class.java,
    { ProfileViewModel(serviceHolder, panelService, session) },
)

/**
 * The only factory that takes an Application, which PlayerRouteContent gets from its context.
 */
internal class PlayerViewModelFactory(
    application: Application,
    playbackRepository: PlaybackPositionRepository,
    continueWatchingRepository: ContinueWatchingRepository,
) : SingleViewModelFactory<PlayerViewModel>(
    PlayerViewModel::class.java,
    { PlayerViewModel(application, playbackRepository, continueWatchingRepository) },
)
