/*
 * Renders a series detail page: when it enters composition, and again whenever seriesId changes,
 * it asks SeriesDetailViewModel to load the series with the given credentials, then redraws from
 * the view model's state flows (info, seasons, selected season, episodes, loading). A cropped
 * backdrop with a darkening gradient sits behind a scrollable column holding the metadata, actions
 * and horizontal rows of season pills and episode cards. Play actions ask the view model for a
 * URL, content id and title, wrap them in a PlaybackLaunch and hand it to onPlayVideo. Favorites
 * go straight to FavoritesRepository, and problem reports go through ReportProblemDialog and
 * ReportsViewModel.
 */
package com.belbenix.playchannels.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.belbenix.playchannels.data.library.FavoriteEntry
import com.belbenix.playchannels.data.library.FavoritesRepository
import com.belbenix.playchannels.data.library.PlaybackLaunch
import com.belbenix.playchannels.data.model.Episode
import com.belbenix.playchannels.ui.reports.ReportProblemDialog
import com.belbenix.playchannels.ui.reports.ReportsViewModel
import com.belbenix.playchannels.ui.theme.Black
import com.belbenix.playchannels.ui.theme.ButtonGray
import com.belbenix.playchannels.ui.theme.GrayText
import com.belbenix.playchannels.ui.theme.LightGray
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * Stateless about loading: the screen holds only UI flags (report dialog, favorite) and reads
 * everything else from the view model, whose flows drive recomposition.
 */
@Composable
fun SeriesDetailScreen(
    viewModel: SeriesDetailViewModel,
    reportsViewModel: ReportsViewModel,
    favoritesRepository: FavoritesRepository,
    seriesId: Int,
    user: String,
    pass: String,
    onBack: () -> Unit,
    onPlayVideo: (PlaybackLaunch) -> Unit
) {
    // collectAsState subscribes for as long as the screen is composed, so each emission from the
    // view model recomposes the parts that read these values.
    val seriesInfo by viewModel.seriesInfo.collectAsState()
    val seasons by viewModel.seasons.collectAsState()
    val selectedSeason by viewModel.selectedSeason.collectAsState()
    val episodes by viewModel.episodes.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // Kept with plain remember and no key, so a change of seriesId does not reset it, and it is
    // not saved across configuration changes.
    var showReportDialog by remember { mutableStateOf(false) }
    // Recomputed only when seriesId changes.
    val favoriteKey = remember(seriesId) { FavoriteEntry.contentKeyForSeries(seriesId) }
    // Read from the repository once per seriesId and never observed afterwards; it changes only
    // through this screen's own toggle, so favorites changed elsewhere show up only after seriesId
    // changes or the screen is recreated.
    var isFavorite by remember(seriesId) { mutableStateOf(favoritesRepository.isFavorite(favoriteKey)) }

    // Keyed on seriesId alone, so new user or pass values do not trigger a reload; the coroutine
    // is cancelled when the screen leaves composition.
    LaunchedEffect(seriesId) {
        viewModel.loadSeries(user, pass, seriesId)
    }

    // Children are drawn in order, so the image is at the bottom, then the gradient, the content
    // and finally the dialog on top.
    Box(modifier = Modifier.fillMaxSize().background(Black)) {
        // Background backdrop
        val backdrop = seriesInfo?.cover ?: seriesInfo?.backdropPath?.firstOrNull()
        // The cover is preferred, with the first backdrop path as the fallback; before seriesInfo
        // arrives both are absent and the model is null.
        AsyncImage(
            model = backdrop,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Gradient overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            Black.copy(alpha = 0.95f),
                            Black.copy(alpha = 0.7f),
                            Black.copy(alpha = 0.4f)
                        )
                    )
                )
        )

        // The spinner replaces the page only while nothing is loaded yet; if isLoading turns true
        // again after seriesInfo exists, the loaded content stays on screen.
        if (isLoading && seriesInfo == null) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = Red
            )
        } else {
            // The whole page scrolls vertically; the LazyRows inside scroll horizontally, so they
            // do not nest in the same direction.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                TextButton(
                    onClick = onBack,
                    modifier = Modifier.padding(8.dp)
                ) {
                    Text(text = "Voltar", color = White)
                }

                // The text column takes 55% of the width, leaving the right side to the backdrop,
                // where the gradient is lightest.
                Column(
                    modifier = Modifier
                        .fillMaxWidth(0.55f)
                        .padding(horizontal = 32.dp)
                ) {
                    // Series title
                    Text(
                        text = seriesInfo?.name ?: "",
                        color = White,
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    // Rating + Seasons + Year
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // When seriesInfo or its rating is missing, "0.0" is shown.
                        Text(
                            text = "★ ${seriesInfo?.displayRating ?: "0.0"}",
                            color = Red,
                            fontSize = 14.sp,
                        )
                        // An empty season list is counted as one season, so the label never reads
                        // zero seasons.
                        val seasonCount = seasons.size.takeIf { it > 0 } ?: 1
                        // Takes the first four characters of releaseDate, or the whole string if
                        // it is shorter.
                        val year = seriesInfo?.releaseDate?.take(4)
                        // Example: releaseDate "2019-04-12" and 3 seasons give "2019 | 3
                        // Temporadas"; no date and no seasons give "1 Temporada".
                        val meta = buildString {
                            if (year != null) append(year)
                            if (seasonCount > 0) {
                                // The separator is added only when a year was appended first.
                                if (isNotEmpty()) append(" | ")
                                append("$seasonCount Temporada${if (seasonCount > 1) "s" else ""}")
                            }
                        }
                        Text(
                            text = meta,
                            color = GrayText,
                            fontSize = 14.sp,
                        )
                    }

                    // Copied to a local val so the null check below smart-casts it for Text.
                    val genre = seriesInfo?.genre
                    if (!genre.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = genre,
                            color = GrayText,
                            fontSize = 14.sp,
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Description
                    Text(
                        text = seriesInfo?.plot ?: "",
                        color = White.copy(alpha = 0.85f),
                        fontSize = 15.sp,
                        lineHeight = 22.sp
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    // Play button
                    Button(
                        onClick = {
                            val url = viewModel.playUrl()
                            val id = viewModel.playContentId()
                            if (url != null && id != null) {
                                // Nothing happens unless the view model returns both a URL and a
                                // content id. The episode id comes from the first entry of the
                                // currently collected episode list, and is null when that list is
                                // empty.
                                val ep = episodes.firstOrNull()
                                // Arguments are positional, so their order must match
                                // PlaybackLaunch's constructor; seriesId is passed in two
                                // positions, and the image uses the same cover-then-backdrop
                                // fallback as the background.
                                onPlayVideo(
                                    PlaybackLaunch(
                                        url,
                                        id,
                                        viewModel.playTitle(),
                                        seriesId,
                                        seriesInfo?.cover ?: seriesInfo?.backdropPath?.firstOrNull(),
                                        null,
                                        true,
                                        ep?.episodeId,
                                        seriesId,
                                    )
                                )
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Red),
                        shape = RoundedCornerShape(26.dp)
                    ) {
                        Text(text = "Assistir", color = White, fontWeight = FontWeight.Bold)
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    // Action icons row
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // toggle's return value becomes the new isFavorite, keeping the icon in
                        // step with the repository. The entry is built from whatever info is
                        // loaded, so the name is empty before seriesInfo arrives.
                        SeriesActionIcon(
                            icon = if (isFavorite) Icons.Filled.Star else Icons.Outlined.StarOutline,
                            backgroundColor = if (isFavorite) Red else ButtonGray,
                            onClick = {
                                isFavorite = favoritesRepository.toggle(
                                    FavoriteEntry.series(
                                        seriesId,
                                        seriesInfo?.name.orEmpty(),
                                        seriesInfo?.cover ?: seriesInfo?.backdropPath?.firstOrNull(),
                                        null,
                                    )
                                )
                            },
                        )
                        // These two icons have no onClick, so SeriesActionIcon gives them no click
                        // handling.
                        SeriesActionIcon(Icons.Default.Download)
                        SeriesActionIcon(Icons.Default.BookmarkBorder)
                        // Only sets the flag; the dialog itself is composed at the end of the
                        // outer Box.
                        SeriesActionIcon(
                            icon = Icons.Default.ErrorOutline,
                            backgroundColor = Red,
                            onClick = { showReportDialog = true }
                        )
                    }
                }

                // Temporadas
                if (seasons.isNotEmpty()) {
                    // The whole seasons section, header included, is composed only when the view
                    // model has at least one season.
                    Spacer(modifier = Modifier.height(28.dp))
                    Row(
                        modifier = Modifier.padding(horizontal = 32.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // A 4×20 dp red bar marks the section header, matching the episodes header
                        // below.
                        Box(
                            modifier = Modifier
                                .width(4.dp)
                                .height(20.dp)
                                .background(Red)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "Temporadas",
                            color = White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 32.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Items are keyed by seasonNumber, which must be unique in the list
                        // because lazy lists reject duplicate keys. The highlight follows the
                        // selectedSeason flow, and a click only forwards the number to the view
                        // model.
                        items(seasons, key = { it.seasonNumber }) { season ->
                            SeasonPill(
                                season = season,
                                isSelected = season.seasonNumber == selectedSeason,
                                onClick = { viewModel.selectSeason(season.seasonNumber) }
                            )
                        }
                    }
                }

                // Episodios
                if (episodes.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(28.dp))
                    Row(
                        modifier = Modifier.padding(horizontal = 32.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Box(
                            modifier = Modifier
                                .width(4.dp)
                                .height(20.dp)
                                .background(Red)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // The season number appears in the heading only when there is more than
                        // one season; with one season, it reads just "Episódios".
                        Text(
                            text = if (seasons.size > 1) "Episódios - Temporada $selectedSeason" else "Episódios",
                            color = White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 32.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Keyed by episodeId, which must be unique within the current list.
                        items(episodes, key = { it.episodeId }) { episode ->
                            EpisodeCard(
                                episode = episode,
                                onClick = {
                                    val url = viewModel.playUrl(episode)
                                    val id = viewModel.playContentId(episode)
                                    if (url != null && id != null) {
                                        // Uses the episode-specific playUrl, playContentId and
                                        // playTitle overloads and passes this card's episodeId,
                                        // with the same both-non-null guard as the main play
                                        // button.
                                        onPlayVideo(
                                            PlaybackLaunch(
                                                url,
                                                id,
                                                viewModel.playTitle(episode),
                                                seriesId,
                                                seriesInfo?.cover ?: seriesInfo?.backdropPath?.firstOrNull(),
                                                null,
                                                true,
                                                episode.episodeId,
                                                seriesId,
                                            )
                                        )
                                    }
                                }
                            )
                        }
                    }
                    // The bottom spacer is inside the episodes block, so without episodes the page
                    // ends right after the seasons row or the action icons.
                    Spacer(modifier = Modifier.height(32.dp))
                }
            }
        }

        // Always composed, with visibility passed in as a flag. Its label uses "Série" while the
        // report sends "series" as contentType. The dialog's onSuccess goes to submitReport
        // unchanged, and the trailing lambda, whose argument is ignored, hides the dialog.
        ReportProblemDialog(
            visible = showReportDialog,
            contentType = "Série",
            contentName = seriesInfo?.name ?: "",
            onDismiss = { showReportDialog = false },
            onSubmit = { issue, onSuccess ->
                reportsViewModel.submitReport(
                    contentType = "series",
                    contentId = seriesId,
                    contentTitle = seriesInfo?.name ?: "",
                    issueType = issue,
                    onSuccess = onSuccess
                ) { _ ->
                    showReportDialog = false
                }
            }
        )
    }
}

/**
 * Circular 40 dp icon button; with no onClick, the plain Modifier is used, so it gets no click
 * handling or ripple.
 */
@Composable
private fun SeriesActionIcon(
    icon: ImageVector,
    backgroundColor: androidx.compose.ui.graphics.Color = ButtonGray,
    onClick: (() -> Unit)? = null,
) {
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(backgroundColor)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // contentDescription is null, so the icon has no accessibility label of its own.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = White,
        )
    }
}

/**
 * Label example: episodeNum 3 gives "E03", 12 gives "E12", 123 gives "E123" (padStart never
 * truncates), and null gives "EP".
 */
@Composable
private fun EpisodeCard(episode: Episode, onClick: () -> Unit) {
    val episodeNum = episode.episodeNum
    val displayText = if (episodeNum != null) {
        "E${episodeNum.toString().padStart(2, '0')}"
    } else {
        "EP"
    }

    // A fixed 100×70 dp tile; the whole tile is the click target, and clipping comes before the
    // background so the rounded corners are filled.
    Box(
        modifier = Modifier
            .size(100.dp, 70.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(LightGray)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = displayText,
            color = White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
