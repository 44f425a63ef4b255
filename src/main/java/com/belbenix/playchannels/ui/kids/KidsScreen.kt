/*
 * Builds the kids landing screen from four view-model flows (featured items, shortcuts, sections
 * and a loading flag) and stacks a hero banner, a row of round shortcuts and titled category rows
 * in one vertical scroll. Loading starts from the credentials, and every click is routed to the
 * caller's play, movie or series callbacks. Featured items count as movies when they carry a
 * container extension and as series otherwise. Shortcuts open either their own content id or the
 * first item of a section that the view model already holds, so category-only shortcuts do nothing
 * until sections have loaded.
 */
package com.belbenix.playchannels.ui.kids

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.belbenix.playchannels.data.library.PlaybackLaunch
import com.belbenix.playchannels.data.model.FeaturedItem
import com.belbenix.playchannels.data.model.KidsShortcutItem
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.data.playback.PlaybackPositionRepository
import com.belbenix.playchannels.data.util.StreamUrlBuilder
import com.belbenix.playchannels.ui.home.FeaturedHeroSection
import com.belbenix.playchannels.ui.home.MediaRow
import com.belbenix.playchannels.ui.theme.DarkGray
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * Diameter of each circular shortcut image; the column and its label are 12dp wider, so 88dp of
 * art gets a 100dp-wide caption.
 */
private val KidsShortcutSize = 88.dp

@Composable
fun KidsScreen(
    viewModel: KidsViewModel,
    user: String,
    pass: String,
    serverBaseUrl: String,
    onPlayVideo: (PlaybackLaunch) -> Unit,
    onMovieClick: (MediaItem) -> Unit,
    onSeriesClick: (MediaItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each collected flow recomposes the screen whenever the view model emits a new value.
    val featured by viewModel.featured.collectAsState()
    val shortcuts by viewModel.shortcuts.collectAsState()
    val sections by viewModel.sections.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    // Keyed on user and pass, so loading reruns only when a credential changes, not on every
    // recomposition; a changed serverBaseUrl alone does not trigger a reload.
    LaunchedEffect(user, pass) { viewModel.loadKids(user, pass) }

    Column(modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        FeaturedHeroSection(
            items = featured,
            isLoading = isLoading,
            onPlayClick = { item ->
                if (item.containerExtension != null) {
                    // The URL is built from the same credentials and base URL the caller passed
                    // in, so playback uses the account that loaded the screen.
                    val url = StreamUrlBuilder.movieUrl(
                        user, pass, item.id, item.containerExtension, serverBaseUrl,
                    )
                    onPlayVideo(
                        PlaybackLaunch(
                            url = url,
                            contentId = PlaybackPositionRepository.movieContentId(item.id),
                            title = item.title,
                            mediaId = item.id,
                            posterUrl = item.bannerUrl,
                            categoryId = item.categoryId,
                            isSeries = false,
                        ),
                    )
                } else {
                    // A series has no single stream to play, so the play button opens its series
                    // screen instead.
                    onSeriesClick(featuredToMediaItem(item, isSeries = true))
                }
            },
            onItemClick = { item ->
                if (item.containerExtension != null) {
                    // Card taps open detail screens rather than playing, using the same
                    // movie-or-series test as the play button.
                    onMovieClick(featuredToMediaItem(item, isSeries = false))
                } else {
                    onSeriesClick(featuredToMediaItem(item, isSeries = true))
                }
            },
        )

        // The whole row, padding included, is left out when there are no shortcuts, so no empty
        // band appears.
        if (shortcuts.isNotEmpty()) {
            KidsShortcutsRow(shortcuts) { shortcut ->
                handleShortcutClick(shortcut, viewModel, onMovieClick, onSeriesClick)
            }
        }

        // The spinner shows only on a first load; during a reload the old sections stay visible,
        // and a finished load with no sections shows nothing here.
        if (isLoading && sections.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxWidth().height(240.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Red)
            }
        } else {
            // Each section gets a title, a row and a 20dp gap, including after the last one.
            sections.forEach { section ->
                KidsSectionTitle(section.title)
                MediaRow(
                    items = section.items,
                    onItemClick = { item ->
                        if (item.isSeries) onSeriesClick(item) else onMovieClick(item)
                    },
                )
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }
}

/**
 * Only the id, title, category and series flag carry over, with the banner used as the poster
 * image.
 */
private fun featuredToMediaItem(item: FeaturedItem, isSeries: Boolean) = MediaItem(
    id = item.id,
    name = item.title,
    posterUrl = item.bannerUrl,
    categoryId = item.categoryId,
    isSeries = isSeries,
)

private fun handleShortcutClick(
    shortcut: KidsShortcutItem,
    viewModel: KidsViewModel,
    onMovieClick: (MediaItem) -> Unit,
    onSeriesClick: (MediaItem) -> Unit,
) {
    // A direct content id takes priority; the return keeps the category fallback from also firing
    // and opening a second screen.
    shortcut.contentId?.let { contentId ->
        val item = MediaItem(
            id = contentId,
            name = shortcut.label,
            posterUrl = shortcut.coverUrl,
            categoryId = shortcut.categoryId,
            isSeries = shortcut.isSeries,
        )
        if (shortcut.isSeries) onSeriesClick(item) else onMovieClick(item)
        return
    }
    // Without a direct content id, open the first item of the shortcut's category.
    shortcut.categoryId?.let { categoryId ->
        viewModel.findSection(categoryId)?.items?.firstOrNull()?.let { item ->
            if (item.isSeries) onSeriesClick(item) else onMovieClick(item)
        }
    }
}

@Composable
private fun KidsShortcutsRow(
    shortcuts: List<KidsShortcutItem>,
    onShortcutClick: (KidsShortcutItem) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // Labels serve as list keys, so they must be unique within the list, because LazyRow
        // requires distinct keys.
        items(shortcuts, key = { it.label }) { shortcut ->
            KidsShortcutItemView(shortcut) { onShortcutClick(shortcut) }
        }
    }
}

@Composable
private fun KidsShortcutItemView(shortcut: KidsShortcutItem, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .width(KidsShortcutSize + 12.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The dark background shows inside the circle while the cover loads or when it is missing,
        // and Crop fills the circle without letterboxing.
        AsyncImage(
            model = shortcut.coverUrl,
            contentDescription = shortcut.label,
            modifier = Modifier
                .size(KidsShortcutSize)
                .clip(CircleShape)
                .background(DarkGray),
            contentScale = ContentScale.Crop,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Long labels wrap to two lines and then end in an ellipsis, keeping every shortcut the
        // same height.
        Text(
            text = shortcut.label,
            modifier = Modifier.width(KidsShortcutSize + 12.dp),
            color = White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

@Composable
private fun KidsSectionTitle(title: String) {
    // The 24dp horizontal padding lines titles up with the shortcut row's content inset.
    Text(
        text = title,
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
        color = White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}
