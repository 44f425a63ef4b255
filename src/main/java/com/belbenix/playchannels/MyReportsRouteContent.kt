/*
 * Renders the user's reports screen. It builds a ReportsViewModel from the panel service and
 * session, and gives MyReportsScreen a back callback that pops the navigation stack.
 */
package com.belbenix.playchannels

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.ui.reports.MyReportsScreen
import com.belbenix.playchannels.ui.reports.ReportsViewModel

internal class MyReportsRouteContent(
    private val panelService: PanelService,
    private val session: ServerSession,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The factory only runs when this back stack entry has no ReportsViewModel yet, so the
        // same instance survives recomposition.
        val vm = viewModel<ReportsViewModel>(
            factory = ReportsViewModelFactory(panelService, session),
        )
        MyReportsScreen(
            vm,
            { navController.popBackStack() },
        )
    }
}
