/*
 * Starts the autotest via the view model and hands it two navigation callbacks: afterOk
 * invalidates the Xtream service holder and opens main, while afterNotOk opens login.
 */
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
    retry: Boolean = false,
) {
    val afterOk: () -> Unit = {
        holder.invalidate()
        controller.navigate("main") {
            // The inclusive pop removes autotest itself from the back stack, so Back cannot return
            // to the finished test.
            popUpTo("autotest") { inclusive = true }
        }
    }
    val afterNotOk: () -> Unit = {
        controller.navigate("login") {
            popUpTo("autotest") { inclusive = true }
        }
    }
    // A retry resets the view model's state before starting again.
    if (retry) model.retry(context, afterOk, afterNotOk) else model.startAutotest(context, afterOk, afterNotOk)
}
