package com.belbenix.playchannels

import android.content.Context
import androidx.navigation.NavHostController
import com.belbenix.playchannels.data.network.XtreamServiceHolder
import com.belbenix.playchannels.ui.autotest.AutotestViewModel

internal fun launchAutotest(
    model: AutotestViewModel,
    context: Context,
    holder: XtreamServiceHolder,
    controller: NavHostController,
) {
    // The holder is invalidated before main is opened.
    val afterOk: () -> Unit = {
        holder.invalidate()
        controller.navigate("main") {
            // Both outcomes drop autotest from the back stack, so Back cannot return to it.
            popUpTo("autotest") { inclusive = true }
        }
    }
    val afterNotOk: () -> Unit = {
        controller.navigate("login") {
            popUpTo("autotest") { inclusive = true }
        }
    }
    model.startAutotest(context, afterOk, afterNotOk)
}
