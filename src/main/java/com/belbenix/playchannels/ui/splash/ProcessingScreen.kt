/*
 * Shows a waiting screen over the shared splash background: a dark card near the top with two
 * pulsing dots, a status heading, a fixed explanatory paragraph and, when given, an access code,
 * plus a tip pinned to the bottom. One infinite transition drives the alpha of both dots, so they
 * stay in step. The screen holds no state of its own. Callers change what it shows only through
 * the two parameters, and recomposition redraws it.
 */
package com.belbenix.playchannels.ui.splash

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belbenix.playchannels.ui.common.SplashBackground
import com.belbenix.playchannels.ui.theme.Red
import com.belbenix.playchannels.ui.theme.White

/**
 * Both parameters have defaults, so the screen can be called with no arguments. An empty or blank
 * accessCode hides the code line.
 */
@Composable
fun ProcessingScreen(
    accessCode: String = "",
    statusMessage: String = "Processando informação",
) {
    // The transition is remembered, so it keeps running across recompositions instead of
    // restarting each time the parameters change.
    val pulse = rememberInfiniteTransition(label = "processing")
    // Reverse mode moves alpha from 0.35 to 1 over 900 ms and back again. Because it never reaches
    // zero, the dot never vanishes fully.
    val alpha by pulse.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(900),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulse",
    )

    SplashBackground {
        // Padding is applied on both sides of clip and background. The outer 40/48 dp insets the
        // card from the screen edges, and the inner 28/22 dp keeps content off the rounded edge.
        // Reordering these would change which area gets the dark fill, which 0xCC makes about 80%
        // opaque.
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(start = 40.dp, top = 48.dp, end = 40.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xCC000000))
                .padding(horizontal = 28.dp, vertical = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The second dot's alpha is 1.35 minus the first. At alpha 0.35 it is 1.0, and at 1.0
            // it is 0.35, so both dots share the same range, mirrored.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .alpha(alpha)
                        .background(White, CircleShape),
                )
                // Pulses opposite to the first dot
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .alpha(1f - alpha + 0.35f)
                        .background(Red, CircleShape),
                )
            }

            Spacer(Modifier.height(20.dp))
            Text(
                text = statusMessage,
                color = White,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Estamos processando informação. Esta ação pode levar alguns minutos, então sente-se e relaxe.",
                color = White.copy(alpha = 0.88f),
                fontSize = 15.sp,
                lineHeight = 22.sp,
                textAlign = TextAlign.Center,
            )
            // Because the check is isNotBlank, a code of only spaces counts as absent. The spacer
            // sits inside the check too, so no gap is left behind.
            if (accessCode.isNotBlank()) {
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "Código: $accessCode",
                    color = White.copy(alpha = 0.75f),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // The tip is a sibling of the card, not a child, so it is placed against the bottom of the
        // background rather than following the card's content.
        Text(
            text = buildAnnotatedString {
                // The label and message spans are styled separately within one Text, so they wrap
                // together as a single centred paragraph.
                withStyle(SpanStyle(color = Red, fontWeight = FontWeight.SemiBold)) {
                    append("Dica: ")
                }
                withStyle(SpanStyle(color = White.copy(alpha = 0.85f))) {
                    append("segure OK num filme pra adicionar aos Favoritos.")
                }
            },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 24.dp, end = 24.dp, bottom = 36.dp),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
    }
}
