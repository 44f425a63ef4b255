/*
 * Asks the view model to prepare home content for the given credentials and server while a loading
 * splash is shown, then calls onReady once the view model reports content ready and no load in
 * progress.
 */
package com.belbenix.playchannels.ui.splash

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.belbenix.playchannels.ui.common.SplashBackground
import com.belbenix.playchannels.ui.home.HomeViewModel

@Composable
fun LoadingScreen(
    viewModel: HomeViewModel,
    user: String,
    pass: String,
    serverUrl: String,
    onReady: () -> Unit
) {
    val isLoading by viewModel.isLoading.collectAsState()
    val isContentReady by viewModel.isContentReady.collectAsState()
    // Stays false until prepareHome has been called, so readiness flags from an earlier load
    // cannot trigger onReady early.
    var hasStartedLoading by remember { mutableStateOf(false) }

    // A change to user, pass or serverUrl cancels this effect and starts preparation again.
    LaunchedEffect(user, pass, serverUrl) {
        viewModel.prepareHome(user, pass, serverUrl)
        hasStartedLoading = true
    }

    LaunchedEffect(isLoading, isContentReady, hasStartedLoading) {
        if (hasStartedLoading && isContentReady && !isLoading) {
            onReady()
        }
    }

    SplashBackground {
        VibrantSplashText("CARREGANDO")
    }
}
