/*
 * Draws one line of large, bold, widely spaced text centred in all the space it is given, its
 * colour cycling endlessly between the theme's white and red.
 */
package com.belbenix.playchannels.ui.splash

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * Large centred text whose colour pulses between white and red.
 */
@Composable
fun VibrantSplashText(text: String) {
    val pulse = rememberInfiniteTransition(label = "splash_text")
    // tween(900) with Reverse goes white to red in 900 ms and back in another 900 ms, a full cycle
    // of 1.8 s, for as long as the text stays composed.
    val color by pulse.animateColor(
        initialValue = White,
        targetValue = Red,
        animationSpec = infiniteRepeatable(animation = tween(900), repeatMode = RepeatMode.Reverse),
        label = "splash_text_color",
    )
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text = text, color = color, fontSize = 40.sp, fontWeight = FontWeight.Bold, letterSpacing = 6.sp)
    }
}
