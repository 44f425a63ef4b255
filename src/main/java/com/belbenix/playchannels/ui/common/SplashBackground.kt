package com.belbenix.playchannels.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.belbenix.playchannels.R
import com.belbenix.playchannels.ui.theme.Black

/**
 * Full-screen splash image with the content drawn over it; the content's BoxScope is the whole
 * screen, so it can align itself.
 */
@Composable
fun SplashBackground(content: @Composable BoxScope.() -> Unit = {}) {
    Box(modifier = Modifier.fillMaxSize().background(Black)) {
        Image(
            painter = painterResource(R.drawable.splash),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        content()
    }
}
