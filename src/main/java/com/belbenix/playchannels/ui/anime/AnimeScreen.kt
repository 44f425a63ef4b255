/*
 * Builds an anime browsing screen as one vertically scrolling column with a featured hero, a row
 * of circular shortcut covers, and one titled media row for each category section. AnimeScreen
 * collects four state flows from AnimeViewModel and starts loading whenever the user and pass pair
 * changes. Every click ends in onSeriesClick with a MediaItem. Featured items and shortcuts with a
 * series id are converted directly. Shortcuts with only a category fall back to the first item of
 * that category's section.
 */
package com.belbenix.playchannels.ui.anime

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
import com.belbenix.playchannels.data.model.AnimeCategorySection
import com.belbenix.playchannels.data.model.AnimeShortcutItem
import com.belbenix.playchannels.data.model.FeaturedItem
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.ui.home.FeaturedHeroSection
import com.belbenix.playchannels.ui.home.MediaRow
import com.belbenix.playchannels.ui.theme.DarkGray
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * This is the cover diameter. Each shortcut's column and label add 12.dp to it, so every shortcut
 * takes 100.dp of width.
 */
private val AnimeShortcutSize = 88.dp

@Composable
fun AnimeScreen(
    viewModel: AnimeViewModel,
    user: String,
    pass: String,
    onSeriesClick: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    val featured by viewModel.featured.collectAsState()
    val shortcuts by viewModel.shortcuts.collectAsState()
    val sections by viewModel.sections.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    // Keyed on user and pass, so loadAnimes runs on first composition and again only when either
    // value changes; ordinary recompositions do not reload.
    LaunchedEffect(user, pass) {
        viewModel.loadAnimes(user, pass)
    }

    // With verticalScroll on a plain Column, all sections are composed at once rather than lazily;
    // the horizontal rows inside scroll on the other axis, so the gestures do not clash.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FeaturedHeroSection(
            items = featured,
            isLoading = isLoading,
            onPlayClick = { item ->
                onSeriesClick(featuredToMediaItem(item))
            },
            onItemClick = { item ->
                onSeriesClick(featuredToMediaItem(item))
            }
        )

        // An empty list skips the row completely, so no blank padded band appears under the hero.
        if (shortcuts.isNotEmpty()) {
            AnimeShortcutsRow(
                shortcuts = shortcuts,
                onShortcutClick = { shortcut ->
                    handleShortcutClick(shortcut, sections, viewModel, onSeriesClick)
                }
            )
        }

        // The spinner shows only while loading with nothing to display; sections already present
        // stay visible during a reload instead of being replaced.
        if (isLoading && sections.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(240.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Red)
            }
        } else {
            sections.forEach { section ->
                AnimeSectionTitle(section.title)
                MediaRow(
                    items = section.items,
                    onItemClick = onSeriesClick
                )
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }
}

/**
 * Uses bannerUrl as the image and passes id, title, bannerUrl and categoryId positionally, with
 * true as the fifth argument.
 */
private fun featuredToMediaItem(item: FeaturedItem): MediaItem =
    MediaItem(item.id, item.title, item.bannerUrl, item.categoryId, true)

/**
 * Resolves a click in order: a non-null seriesId opens that series at once; otherwise the category
 * is looked up, first through the view model and then in the sections list captured at
 * composition. For example, a shortcut with no seriesId whose category section holds items A and B
 * opens A. A missing section or an empty one makes the click do nothing.
 */
private fun handleShortcutClick(
    shortcut: AnimeShortcutItem,
    sections: List<AnimeCategorySection>,
    viewModel: AnimeViewModel,
    onSeriesClick: (MediaItem) -> Unit
) {
    if (shortcut.seriesId != null) {
        onSeriesClick(
            MediaItem(
                shortcut.seriesId,
                shortcut.label,
                shortcut.coverUrl,
                shortcut.categoryId,
                true
            )
        )
        return
    }
    // A shortcut with neither a seriesId nor a categoryId is ignored.
    val categoryId = shortcut.categoryId ?: return
    val section = viewModel.findSection(categoryId)
        ?: sections.find { it.categoryId == categoryId }
    section?.items?.firstOrNull()?.let(onSeriesClick)
}

@Composable
private fun AnimeShortcutsRow(
    shortcuts: List<AnimeShortcutItem>,
    onShortcutClick: (AnimeShortcutItem) -> Unit
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // Labels serve as LazyRow keys, so they must be unique among the shortcuts, since Compose
        // rejects duplicate keys.
        items(shortcuts, key = { it.label }) { shortcut ->
            AnimeShortcutItemView(
                shortcut = shortcut,
                onClick = { onShortcutClick(shortcut) }
            )
        }
    }
}

@Composable
private fun AnimeShortcutItemView(
    shortcut: AnimeShortcutItem,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(AnimeShortcutSize + 12.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Clipping comes before the background, so the DarkGray circle shows while the image loads
        // or if it fails.
        AsyncImage(
            model = shortcut.coverUrl,
            contentDescription = shortcut.label,
            modifier = Modifier
                .size(AnimeShortcutSize)
                .clip(CircleShape)
                .background(DarkGray),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The label is held to the item width, so long names wrap to two lines and then end in an
        // ellipsis.
        Text(
            text = shortcut.label,
            color = White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 14.sp,
            modifier = Modifier.width(AnimeShortcutSize + 12.dp)
        )
    }
}

@Composable
private fun AnimeSectionTitle(title: String) {
    // The 24.dp horizontal padding matches the shortcut row's content padding, which keeps the
    // titles aligned with the covers above.
    Text(
        text = title,
        color = White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp)
    )
}
