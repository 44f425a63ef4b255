/*
 * Fetches a new account expiration with the session credentials and writes it to both the session
 * and the observable state.
 */
package com.belbenix.playchannels

import androidx.compose.runtime.MutableState
import com.belbenix.playchannels.data.session.ServerSession
import com.belbenix.playchannels.ui.home.HomeViewModel

suspend fun refreshExpDate(
    homeViewModel: HomeViewModel,
    session: ServerSession,
    expDate: MutableState<String?>
) {
    val refreshedExpDate =
        homeViewModel.refreshAccountExpiration(
        user = session.username,
        pass = session.password,
    )
    // A null result leaves both earlier values as they were.
    if (refreshedExpDate != null) {
        session.expDate = refreshedExpDate
        expDate.value = refreshedExpDate
    }
}
