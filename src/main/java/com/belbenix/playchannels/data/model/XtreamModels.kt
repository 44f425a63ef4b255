/*
 * Reads JSON values that arrive as numbers or text.
 */
package com.belbenix.playchannels.data.model

fun Any?.asIntOrNull(): Int? = when (this) {
    null -> null
    is Number -> this.toInt()
    is String -> this.toIntOrNull()
    else -> this.toString().toIntOrNull()
}

fun Any?.asIdString(): String? = when (this) {
    // A number 12.0 gives "12"; blank text gives null.
    null -> null
    is Number -> this.toLong().toString()
    is String -> this.ifBlank { null }
    else -> this.toString()
}
