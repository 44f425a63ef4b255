/*
 * Shows the home screen's featured banner. FeaturedHeroSection cuts the list to at most four items
 * and keeps the index of the one on show in local state. It draws that item's banner, text and two
 * action buttons, and HeroThumbnail clicks change the index. Clicks leave the section through
 * onPlayClick and onItemClick with the item currently shown; the section itself only switches
 * which item it shows. HeroButton and HeroThumbnail each keep their own interaction source, so
 * D-pad focus can be drawn as a border. With no items, the section shows a spinner while loading
 * and nothing once loading ends.
 */
package com.belbenix.playchannels.ui.home

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.belbenix.playchannels.data.model.FeaturedItem
import com.belbenix.playchannels.ui.theme.Black
import com.belbenix.playchannels.ui.theme.ButtonGray
import com.belbenix.playchannels.ui.theme.DarkGray
import com.belbenix.playchannels.ui.theme.GrayText
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * One height for both the loading placeholder and the loaded hero, so the rows below don't jump
 * when items arrive.
 */
private val HeroHeight = 360.dp
/**
 * Limits both the item shown and the thumbnail count; a list of ten shows only items 0 to 3.
 */
private const val MaxFeaturedItems = 4

/**
 * Banner of the featured titles: one item at a time with its details and two actions, plus
 * thumbnails that switch between the first [MaxFeaturedItems] items.
 */
@Composable
fun FeaturedHeroSection(
    items: List<FeaturedItem>,
    isLoading: Boolean,
    onPlayClick: (FeaturedItem) -> Unit,
    onItemClick: (FeaturedItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // take returns the whole list when it has fewer than four items, and an empty list for an
    // empty input.
    val featured = items.take(MaxFeaturedItems)
    // Plain remember, not saveable, so the shown item goes back to the first whenever the section
    // leaves composition.
    var selectedIndex by remember { mutableIntStateOf(0) }

    if (featured.isEmpty()) {
        // The placeholder keeps the hero's height while the first load runs. Once loading ends
        // with nothing to show, the section takes no space at all.
        if (isLoading) {
            Box(
                modifier = modifier
                    .fillMaxWidth()
                    .height(HeroHeight)
                    .background(DarkGray),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Red)
            }
        }
        return
    }

    // A shorter list after a refresh (placeholders replaced by enriched items) must not leave
    // the selection out of range.
    val currentIndex = selectedIndex.coerceIn(0, featured.lastIndex)
    // Example: selectedIndex 3 with only two items left gives currentIndex 1, the last item, while
    // selectedIndex itself stays 3 until a thumbnail is clicked.
    val item = featured[currentIndex]

    // Children draw in order, banner, gradients, text column, then thumbnails, so each later layer
    // sits on top of the earlier ones.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(HeroHeight),
    ) {
        // The banner is decorative: the title below already names the item.
        AsyncImage(
            model = item.bannerUrl,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .background(DarkGray),
            contentScale = ContentScale.Crop,
        )
        // Two gradients darken the left and the bottom so the white text stays readable on any
        // banner and the hero blends into the black screen below.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to Black.copy(alpha = 0.9f),
                        0.6f to Black.copy(alpha = 0.3f),
                        1f to Color.Transparent,
                    )
                )
                .background(Brush.verticalGradient(0.6f to Color.Transparent, 1f to Black)),
        )

        // The fixed-width column anchored at the bottom left keeps long titles and plots wrapping
        // on the left side, away from the thumbnails aligned at the bottom right.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .width(560.dp)
                .padding(start = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = item.title,
                color = White,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            // One line only and no ellipsis is set, so a longer metadata line is clipped at the
            // column's edge.
            Text(text = item.metadataLine, color = GrayText, fontSize = 13.sp, maxLines = 1)
            // Placeholder items built from the plain stream list have an empty plot, which is
            // left out rather than shown as a blank line.
            if (item.plot.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = item.plot,
                    color = White,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(16.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both buttons report the clamped item, so a click always names the item that is
                // on screen, never a stale index.
                HeroButton(
                    label = "Assistir",
                    icon = Icons.Filled.PlayArrow,
                    containerColor = Red,
                    onClick = { onPlayClick(item) },
                )
                HeroButton(
                    label = "Detalhes",
                    icon = Icons.Filled.Info,
                    containerColor = ButtonGray,
                    onClick = { onItemClick(item) },
                )
            }
        }

        // A single featured item needs no switcher.
        if (featured.size > 1) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 24.dp, bottom = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A click stores the thumbnail's own index, while selected compares against
                // currentIndex, so the white border always marks the item actually on show.
                featured.forEachIndexed { index, thumb ->
                    HeroThumbnail(
                        item = thumb,
                        selected = index == currentIndex,
                        onClick = { selectedIndex = index },
                    )
                }
            }
        }
    }
}

/**
 * Pill-shaped action with an icon and a label. One interaction source feeds both the clickable's
 * indication and the focus flag that draws the outline.
 */
@Composable
private fun HeroButton(
    label: String,
    icon: ImageVector,
    containerColor: Color,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(24.dp)

    // Focus draws a white outline, so the red button still shows which one the D-pad is on.
    Row(
        modifier = Modifier
            .height(44.dp)
            .clip(shape)
            .background(containerColor)
            .border(2.dp, if (focused) White else Color.Transparent, shape)
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick,
            )
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, since the label beside it already names the action.
        Icon(icon, contentDescription = null, tint = White, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(8.dp))
        Text(text = label, color = White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Small banner preview that selects its item on click. Its contentDescription carries the title,
 * because no text is drawn next to it.
 */
@Composable
private fun HeroThumbnail(
    item: FeaturedItem,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(6.dp)
    // Focus outranks selection: red for the D-pad position, white for the item on show.
    val borderColor = when {
        focused -> Red
        selected -> White
        else -> Color.Transparent
    }

    // semantics exposes the selection to accessibility services and tests, since a colored border
    // is its only visible sign.
    AsyncImage(
        model = item.bannerUrl,
        contentDescription = item.title,
        modifier = Modifier
            .width(96.dp)
            .height(54.dp)
            .clip(shape)
            .background(DarkGray)
            .border(width = 2.dp, color = borderColor, shape = shape)
            .semantics { this.selected = selected }
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick,
            ),
        contentScale = ContentScale.Crop,
    )
}
