/*
 * Shows a two-pane browse screen: a fixed-width sidebar of sections and categories on the left and
 * a five-column poster grid on the right. BrowseScreen reads four state flows from
 * BrowseViewModel. It asks the view model to initialize whenever the credentials, browse type or
 * starting category change, and it sends sidebar choices back through selectSidebarItem. Grid
 * clicks leave the screen through onItemClick. Each sidebar row and grid card tracks its own focus
 * through an interaction source, and focus takes priority over selection when choosing colors,
 * weights and borders.
 */
package com.belbenix.playchannels.ui.browse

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
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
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
import com.belbenix.playchannels.ui.theme.GrayText
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

@Composable
fun BrowseScreen(
    viewModel: BrowseViewModel,
    user: String,
    pass: String,
    browseType: BrowseType,
    initialCategoryId: String? = null,
    onItemClick: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    val sidebarItems by viewModel.sidebarItems.collectAsState()
    val selectedSidebarItem by viewModel.selectedSidebarItem.collectAsState()
    val items by viewModel.items.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    // The effect restarts only when one of these four keys changes, so recomposing with the same
    // values does not call initialize again. Picking a sidebar entry is not a key and never reruns
    // it.
    LaunchedEffect(user, pass, browseType, initialCategoryId) {
        viewModel.initialize(user, pass, browseType, initialCategoryId)
    }

    Row(
        modifier = modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        CategorySidebar(
            sidebarItems = sidebarItems,
            selectedItem = selectedSidebarItem,
            onItemSelected = viewModel::selectSidebarItem
        )

        // weight(1f) gives this column all the width left over after the 220dp sidebar.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(start = 16.dp, top = 8.dp, end = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The total is the size of the list the view model holds now, not a count from
            // elsewhere. With no selection the label is empty, and BrowseHeader replaces an empty
            // label with its fallback text.
            BrowseHeader(
                total = items.size,
                categoryName = selectedSidebarItem?.label.orEmpty()
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The spinner shows only on a first load with nothing to display. During a reload that
            // already has items, the old grid stays visible instead of flashing a spinner.
            if (isLoading && items.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = Red)
                }
            } else {
                // Five fixed columns share the width left after four 12dp gaps. For example, a
                // 1000dp-wide grid leaves 952dp, which gives cells of 190.4dp each.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(5),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The key joins isSeries and id, so a series and a movie that share an id
                    // still get distinct keys. Lazy grids require unique keys, and two identical
                    // ones would break the grid.
                    items(
                        count = items.size,
                        key = { index ->
                            val item = items[index]
                            "${item.isSeries}-${item.id}"
                        }
                    ) { index ->
                        val item = items[index]
                        BrowseGridItem(
                            item = item,
                            // Keyed on the selection too: FAVORITOS and CONTINUAR may list the
                            // same item, whose label only CONTINUAR shows.
                            progress = remember(selectedSidebarItem, item) { viewModel.progressLabel(item) },
                            onClick = { onItemClick(item) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun CategorySidebar(
    sidebarItems: List<BrowseSidebarItem>,
    selectedItem: BrowseSidebarItem?,
    onItemSelected: (BrowseSidebarItem) -> Unit
) {
    // The width is applied before the padding, so the rows get 204dp of the 220dp column.
    LazyColumn(
        modifier = Modifier
            .width(220.dp)
            .fillMaxHeight()
            .padding(start = 16.dp, top = 8.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Entries without a categoryId fall back to their label for the key. Two entries in the
        // same section with the same id, or with the same label when they have no id, would
        // collide.
        items(
            count = sidebarItems.size,
            key = { index ->
                val item = sidebarItems[index]
                "${item.section}-${item.categoryId ?: item.label}"
            }
        ) { index ->
            val item = sidebarItems[index]
            BrowseSidebarRow(
                item = item,
                selected = item == selectedItem,
                onSelect = { onItemSelected(item) }
            )
        }
    }
}

@Composable
private fun BrowseSidebarRow(
    item: BrowseSidebarItem,
    selected: Boolean,
    onSelect: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // Any section other than CATEGORY counts as synthetic. Those rows use slightly smaller text
    // that is always bold, so they stand apart from real categories.
    val isSynthetic = item.section != BrowseSidebarSection.CATEGORY
    // Focus is checked first. A focused row is solid red even when it is also selected, a selected
    // row that is not focused is translucent red, and any other row has no fill.
    val background = when {
        focused -> Red
        selected -> Red.copy(alpha = 0.55f)
        else -> Color.Transparent
    }

    // The clip comes before the background, so the fill follows the rounded corners. The padding
    // comes after clickable, so the whole padded area responds to clicks.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(background)
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onSelect
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = item.label,
            color = if (focused || selected) White else GrayText,
            fontSize = if (isSynthetic) 13.sp else 14.sp,
            fontWeight = if (focused || selected || isSynthetic) FontWeight.Bold else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

@Composable
private fun BrowseHeader(total: Int, categoryName: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = categoryName.takeIf { it.isNotBlank() } ?: "Filtrar",
            color = GrayText,
            fontSize = 14.sp
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Total: $total",
                color = GrayText,
                fontSize = 14.sp
            )
            // This green badge always reads "Conectado"; it is not tied to any connection state.
            Box(
                modifier = Modifier
                    .border(1.dp, Color(0xFF4CAF50), RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = "Conectado",
                    color = Color(0xFF4CAF50),
                    fontSize = 12.sp
                )
            }
        }
    }
}

@Composable
private fun BrowseGridItem(item: MediaItem, progress: String?, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // When a card is focused it gets a 3dp border and 3dp of inner padding. The padding insets the
    // poster so the image does not paint over the border, and the clip after the padding rounds
    // the image itself.
    val focusBorder = if (isFocused) 3.dp else 0.dp
    val borderColor = if (isFocused) Red else Color.Transparent

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box {
            // With the full cell width and a 2:3 ratio, a 190dp-wide cell gives a poster about
            // 285dp tall. Crop fills that box and trims any overflow.
            AsyncImage(
                model = item.posterUrl,
                contentDescription = item.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2f / 3f)
                    .border(width = focusBorder, color = borderColor, shape = RoundedCornerShape(8.dp))
                    .padding(if (isFocused) 3.dp else 0.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
            // Continue watching marks how much of the title was watched.
            progress?.let {
                // The badge appears only when progressLabel returned a value, and it sits at the
                // bottom-left of the poster. The first padding is a margin from the poster edge,
                // and the second is the space inside the red pill.
                Text(
                    text = it,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(8.dp)
                        .background(Red, RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // The title wraps to at most two lines and ends with an ellipsis if it is longer. It turns
        // white and bold while the card is focused.
        Text(
            text = item.name,
            color = if (isFocused) White else GrayText,
            fontSize = 13.sp,
            fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Normal,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}
