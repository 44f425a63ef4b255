/*
 * Renders the login error message as text on a rounded pill with a fixed background color and a
 * LoginFocusedRed outline at 60% alpha, reading the message from the shared login state.
 */
package com.belbenix.playchannels.ui.login

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Error banner shown inside the login screen's animated visibility block.
 */
@Composable
internal fun AnimatedVisibilityScope.LoginScreenAnimatedErrorText(
    uiState: State<LoginUiState>,
) {
    // A null errorMessage becomes an empty string, so the pill still draws if shown without a
    // message. Background and border come before padding, so the padding sits inside the outlined
    // shape.
    Text(
        text = uiState.value.errorMessage.orEmpty(),
        modifier = Modifier
            .background(
                color = Color(0xEE12121A),
                shape = RoundedCornerShape(24.dp)
            )
            .border(
                width = 1.dp,
                color = LoginFocusedRed.copy(alpha = 0.6f),
                shape = RoundedCornerShape(24.dp)
            )
            .padding(horizontal = 22.dp, vertical = 12.dp),
        color = LoginFocusedRed,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}
