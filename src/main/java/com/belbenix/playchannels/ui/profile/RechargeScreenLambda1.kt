package com.belbenix.playchannels.ui.profile

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.belbenix.playchannels.data.model.PanelLoginType

/**
 * Keeps every RechargeContent argument, both changed-flag words and the default flags, so each
 * invoke repeats that call.
 */
class RechargeScreenLambda1(
    val items: List<RechargeOption>,
    val type: PanelLoginType,
    val title: String,
    val subtitle: String,
    val hint: String,
    val enabled: Boolean,
    val onSelectAmount: Function1<String, Unit>,
    val onSelectMethod: Function1<RechargePaymentMethod, Unit>,
    val onValueChange: Function1<String, Unit>,
    val onSubmit: Function1<String, Unit>,
    val onClick: Function0<Unit>,
    val modifier: Modifier,
    val changedFlags: Int,
    val changedFlags1: Int,
    val defaultFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // Order must match RechargeContent's parameters; the Composer and Int come from each
        // caller.
        RechargeContent(items, type, title, subtitle, hint, enabled, onSelectAmount, onSelectMethod, onValueChange, onSubmit, onClick, modifier, changedFlags, changedFlags1, defaultFlags, p1, p2);
    }
}
