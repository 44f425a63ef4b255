/*
 * Builds the main screen from state. HomeScreen collects the home view model's flows, keeps the
 * tab, the category a provider shortcut chose and a sync counter in local state, and renders
 * HomeHeader above the content of the chosen tab. The movies, series, anime and kids tabs hand
 * over to their own screens with their view models and the account credentials, while
 * RecommendationsTab lays out the featured hero, the recent rows and the provider shortcuts.
 * Navigation leaves only through the callbacks; the screen itself changes just the tab, the
 * category and the counter. The private composables below share one pattern: a remembered
 * interaction source whose focus flag drives colors for D-pad use.
 */
package com.belbenix.playchannels.ui.home

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belbenix.playchannels.data.library.PlaybackLaunch
import com.belbenix.playchannels.data.model.FeaturedItem
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.data.model.StreamingProvider
import com.belbenix.playchannels.data.model.favoriteStreamingProviders
import com.belbenix.playchannels.data.playback.PlaybackPositionRepository
import com.belbenix.playchannels.data.util.StreamUrlBuilder
import com.belbenix.playchannels.data.util.SubscriptionFormatter
import com.belbenix.playchannels.ui.anime.AnimeScreen
import com.belbenix.playchannels.ui.anime.AnimeViewModel
import com.belbenix.playchannels.ui.browse.BrowseScreen
import com.belbenix.playchannels.ui.browse.BrowseType
import com.belbenix.playchannels.ui.browse.BrowseViewModel
import com.belbenix.playchannels.ui.common.AppLogo
import com.belbenix.playchannels.ui.kids.KidsScreen
import com.belbenix.playchannels.ui.kids.KidsViewModel
import com.belbenix.playchannels.ui.theme.Black
import com.belbenix.playchannels.ui.theme.ButtonGray
import com.belbenix.playchannels.ui.theme.DarkGray
import com.belbenix.playchannels.ui.theme.GrayText
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * The main screen: a header with the tabs and the account actions, and below it the content of
 * the selected [HomeTab].
 *
 * [onBrowseClick] is told which browse list and category a streaming-provider shortcut opened;
 * the screen itself switches the tab.
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    browseViewModel: BrowseViewModel,
    animeViewModel: AnimeViewModel,
    kidsViewModel: KidsViewModel,
    username: String,
    password: String,
    serverUrl: String,
    expDate: String?,
    isSyncing: Boolean,
    onSearchClick: () -> Unit,
    onProfileClick: () -> Unit,
    onSyncClick: () -> Unit,
    onOpenPlayer: (PlaybackLaunch) -> Unit,
    onMovieClick: (MediaItem) -> Unit,
    onSeriesClick: (MediaItem) -> Unit,
    onBrowseClick: (BrowseType, String?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each collectAsState subscribes for as long as the screen is composed and recomposes it on
    // every emission.
    val vodCategories by viewModel.vodCategories.collectAsState()
    val seriesCategories by viewModel.seriesCategories.collectAsState()
    val movies by viewModel.movies.collectAsState()
    val series by viewModel.series.collectAsState()
    val featured by viewModel.featured.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    // Saveable, so the tab and the provider's category survive a trip to a detail screen and back.
    var selectedTab by rememberSaveable { mutableStateOf(HomeTab.RECOMENDACOES) }
    // Category a provider shortcut opened in the browse tab; a tab picked by hand clears it.
    var browseCategoryId by rememberSaveable { mutableStateOf<String?>(null) }
    // Each sync drops the browse lists; a new count composes the browse tab anew, so it loads again.
    var syncCount by remember { mutableIntStateOf(0) }

    // The loading route normally prepared the home already, in which case this returns at once.
    LaunchedEffect(username, password, serverUrl) {
        // Keyed on the credentials and the server, so a change to any of them cancels the running
        // effect and prepares the home again for the new account.
        viewModel.prepareHome(username, password, serverUrl)
    }

    // Only providers that match a movie or series category are shown, so no shortcut is a dead
    // click. Recomputed when either category list changes.
    val providers = remember(vodCategories, seriesCategories) {
        // resolveProviderCategory is asked once per provider. Providers it returns null for are
        // dropped, and the rest keep the order of favoriteStreamingProviders, so Netflix stays
        // ahead of Disney+.
        favoriteStreamingProviders.mapNotNull { provider ->
            viewModel.resolveProviderCategory(provider)?.let { provider to it }
        }
    }

    // Routes an item by its isSeries flag, so every list on the screen can share one click
    // handler.
    val openItem: (MediaItem) -> Unit = { item ->
        if (item.isSeries) onSeriesClick(item) else onMovieClick(item)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Black),
    ) {
        // Picking a tab clears browseCategoryId, so a Filmes or Séries tab chosen by hand opens
        // without a provider's category. Each sync press also raises the counter that the browse
        // tabs are keyed on.
        HomeHeader(
            selectedTab = selectedTab,
            username = username,
            remainingLabel = SubscriptionFormatter.remainingDaysLabel(expDate),
            isSyncing = isSyncing,
            onTabClick = { tab ->
                selectedTab = tab
                browseCategoryId = null
            },
            onSyncClick = {
                onSyncClick()
                syncCount++
            },
            onSearchClick = onSearchClick,
            onProfileClick = onProfileClick,
        )

        // weight(1f) gives the tab content all the height left below the header.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            when (selectedTab) {
                // Example of a provider click: a category whose movie id is blank and whose series
                // id is "12" moves to the Séries tab with category "12"; any non-blank movie id
                // sends it to Filmes with that id instead.
                HomeTab.RECOMENDACOES -> RecommendationsTab(
                    featured = featured,
                    movies = movies,
                    series = series,
                    providers = providers,
                    isLoading = isLoading,
                    onPlayFeatured = { item ->
                        onOpenPlayer(featuredPlaybackLaunch(item, username, password, serverUrl))
                    },
                    // Home's featured items are always movies, so info opens the movie detail.
                    onFeaturedInfo = { item ->
                        onMovieClick(
                            MediaItem(item.id, item.title, item.bannerUrl, item.categoryId, false)
                        )
                    },
                    onItemClick = openItem,
                    onProviderClick = { category ->
                        // The movie category wins; the series tab opens only when no movie
                        // category matched.
                        val vodId = category.vodCategoryId?.takeIf { it.isNotBlank() }
                        val type = if (vodId != null) BrowseType.MOVIES else BrowseType.SERIES
                        val categoryId = vodId ?: category.seriesCategoryId
                        selectedTab = if (vodId != null) HomeTab.FILMES else HomeTab.SERIES
                        browseCategoryId = categoryId
                        onBrowseClick(type, categoryId)
                    },
                )
                // key(syncCount) throws away the browse screen's remembered state after each sync
                // press and composes it fresh. FILMES and SERIES share this one BrowseScreen call
                // and one view model, told apart only by browseType.
                HomeTab.FILMES, HomeTab.SERIES -> key(syncCount) {
                    BrowseScreen(
                        viewModel = browseViewModel,
                        user = username,
                        pass = password,
                        browseType = if (selectedTab == HomeTab.FILMES) BrowseType.MOVIES else BrowseType.SERIES,
                        initialCategoryId = browseCategoryId,
                        onItemClick = openItem,
                    )
                }
                // Anime items open only through the series detail, since this screen gets no movie
                // callback.
                HomeTab.ANIMES -> AnimeScreen(
                    viewModel = animeViewModel,
                    user = username,
                    pass = password,
                    onSeriesClick = onSeriesClick,
                )
                // The kids screen also gets the server URL and onOpenPlayer, so it can start
                // playback itself, not just open details.
                HomeTab.CRIANCAS -> KidsScreen(
                    viewModel = kidsViewModel,
                    user = username,
                    pass = password,
                    serverBaseUrl = serverUrl,
                    onPlayVideo = onOpenPlayer,
                    onMovieClick = onMovieClick,
                    onSeriesClick = onSeriesClick,
                )
            }
        }
    }
}

/**
 * A missing container extension falls back to "mp4", the common VOD container.
 */
private fun featuredPlaybackLaunch(
    item: FeaturedItem,
    username: String,
    password: String,
    serverUrl: String,
): PlaybackLaunch = PlaybackLaunch(
    url = StreamUrlBuilder.movieUrl(
        username, password, item.id, item.containerExtension ?: "mp4", serverUrl,
    ),
    contentId = PlaybackPositionRepository.movieContentId(item.id),
    title = item.title,
    mediaId = item.id,
    posterUrl = item.bannerUrl,
    categoryId = item.categoryId,
    isSeries = false,
)

/**
 * One row of logo, tab strip, account block, then the sync, search and profile buttons. It holds
 * no state and reports every action through its callbacks.
 */
@Composable
private fun HomeHeader(
    selectedTab: HomeTab,
    username: String,
    remainingLabel: String,
    isSyncing: Boolean,
    onTabClick: (HomeTab) -> Unit,
    onSyncClick: () -> Unit,
    onSearchClick: () -> Unit,
    onProfileClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppLogo(height = 36.dp)
        // The tabs take the width left over, so the account block stays at the right edge.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // HomeTab.entries lists the tabs in declaration order, so that order is the on-screen
            // order.
            HomeTab.entries.forEach { tab ->
                HomeTabItem(
                    label = tab.label,
                    selected = tab == selectedTab,
                    onClick = { onTabClick(tab) },
                )
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(
                text = username,
                color = White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // An unparsable expiry date gives an empty label, which is left out.
            if (remainingLabel.isNotEmpty()) {
                Text(text = remainingLabel, color = GrayText, fontSize = 12.sp, maxLines = 1)
            }
        }
        SyncButton(isSyncing = isSyncing, onClick = onSyncClick)
        HeaderIconButton(Icons.Filled.Search, contentDescription = "Buscar", onSearchClick)
        HeaderIconButton(Icons.Filled.Person, contentDescription = "Perfil", onProfileClick)
    }
}

@Composable
private fun HomeTabItem(label: String, selected: Boolean, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()

    // Focus fills the pill red; the selected tab is marked by white bold text and a red underline.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused) Red else Color.Transparent)
            // Exposes the selection, so a test or a screen reader can tell the current tab.
            .semantics { this.selected = selected }
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick,
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label is white on the red focus fill and for the current tab, gray otherwise.
        // softWrap false keeps each label on one line even when the strip is narrow.
        Text(
            text = label,
            color = if (focused || selected) White else GrayText,
            fontSize = 15.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            softWrap = false,
        )
        Spacer(Modifier.height(4.dp))
        // While the current tab is focused its underline is hidden, so the red bar never sits on
        // the red focus fill.
        Box(
            modifier = Modifier
                .width(24.dp)
                .height(2.dp)
                .background(if (selected && !focused) Red else Color.Transparent),
        )
    }
}

@Composable
private fun SyncButton(isSyncing: Boolean, onClick: () -> Unit) {
    // The infinite transition exists only while syncing, so an idle header runs no animation.
    val rotation = if (isSyncing) {
        // Created inside the branch, so the transition starts when syncing begins and is dropped
        // when it ends; each sync's spin starts again at 0°.
        val transition = rememberInfiniteTransition(label = "sync")
        // One full turn every 1000 ms at constant speed, since linear easing adds no slowdown at
        // the ends.
        val angle by transition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(durationMillis = 1000, easing = LinearEasing)),
            label = "syncRotation",
        )
        angle
    } else {
        // Idle, the icon stays unrotated.
        0f
    }
    // The rotation travels as iconModifier, so only the icon turns and the round background stays
    // still.
    HeaderIconButton(
        icon = Icons.Filled.Sync,
        contentDescription = "Sincronizar",
        onClick = onClick,
        iconModifier = Modifier.rotate(rotation),
    )
}

/**
 * Round 44 dp button that is red while focused and gray otherwise; the icon's contentDescription
 * is its accessible label.
 */
@Composable
private fun HeaderIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    iconModifier: Modifier = Modifier,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()

    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(if (focused) Red else ButtonGray)
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The caller's modifier comes first and the size is appended, so every icon is 22 dp
        // whatever the caller passes.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            tint = White,
            modifier = iconModifier.size(22.dp),
        )
    }
}

/**
 * Stateless layout of the first tab; all data and actions arrive as arguments. The Column scrolls
 * vertically because the hero and the rows together can be taller than the screen.
 */
@Composable
private fun RecommendationsTab(
    featured: List<FeaturedItem>,
    movies: List<MediaItem>,
    series: List<MediaItem>,
    providers: List<Pair<StreamingProvider, ProviderCategory>>,
    isLoading: Boolean,
    onPlayFeatured: (FeaturedItem) -> Unit,
    onFeaturedInfo: (FeaturedItem) -> Unit,
    onItemClick: (MediaItem) -> Unit,
    onProviderClick: (ProviderCategory) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        // Always composed; the hero itself decides whether to show a spinner or take no space at
        // all.
        FeaturedHeroSection(
            items = featured,
            isLoading = isLoading,
            onPlayClick = onPlayFeatured,
            onItemClick = onFeaturedInfo,
        )
        // Each section, title included, is left out while its list is empty.
        if (movies.isNotEmpty()) {
            HomeSectionTitle("Filmes recentes")
            MediaRow(items = movies, onItemClick = onItemClick)
        }
        if (series.isNotEmpty()) {
            HomeSectionTitle("Séries recentes")
            MediaRow(items = series, onItemClick = onItemClick)
        }
        if (providers.isNotEmpty()) {
            HomeSectionTitle("Plataformas de streaming")
            LazyRow(
                contentPadding = PaddingValues(horizontal = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Cards are keyed by provider name, so each card keeps its own state, focus
                // included, when the list changes. The six names in favoriteStreamingProviders are
                // distinct, as LazyRow keys must be.
                items(providers, key = { it.first.name }) { (provider, category) ->
                    ProviderCard(provider = provider, onClick = { onProviderClick(category) })
                }
            }
        }
        // Bottom space, so the last row can scroll clear of the screen's edge.
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * Section heading with a short red bar at its left.
 */
@Composable
private fun HomeSectionTitle(title: String) {
    Row(
        modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 24.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .width(4.dp)
                .height(20.dp)
                .background(Red)
        )
        Spacer(Modifier.width(8.dp))
        Text(text = title, color = White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Focus shows as a 3 dp red border; padding applied after the border keeps the logo 16 dp clear of
 * the card's edge.
 */
@Composable
private fun ProviderCard(provider: StreamingProvider, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(12.dp)

    // The logo drawable carries the provider's name, so no label is drawn under it.
    Box(
        modifier = Modifier
            .width(160.dp)
            .height(90.dp)
            .clip(shape)
            .background(DarkGray)
            .border(width = 3.dp, color = if (focused) Red else Color.Transparent, shape = shape)
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick,
            )
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // ContentScale.Fit keeps the whole logo visible inside the card without cropping, whatever
        // its aspect ratio.
        Image(
            painter = painterResource(provider.logoRes),
            contentDescription = provider.name,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
    }
}
