/*
 * Draws one clickable season label for the series page and passes clicks to the caller, which owns
 * the selection and hands it back as isSelected. Focus is the only state kept here. A remembered
 * interaction source is shared with clickable, which reports focus into it, and
 * collectIsFocusedAsState turns that into state that recomposes the pill whenever focus arrives or
 * leaves. The pill never changes its own selection; a click only calls onClick.
 */
package com.belbenix.playchannels.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belbenix.playchannels.data.model.SeasonInfo
import com.belbenix.playchannels.ui.theme.ButtonGray
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * Rounded season chip of the series page. The fill marks the selected season (Red) and the white
 * border marks D-pad focus, so a focused selected pill shows both.
 */
@Composable
fun SeasonPill(
    season: SeasonInfo,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // clickable makes the pill focusable and reports its focus through this source.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(20.dp)

    // Modifier order matters: clip comes first so the fill is rounded, and border follows
    // background so the outline draws over the fill. With indication set to null, that border is
    // the only sign of focus.
    Box(
        modifier = Modifier
            .clip(shape)
            .background(if (isSelected) Red else ButtonGray)
            .border(2.dp, if (isFocused) White else Color.Transparent, shape)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Bold weight repeats the selected state in the text, alongside the red fill.
        Text(
            text = season.displayName,
            color = White,
            fontSize = 14.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}
