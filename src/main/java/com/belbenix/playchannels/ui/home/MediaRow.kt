/*
 * Draws horizontal rows of poster cards, each card a 2:3 poster above a title of up to two lines.
 * MediaRow lays the cards out in a LazyRow and passes the tapped item to onItemClick. MediaRowItem
 * keeps its own focus state and uses it to switch the border, padding, text colour and weight, so
 * only the focused card stands out.
 */
package com.belbenix.playchannels.ui.home

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.ui.theme.DarkGray
import com.belbenix.playchannels.ui.theme.GrayText
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * Fixed card width; the poster's height follows from the 2:3 ratio, so 130 dp wide gives about 195
 * dp tall.
 */
private val MediaCardWidth = 130.dp

/**
 * Horizontal row of poster cards. An empty list draws an empty row, so callers that want no
 * section at all leave the row out themselves.
 */
@Composable
fun MediaRow(
    items: List<MediaItem>,
    onItemClick: (MediaItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The 24 dp content padding insets the first and last cards, while cards scrolled past still
    // slide under the row's edges.
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keys join isSeries and id, as in the browse grid, so a movie and a series that share an
        // id do not collide. A list holding the same title twice would give duplicate keys.
        items(items, key = { "${it.isSeries}-${it.id}" }) { item ->
            MediaRowItem(item = item, onClick = { onItemClick(item) })
        }
    }
}

/**
 * The whole column is the clickable target, so poster and title share one focus state.
 */
@Composable
private fun MediaRowItem(item: MediaItem, onClick: () -> Unit) {
    // The same interaction source feeds clickable and the focus state, so D-pad focus drives the
    // highlight.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Border width and colour both switch with focus, so an unfocused card shows no frame.
    val focusBorder = if (isFocused) 3.dp else 0.dp
    val borderColor = if (isFocused) Red else Color.Transparent

    Column(
        modifier = Modifier
            .width(MediaCardWidth)
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // aspectRatio comes first, so the card keeps its size; the border is then drawn on the
        // outer edge and the 3 dp padding pulls the clipped image inside it, so focus shrinks the
        // poster instead of covering it. The DarkGray background shows while the image loads or
        // when no image is drawn.
        AsyncImage(
            model = item.posterUrl,
            contentDescription = item.name,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .border(width = focusBorder, color = borderColor, shape = RoundedCornerShape(8.dp))
                .padding(if (isFocused) 3.dp else 0.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(DarkGray),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.height(6.dp))
        // Titles longer than two lines end in an ellipsis; focus turns the text white and bold.
        Text(
            text = item.name,
            color = if (isFocused) White else GrayText,
            fontSize = 13.sp,
            fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Normal,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
