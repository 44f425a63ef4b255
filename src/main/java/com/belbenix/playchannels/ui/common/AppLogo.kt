/*
 * Shows the app's logo drawable at a fixed height, scaled with Fit so its aspect ratio is kept
 * inside those bounds, with an optional minimum width.
 */
package com.belbenix.playchannels.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belbenix.playchannels.R

/**
 * Logo do app com altura explícita e [ContentScale.Fit].
 * [minWidth] aplica uma largura mínima quando for maior que zero.
 */
@Composable
fun AppLogo(
    modifier: Modifier = Modifier,
    height: Dp = 44.dp,
    minWidth: Dp = 0.dp,
    contentDescription: String = "Logo",
) {
    // The caller's modifier is applied first, then the minimum width and the height; a minWidth of
    // zero adds no width constraint at all.
    Image(
        painter = painterResource(R.drawable.logo),
        contentDescription = contentDescription,
        modifier = modifier
            .then(
                if (minWidth > 0.dp) Modifier.widthIn(min = minWidth) else Modifier
            )
            .height(height),
        contentScale = ContentScale.Fit,
    )
}
