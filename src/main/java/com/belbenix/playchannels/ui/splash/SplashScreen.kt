/*
 * Shows the splash background, then calls onFinish once after 1800 milliseconds.
 */
package com.belbenix.playchannels.ui.splash

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.delay

import com.belbenix.playchannels.ui.common.SplashBackground

@Composable
fun SplashScreen(
    onFinish: () -> Unit
) {
    // The constant key keeps recomposition from restarting the delay.
    LaunchedEffect(Unit) {
        delay(1800)
        onFinish()
    }

    SplashBackground()
}
