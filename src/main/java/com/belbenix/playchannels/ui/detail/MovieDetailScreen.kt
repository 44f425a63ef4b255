/*
 * Shows a full-screen movie detail page whose content comes from the state flows of
 * MovieDetailViewModel, drawn over a cropped backdrop image under a dark horizontal gradient. A
 * LaunchedEffect keyed on the movie and category starts the load, and a spinner replaces the page
 * only until the first info arrives. The Play button reads the stream URL and content id from the
 * view model and forwards a PlaybackLaunch only when both exist. Favorite state is read once per
 * movie from FavoritesRepository and then follows the result of each toggle. The report dialog is
 * driven by local state and submits through ReportsViewModel, while two private composables draw
 * the round action buttons and the similar-title cards.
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.belbenix.playchannels.data.library.FavoriteEntry
import com.belbenix.playchannels.data.library.FavoritesRepository
import com.belbenix.playchannels.data.library.PlaybackLaunch
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.ui.reports.ReportProblemDialog
import com.belbenix.playchannels.ui.reports.ReportsViewModel
import com.belbenix.playchannels.ui.theme.Black
import com.belbenix.playchannels.ui.theme.ButtonGray
import com.belbenix.playchannels.ui.theme.GrayText
import com.belbenix.playchannels.ui.theme.LightGray
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * The credentials user and pass are passed to loadMovie and are not kept by the screen. Going
 * back, starting playback and opening a similar title are all handed to the caller's callbacks.
 */
@Composable
fun MovieDetailScreen(
    viewModel: MovieDetailViewModel,
    reportsViewModel: ReportsViewModel,
    favoritesRepository: FavoritesRepository,
    movieId: Int,
    categoryId: String?,
    user: String,
    pass: String,
    onBack: () -> Unit,
    onPlayVideo: (PlaybackLaunch) -> Unit,
    onSimilarClick: (MediaItem) -> Unit
) {
    // Each collected flow triggers recomposition on every emission, so the layout below always
    // reflects the view model's latest movie, similar list and loading flag.
    val movieData by viewModel.movieData.collectAsState()
    val similarItems by viewModel.similarItems.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // Stays null until the first load delivers data, which is why every field read below uses safe
    // calls with an empty or default fallback.
    val info = movieData?.info

    // Not keyed, so an open dialog stays open if movieId changes while this screen remains
    // composed.
    var showReportDialog by remember { mutableStateOf(false) }
    // Keyed on movieId so that showing a different movie in the same composition recomputes the
    // favorite key.
    val favoriteKey = remember(movieId) { FavoriteEntry.contentKeyForMovie(movieId) }
    // The repository is read only when movieId changes; after that the flag changes only through
    // the toggle result, so changes made elsewhere appear only on the next movie.
    var isFavorite by remember(movieId) { mutableStateOf(favoritesRepository.isFavorite(favoriteKey)) }

    // A change to either key cancels the running effect and loads again, while a change to user or
    // pass alone does not reload.
    LaunchedEffect(movieId, categoryId) {
        viewModel.loadMovie(user, pass, movieId, categoryId)
    }

    Box(modifier = Modifier.fillMaxSize().background(Black)) {
        // Prefers movieImage and falls back to the first backdrop path; with neither present the
        // model is null and no image is drawn under the gradient.
        AsyncImage(
            model = info?.movieImage ?: info?.backdropPath?.firstOrNull(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Alpha falls from 0.95 on the left to 0.4 on the right, darkest behind the text column
        // that sits at the left.
        Box(modifier = Modifier.fillMaxSize().background(
            Brush.horizontalGradient(listOf(Black.copy(alpha = 0.95f), Black.copy(alpha = 0.7f), Black.copy(alpha = 0.4f)))
        ))

        // The spinner shows only while loading and no info exists yet, so a reload that already
        // has info keeps the old content visible.
        if (isLoading && info == null) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Red)
        } else {
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TextButton(onClick = onBack, modifier = Modifier.padding(8.dp)) {
                    Icon(Icons.Default.ArrowBack, null, tint = White)
                }

                // The text block takes 55% of the width so that the right side of the backdrop
                // stays visible.
                Column(
                    modifier = Modifier.fillMaxWidth(0.55f).padding(horizontal = 32.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = info?.name ?: "",
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Bold,
                        color = White
                    )

                    Spacer(Modifier.height(8.dp))

                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Shows "0.0" when info or its displayRating is null.
                        Text(
                            text = "★ ${info?.displayRating ?: "0.0"}",
                            fontSize = 14.sp,
                            color = Red
                        )

                        // For example year "2021" and duration "1h 50m" give "2021 | 1h 50m"; a
                        // null year or a blank duration is dropped from the list, and with both
                        // gone the text is empty.
                        val metadataText = listOfNotNull(
                            info?.year,
                            info?.duration?.takeIf { it.isNotBlank() }
                        ).joinToString(" | ")

                        Text(
                            text = metadataText,
                            fontSize = 14.sp,
                            color = GrayText
                        )

                        // The chip is hidden for a null or blank genre and shows only the first
                        // comma-separated entry, so "Drama, Crime" becomes "Drama".
                        info?.genre?.takeIf { it.isNotBlank() }?.let { genre ->
                            Surface(
                                color = LightGray,
                                shape = androidx.compose.foundation.shape.RoundedCornerShape(4.dp)
                            ) {
                                Text(
                                    text = genre.split(",").firstOrNull()?.trim() ?: "",
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                    fontSize = 12.sp,
                                    color = White
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(16.dp))

                    Text(
                        text = info?.plot ?: "",
                        fontSize = 15.sp,
                        color = White.copy(alpha = 0.85f),
                        lineHeight = 22.sp
                    )

                    Spacer(Modifier.height(24.dp))

                    // When the view model has no URL or no content id yet, a click does nothing.
                    // The poster uses movieImage first and then cover.
                    Button(
                        onClick = {
                            val url = viewModel.playUrl()
                            val contentId = viewModel.playContentId()
                            if (url != null && contentId != null) {
                                onPlayVideo(
                                    PlaybackLaunch(
                                        url = url,
                                        contentId = contentId,
                                        title = viewModel.playTitle(),
                                        mediaId = movieId,
                                        posterUrl = info?.movieImage ?: info?.cover,
                                        categoryId = categoryId
                                    )
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Red),
                        shape = androidx.compose.foundation.shape.RoundedCornerShape(26.dp)
                    ) {
                        Icon(Icons.Default.PlayArrow, null, Modifier.size(24.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("Reproducir", fontWeight = FontWeight.Bold)
                    }

                    Spacer(Modifier.height(12.dp))
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // toggle returns the new favorite state, which replaces isFavorite so the
                        // star and colour follow the repository. The entry is built from the
                        // current info, so a tap before loading stores an empty name and no
                        // poster.
                        DetailActionIcon(
                            icon = if (isFavorite) Icons.Filled.Star else Icons.Outlined.StarOutline,
                            backgroundColor = if (isFavorite) Red else ButtonGray,
                            onClick = {
                                isFavorite = favoritesRepository.toggle(
                                    FavoriteEntry.movie(
                                        streamId = movieId,
                                        name = info?.name.orEmpty(),
                                        posterUrl = info?.movieImage ?: info?.cover,
                                        categoryId = categoryId
                                    )
                                )
                            }
                        )
                        DetailActionIcon(icon = Icons.Default.Download)
                        DetailActionIcon(icon = Icons.Default.BookmarkBorder)
                        // The red report button only sets the flag; the dialog at the bottom of
                        // the Box reacts to it.
                        DetailActionIcon(
                            icon = Icons.Default.ErrorOutline,
                            backgroundColor = Red,
                            onClick = { showReportDialog = true }
                        )
                    }
                }

                // The whole section, heading and spacing included, is left out when the list is
                // empty.
                if (similarItems.isNotEmpty()) {
                    Spacer(Modifier.height(32.dp))
                    Row(
                        modifier = Modifier.padding(horizontal = 32.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(Modifier.width(4.dp).height(20.dp).background(Red))
                        Spacer(Modifier.width(8.dp))
                        Text("Similares", color = White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(12.dp))
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 32.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Items are keyed by id, so ids must be unique within the list, since
                        // LazyRow rejects duplicate keys; the key also keeps item state tied to
                        // the same title as the list changes.
                        items(similarItems, key = { it.id }) { item ->
                            SimilarItemCard(item = item, onClick = { onSimilarClick(item) })
                        }
                    }
                    Spacer(Modifier.height(32.dp))
                }
            }
        }

        // The dialog is always composed and shown or hidden through visible. The label shown to
        // the user is "Filme" while the report itself is sent with type "movie", and the dialog's
        // onSuccess is passed through unchanged.
        ReportProblemDialog(
            visible = showReportDialog,
            contentType = "Filme",
            contentName = info?.name ?: "",
            onDismiss = { showReportDialog = false },
            onSubmit = { issue, onSuccess ->
                reportsViewModel.submitReport(
                    contentType = "movie",
                    contentId = movieId,
                    contentTitle = info?.name.orEmpty(),
                    issueType = issue,
                    onSuccess = onSuccess
                ) {
                    // Closes the dialog whenever submitReport invokes this trailing lambda.
                    showReportDialog = false
                }
            },
        )
    }
}

/**
 * Draws a 40dp circular button with a white 20dp icon in its centre and a grey background by
 * default.
 */
@Composable
private fun DetailActionIcon(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    backgroundColor: Color = ButtonGray,
    onClick: (() -> Unit)? = null,
) {
    // Clipping comes before background so that the fill is drawn as a circle rather than a square.
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(backgroundColor)
            .let { base ->
                if (onClick != null) base.clickable(onClick = onClick) else base
            },
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, null, tint = White, modifier = Modifier.size(20.dp))
    }
}

/**
 * Draws a 120dp-wide card made of a cropped 170dp poster with rounded corners and the title below
 * it, cut off with an ellipsis after two lines; the whole column is clickable.
 */
@Composable
private fun SimilarItemCard(item: MediaItem, onClick: () -> Unit) {
    Column(
        modifier = Modifier.width(120.dp).clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The item name serves as the image's content description, so screen readers announce the
        // title.
        AsyncImage(
            model = item.posterUrl,
            contentDescription = item.name,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .height(170.dp)
                .clip(androidx.compose.foundation.shape.RoundedCornerShape(8.dp)),
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = item.name,
            color = White,
            fontSize = 12.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
