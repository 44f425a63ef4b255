package com.belbenix.playchannels.ui.profile

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Holds one ProfileSection call's arguments and flags so the call can repeat unchanged.
 */
class ProfileScreenLambda11(
    val title: String,
    val subtitle: String,
    val primary: String,
    val secondary: String,
    val footer: String,
    val modifier: Modifier,
    val changedFlags: Int,
    val defaultFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        ProfileSection(title, subtitle, primary, secondary, footer, modifier, changedFlags, defaultFlags, p1, p2);
    }
}
