/*
 * Fixed ARGB colours, all fully opaque, shared across the app's screens as its palette.
 */
package com.belbenix.playchannels.ui.theme

import androidx.compose.ui.graphics.Color

val Black = Color(0xFF000000)
val White = Color(0xFFFFFFFF)
val Red = Color(0xFFE50914)
val GrayText = Color(0xFFB3B3B3)
val ButtonGray = Color(0xFF333333)
val DarkGray = Color(0xFF1C1C1C)
val LightGray = Color(0xFF454545)
