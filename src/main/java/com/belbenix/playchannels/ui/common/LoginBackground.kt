/*
 * Draws the login backdrop in layers inside one black Box: the login image cropped to fill the
 * screen, then a grid of thin lines, then the caller's content on top. The alpha modifier fades
 * the whole grid at once, so each line ends up at gridAlpha times its own translucent white.
 */
package com.belbenix.playchannels.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.belbenix.playchannels.R
import com.belbenix.playchannels.ui.theme.Black

/**
 * The login image with a line grid over it; gridAlpha is the grid's opacity, 0 hides it.
 */
@Composable
fun LoginBackground(
    modifier: Modifier = Modifier,
    gridAlpha: Float = 0.3f,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(modifier = modifier.background(Black)) {
        Image(
            painter = painterResource(R.drawable.login),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Canvas(modifier = Modifier.fillMaxSize().alpha(gridAlpha)) {
            // Lines start one step in from the edge and stop before the far edge, so no line sits
            // on the border; at 1920 px wide with a 96 px step (48 dp at density 2), vertical
            // lines land at 96, 192 and so on up to 1824.
            val step = 48.dp.toPx()
            val line = Color(0x55FFFFFF)
            var x = step
            while (x < size.width) {
                drawLine(line, Offset(x, 0f), Offset(x, size.height))
                x += step
            }
            var y = step
            while (y < size.height) {
                drawLine(line, Offset(0f, y), Offset(size.width, y))
                y += step
            }
        }
        // Composed after the image and the grid, so the content draws over both.
        content()
    }
}
