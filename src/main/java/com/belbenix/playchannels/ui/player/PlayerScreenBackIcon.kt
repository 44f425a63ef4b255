/*
 * Shared composable lambda that draws a white 28 dp back arrow, which mirrors automatically in
 * right-to-left layouts and is announced to accessibility services as "Voltar".
 */
package com.belbenix.playchannels.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belbenix.playchannels.ui.theme.White

internal val playerScreenBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Voltar",
        modifier = Modifier.size(28.dp),
        tint = White,
    )
}
