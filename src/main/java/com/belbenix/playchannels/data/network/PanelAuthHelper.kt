/*
 * Authenticates against the panel and turns HTTP error replies into a PanelAuthResponse instead of
 * throwing. A non-2xx reply is first read as a JSON PanelAuthResponse from its error body. If that
 * body is missing or unparseable, a generic failure carrying the status code is built.
 */
package com.belbenix.playchannels.data.network

import com.google.gson.Gson
import com.belbenix.playchannels.data.api.PanelService
import com.belbenix.playchannels.data.model.PanelAuthRequest
import com.belbenix.playchannels.data.model.PanelAuthResponse
import retrofit2.HttpException

object PanelAuthHelper {

    private val gson = Gson()

    suspend fun authenticate(
        panelService: PanelService,
        request: PanelAuthRequest
    ): PanelAuthResponse {
        // Only HttpException is caught, so I/O and other exceptions still reach the caller.
        return try {
            panelService.authenticate(request)
        } catch (e: HttpException) {
            parseErrorResponse(e) ?: PanelAuthResponse(
                success = false,
                message = "Erro ${e.code()} ao conectar com o painel"
            )
        }
    }

    private fun parseErrorResponse(exception: HttpException): PanelAuthResponse? {
        val body = exception.response()?.errorBody()?.string() ?: return null
        return try {
            gson.fromJson(body, PanelAuthResponse::class.java)
        } catch (_: Exception) {
            null
        }
    }
}
