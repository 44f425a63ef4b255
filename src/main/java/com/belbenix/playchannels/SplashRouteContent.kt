/*
 * Supplies the splash destination. SplashScreen gets a completion callback that picks main or
 * autotest from the session's login state and then removes splash from the back stack.
 */
package com.belbenix.playchannels

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.ui.splash.SplashScreen

internal class SplashRouteContent(
    private val session: ServerSession,
    private val controller: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val onSplashComplete: () -> Unit =
            remember(session, controller) {
                {
                    // Logged-in sessions go straight to main; others run the autotest first.
                    val dest = if (session.isLoggedIn()) "main" else "autotest"
                    controller.navigate(dest) {
                        // The inclusive pop drops splash, so Back cannot return to it.
                        popUpTo("splash") { inclusive = true }
                    }
                }
            }
        SplashScreen(onSplashComplete)
    }
}
