/*
 * Server connection details; every field, ports included, is a String.
 */
package com.belbenix.playchannels.data.model

data class ServerInfo(
    val url: String,
    val port: String,
    val https_port: String,
    val server_protocol: String,
    val timezone: String
)
