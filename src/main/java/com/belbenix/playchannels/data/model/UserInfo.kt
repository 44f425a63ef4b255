/*
 * Account status fields; each is a nullable String that defaults to null.
 */
package com.belbenix.playchannels.data.model

data class UserInfo(
    val username: String? = null,
    val status: String? = null,
    val exp_date: String? = null,
    val active_cons: String? = null,
    val max_connections: String? = null
)
