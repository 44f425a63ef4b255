/*
 * Copies the session's expiration date into the observable state, but only when the current route
 * is "home".
 */
package com.belbenix.playchannels

import androidx.compose.runtime.MutableState
import com.belbenix.playchannels.data.session.ServerSession

fun expDateOnHomeRoute(
    currentRoute: String?,
    session: ServerSession,
    expDate: MutableState<String?>
) {
    if (currentRoute == "home") {
        expDate.value = session.expDate
    }
}
