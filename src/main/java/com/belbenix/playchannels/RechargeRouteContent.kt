/*
 * Shows the recharge screen for the current account and fills in the plan name, expiry date and
 * days left from the session. When the screen reports completion, the service holder is
 * invalidated and the route pops back one entry.
 */
package com.belbenix.playchannels

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.network.XtreamServiceHolder
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.data.util.SubscriptionFormatter
import com.belbenix.playchannels.ui.login.LoginViewModel
import com.belbenix.playchannels.ui.profile.RechargeScreen

/**
 * Dependencies come from Routes, which builds this object once per NavHostController.
 */
internal class RechargeRouteContent(
    private val panelService: PanelService,
    private val session: ServerSession,
    private val serviceHolder: XtreamServiceHolder,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The factory only runs on first creation of the view model for this back-stack entry.
        val vm = viewModel<LoginViewModel>(
            factory = LoginViewModelFactory(panelService, session),
        )
        // A blank plan label, empty or only spaces, falls back to a fixed free-trial label; the
        // date text and the days-left text are both derived from session.expDate.
        RechargeScreen(
            vm,
            if (session.planLabel.isBlank()) "Avaliação gratuita" else session.planLabel,
            SubscriptionFormatter.formattedExpirationDate(session.expDate),
            SubscriptionFormatter.shortRemainingDaysLabel(session.expDate),
        ) {
            // This runs before popBackStack, so the holder is already invalidated when the
            // previous screen recomposes.
            serviceHolder.invalidate()
            navController.popBackStack()
        }
    }
}
