/*
 * Renders a search screen where an on-screen keyboard on the left feeds characters into the view
 * model, and filter chips and a results area sit on the right. The view model's query, filter,
 * results and loading flows are collected as Compose state; each key or chip press calls back into
 * the view model, which updates those flows and triggers recomposition. The results box picks one
 * of four states from the query length, the loading flag and whether results are empty. Non-empty
 * results show as a four-column poster grid, where picking a card goes to the movie or series
 * callback according to item.isSeries. Each focusable element keeps its own remembered
 * interaction source so its colors follow focus.
 */
package com.belbenix.playchannels.ui.search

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.belbenix.playchannels.data.model.MediaItem
import com.belbenix.playchannels.ui.theme.DarkGray
import com.belbenix.playchannels.ui.theme.GrayText
import com.belbenix.playchannels.ui.theme.Black
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * Shared key sizes: letter and digit keys use both, the space key reuses only the height, and
 * backspace is 1.4 times as wide (42 × 1.4 = 58.8dp).
 */
private val KeyboardKeyWidth = 42.dp
private val KeyboardKeyHeight = 40.dp
/**
 * Keys per row: the 26 letters chunk into four rows of six plus a last row holding only Y and Z,
 * and the ten digits into rows of six and four.
 */
private const val KeyboardColumns = 6

/**
 * Entry composable; user and pass are handed to viewModel.initialize, and all input and navigation
 * leave through the view model methods and the three callbacks.
 */
@Composable
fun SearchScreen(
    viewModel: SearchViewModel,
    user: String,
    pass: String,
    onBack: () -> Unit,
    onMovieClick: (MediaItem) -> Unit,
    onSeriesClick: (MediaItem) -> Unit,
) {
    // Each collected flow is read as state, so any emission from the view model recomposes the
    // screen with the new value.
    val query by viewModel.query.collectAsState()
    val filter by viewModel.filter.collectAsState()
    val results by viewModel.results.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    // Keyed on user and pass, so initialize runs on first composition and again only when either
    // value changes, not on every recomposition.
    LaunchedEffect(user, pass) {
        viewModel.initialize(user, pass)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Black)
            .padding(horizontal = 28.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SearchTopBar(query = query, onBack = onBack)

        Spacer(Modifier.height(18.dp))

        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Letter and digit keys send their text already lowercased (see KeyboardGrid); space
            // and backspace have their own view model methods.
            OnScreenKeyboard(
                onKeyClick = viewModel::appendToQuery,
                onSpaceClick = viewModel::appendSpace,
                onBackspaceClick = viewModel::backspaceQuery,
                modifier = Modifier.width(280.dp),
            )

            // weight(1f) gives this column all width left after the 280dp keyboard and the 24dp
            // gap.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                SearchFilterChips(
                    selected = filter,
                    onSelect = viewModel::setFilter,
                )

                Spacer(Modifier.height(20.dp))

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color(0xFF111111))
                        .padding(20.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Branch order matters: a spinner appears only while loading with nothing to
                    // show for a query of at least two trimmed characters. If loading with old
                    // results still present, the grid keeps showing them through the else branch.
                    when {
                        isLoading && results.isEmpty() && query.trim().length >= 2 -> {
                            CircularProgressIndicator(
                                modifier = Modifier.align(Alignment.Center),
                                color = Red,
                            )
                        }

                        // Checked after the spinner, so a query of "a" or " b " (trimmed length 1)
                        // always shows the hint state, even if results still holds items from an
                        // earlier query.
                        query.trim().length < 2 -> {
                            SearchEmptyState(
                                modifier = Modifier.align(Alignment.Center),
                            )
                        }

                        // Reached only when the query has at least two trimmed characters, loading
                        // is false and the list is empty.
                        results.isEmpty() -> {
                            Column(
                                modifier = Modifier.align(Alignment.Center),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Icon(
                                    Icons.Default.Search,
                                    contentDescription = null,
                                    modifier = Modifier.size(72.dp),
                                    tint = Color(0xFF3A3A3A),
                                )
                                // Shows the raw query, untrimmed, inside quotes.
                                Text(
                                    "Nenhum resultado para \"$query\"",
                                    color = White,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                                Text(
                                    "Tente outro termo ou altere o filtro",
                                    color = GrayText,
                                    fontSize = 14.sp,
                                )
                            }
                        }

                        else -> {
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // Counts every item in results, not just the cards currently laid
                                // out by the lazy grid.
                                Text(
                                    text = "${results.size} resultado(s)",
                                    color = GrayText,
                                    fontSize = 14.sp,
                                )
                                Spacer(Modifier.height(12.dp))
                                LazyVerticalGrid(
                                    columns = GridCells.Fixed(4),
                                    modifier = Modifier.fillMaxSize(),
                                    contentPadding = PaddingValues(bottom = 16.dp),
                                    verticalArrangement = Arrangement.spacedBy(14.dp),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                ) {
                                    // Lazy grid keys must be unique, so the key joins the series
                                    // flag with the id; a movie and a series that share an id
                                    // still get different keys.
                                    items(
                                        items = results,
                                        key = { item -> "${item.isSeries}_${item.id}" },
                                    ) { item ->
                                        SearchResultCard(
                                            item = item,
                                            onClick = {
                                                if (item.isSeries) {
                                                    onSeriesClick(item)
                                                } else {
                                                    onMovieClick(item)
                                                }
                                            },
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Displays the query read-only. There is no text field, so text enters only through the on-screen
 * keyboard.
 */
@Composable
private fun SearchTopBar(query: String, onBack: () -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack, content = searchScreenBackIcon)
        Row(
            modifier = Modifier
                .weight(1f)
                .height(54.dp)
                .clip(RoundedCornerShape(28.dp))
                .background(Color(0xFF1A1A1A))
                .border(1.5.dp, Red, RoundedCornerShape(28.dp))
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Default.Search,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = Red,
            )
            // A blank query, including one of only spaces, shows the gray placeholder; any other
            // query is shown in white and cut with an ellipsis after one line.
            Text(
                text = query.ifBlank { "Buscar filmes, séries, animes..." },
                modifier = Modifier.weight(1f),
                color = if (query.isBlank()) GrayText else White,
                fontSize = 16.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * One chip per SearchFilter value; the chip equal to selected is highlighted, and a click passes
 * that value to onSelect.
 */
@Composable
private fun SearchFilterChips(
    selected: SearchFilter,
    onSelect: (SearchFilter) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Chips appear in the enum's declaration order.
        SearchFilter.entries.forEach { filter ->
            SearchFilterChip(
                label = filter.label,
                selected = filter == selected,
                onClick = { onSelect(filter) },
            )
        }
    }
}

/**
 * The chip's look depends on two inputs: the selected flag passed in, and the focus state it
 * tracks itself.
 */
@Composable
private fun SearchFilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(20.dp)

    // Selection outranks focus: a selected chip stays Red whether or not it has focus, and only
    // unselected chips lighten when focused.
    val bgColor = when {
        selected -> Red
        isFocused -> Color(0xFF2A2A2A)
        else -> Color(0xFF1E1E1E)
    }

    Box(
        modifier = Modifier
            .clip(shape)
            .background(bgColor)
            .then(
                if (!selected) Modifier.border(1.dp, Color(0xFF333333), shape)
                else Modifier
            )
            .clickable(interactionSource = interactionSource, indication = LocalIndication.current, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = White,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/**
 * Builds the keyboard as a letter grid, then a digit grid, then a row with space and backspace;
 * every press goes straight to a callback.
 */
@Composable
private fun OnScreenKeyboard(
    onKeyClick: (String) -> Unit,
    onSpaceClick: () -> Unit,
    onBackspaceClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Labels are uppercase for display; KeyboardGrid lowercases them before calling onKeyClick.
    val letters = ('A'..'Z').map { it.toString() }
    val numbers = listOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "TECLADO",
            color = GrayText,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 1.sp,
        )
        Spacer(Modifier.height(10.dp))
        // Letters and digits are separate grids, so the digits start on their own row instead of
        // following Z on its short last row.
        KeyboardGrid(letters, KeyboardColumns, onKeyClick)
        Spacer(Modifier.height(8.dp))
        KeyboardGrid(numbers, KeyboardColumns, onKeyClick)
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) lets the space key take whatever row width the fixed-width backspace key
            // leaves.
            KeyboardKey(
                label = "Espaço",
                modifier = Modifier
                    .weight(1f)
                    .height(KeyboardKeyHeight),
                onClick = onSpaceClick,
            )
            // label is null, so KeyboardKey draws the icon instead of text.
            KeyboardKey(
                label = null,
                icon = Icons.AutoMirrored.Filled.Backspace,
                modifier = Modifier.width(KeyboardKeyWidth * 1.4f).height(KeyboardKeyHeight),
                onClick = onBackspaceClick,
            )
        }
    }
}

@Composable
private fun KeyboardGrid(
    keys: List<String>,
    columns: Int,
    onKeyClick: (String) -> Unit,
) {
    // chunked leaves the last row short when the key count is not a multiple of columns. Rows are
    // start-aligned, so a short row such as Y, Z sits at the left.
    val rows = keys.chunked(columns)
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        rows.forEach { rowKeys ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowKeys.forEach { key ->
                    KeyboardKey(
                        label = key,
                        modifier = Modifier
                            .width(KeyboardKeyWidth)
                            .height(KeyboardKeyHeight),
                        onClick = { onKeyClick(key.lowercase()) },
                    )
                }
            }
        }
    }
}

/**
 * A single key box that turns Red while focused; it shows an icon when one is given, otherwise a
 * text label.
 */
@Composable
private fun KeyboardKey(
    label: String?,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(8.dp)

    Box(
        modifier = modifier
            .clip(shape)
            .background(if (isFocused) Red else Color(0xFF252525))
            .clickable(interactionSource = interactionSource, indication = LocalIndication.current, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // An icon wins over a label; with both null the key is an empty clickable box.
        when {
            icon != null -> Icon(
                imageVector = icon,
                contentDescription = "Apagar",
                modifier = Modifier.size(20.dp),
                tint = if (isFocused) White else Red,
            )
            label != null -> Text(
                text = label,
                color = White,
                fontSize = if (label == "Espaço") 13.sp else 15.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Hint shown while the query has fewer than two trimmed characters, centered by the modifier the
 * caller passes in.
 */
@Composable
private fun SearchEmptyState(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(96.dp),
            tint = Color(0xFF3A3A3A),
        )
        Text(
            "Use o teclado ao lado para buscar",
            color = White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )
        Text(
            "Filmes, séries, animes e conteúdo infantil",
            color = GrayText,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Poster card for one MediaItem: poster, name of up to two lines, and a type label. A focused card
 * gets a translucent tint.
 */
@Composable
fun SearchResultCard(item: MediaItem, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (isFocused) Color(0x33E50914) else Color.Transparent)
            .clickable(interactionSource = interactionSource, indication = LocalIndication.current, onClick = onClick)
            .padding(4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Width fills the grid cell and aspectRatio(2f / 3f) sets the height, so a 150dp-wide cell
        // gives a 225dp-tall poster. Crop fills that box, and DarkGray shows wherever no image is
        // drawn.
        AsyncImage(
            model = item.posterUrl,
            contentDescription = item.name,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .background(DarkGray),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = item.name,
            color = White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = contentTypeLabel(item),
            color = GrayText,
            fontSize = 11.sp,
        )
    }
}

/**
 * Two-way label: anything for which isSeries is false is shown as "Filme".
 */
private fun contentTypeLabel(item: MediaItem): String = when {
    item.isSeries -> "Série"
    else -> "Filme"
}
