// Stand-in for the IPTV panel (not the real panel): api/config.php, api/servers.php, api/auth.php,
// api/autotest.php and api/reports.php as PanelService calls them, answered from the shared
// Catalog. It signs in accounts and codes, creates one trial per device, and as a billing stand-in
// answers every recharge code unpaid until test code calls markRechargePaid.
package com.belbenix.playchannels.stubs

import com.sun.net.httpserver.HttpExchange

class PanelStandIn(
    private val xtreamBaseUrl: String,
    val catalog: Catalog = Catalog.load(),
    /** config.php's chatbot_enabled. */
    @Volatile var chatbotEnabled: Boolean = true,
    /** How autotest.php answers; see [AutotestMode]. */
    @Volatile var autotestMode: AutotestMode = AutotestMode.TRIAL,
    /** When set, every path answers this HTTP status (e.g. 500), as a broken panel would. */
    @Volatile var outageStatus: Int? = null,
) : HttpStandIn() {

    /**
     * TRIAL: a trial account per device. MANUAL_LOGIN: success=false, manual_login_required=true.
     * CHATBOT_OFF: success=false and no server, with the panel's "Chatbot desativado" message.
     */
    enum class AutotestMode { TRIAL, MANUAL_LOGIN, CHATBOT_OFF }

    /** Ends with a slash, as a Retrofit base URL. */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(port: Int = 0): PanelStandIn = apply { listen(port) }

    /** Test code only: the billing side marks the recharge code paid. */
    fun markRechargePaid(code: String) = catalog.markRechargePaid(code)

    private val servers get() = listOf(mapOf("id" to 1, "name" to catalog.file.serverName, "url" to xtreamBaseUrl, "priority" to 1))

    override fun handle(exchange: HttpExchange) {
        outageStatus?.let { return exchange.json(it, mapOf("success" to false, "message" to "Erro $it")) }
        when ("${exchange.requestMethod} ${exchange.requestURI.path}") {
            "GET /api/config.php" -> exchange.json(200, mapOf(
                "success" to true, "login" to catalog.file.login, "chatbot_enabled" to chatbotEnabled,
                "servers" to servers, "support" to catalog.file.support,
            ))
            "GET /api/servers.php" -> exchange.json(200, mapOf("success" to true, "servers" to servers))
            "POST /api/auth.php" -> auth(exchange)
            "POST /api/autotest.php" -> autotest(exchange)
            "POST /api/reports.php" -> submitReport(exchange)
            "GET /api/reports.php" -> listReports(exchange)
            else -> exchange.notFound()
        }
    }

    private fun refuse(exchange: HttpExchange, status: Int, message: String, extra: Map<String, Any> = emptyMap()) =
        exchange.json(status, mapOf("success" to false, "message" to message) + extra)

    /** The answer of a sign-in, shared by auth.php and autotest.php. */
    private fun signedIn(exchange: HttpExchange, account: Account, message: String, accessCode: String? = null) =
        exchange.json(200, mapOf(
            "success" to true, "message" to message, "server_url" to xtreamBaseUrl,
            "server_name" to catalog.file.serverName, "access_code" to accessCode,
            "auth_username" to account.username, "auth_password" to account.password,
            "user_info" to mapOf("username" to account.username, "status" to "Active", "exp_date" to account.expDate.toString()),
        ))

    private fun auth(exchange: HttpExchange) {
        val body = exchange.jsonBody() ?: return refuse(exchange, 400, "Requisição inválida")
        when (body.text("login_type").lowercase()) {
            "account", "conta" -> {
                val username = body.text("username")
                val password = body.text("password")
                if (username.isEmpty() || password.isEmpty()) return refuse(exchange, 400, "Preencha usuário e senha")
                val account = catalog.login(username, password) ?: return refuse(exchange, 401, "Usuário ou senha inválidos")
                if (!account.active) return refuse(exchange, 401, "Sua conta expirou. Renove seu acesso.")
                signedIn(exchange, account, "Login realizado com sucesso")
            }
            "code", "codigo" -> {
                val code = body.text("access_code")
                if (code.isEmpty()) return refuse(exchange, 400, "Informe o código de acesso")
                val recharge = catalog.recharge(code)
                val account = when {
                    recharge == null -> catalog.accountForAccessCode(code) ?: return refuse(exchange, 401, "Código de acesso inválido")
                    !recharge.paid -> return refuse(exchange, 402, "Código de recarga aguardando pagamento")
                    else -> catalog.redeem(recharge)
                }
                if (!account.active) return refuse(exchange, 401, "Seu acesso expirou. Use um código de recarga.")
                signedIn(exchange, account, "Login realizado com sucesso", code)
            }
            else -> refuse(exchange, 400, "Tipo de login inválido")
        }
    }

    private fun autotest(exchange: HttpExchange) {
        val body = exchange.jsonBody() ?: return refuse(exchange, 400, "Requisição inválida")
        val deviceId = body.text("device_id")
        val accessCode = body.text("access_code")
        when (autotestMode) {
            AutotestMode.MANUAL_LOGIN ->
                return refuse(exchange, 200, "Teste automático indisponível. Faça login manual.", mapOf("manual_login_required" to true))
            AutotestMode.CHATBOT_OFF -> return refuse(exchange, 200, "Chatbot desativado no painel")
            AutotestMode.TRIAL -> Unit
        }
        if (deviceId.isEmpty()) return refuse(exchange, 400, "Dispositivo não informado")
        val trial = catalog.trialFor(deviceId, accessCode)
        if (!trial.active) {
            return refuse(exchange, 200, "O teste gratuito deste aparelho expirou. Entre com sua conta ou código.", mapOf("manual_login_required" to true))
        }
        signedIn(exchange, trial, "Teste gratuito ativo", accessCode)
    }

    private fun submitReport(exchange: HttpExchange) {
        val body = exchange.jsonBody() ?: return refuse(exchange, 400, "Requisição inválida")
        val username = body.text("username")
        val contentId = body.text("content_id").toIntOrNull()
        val issueType = body.text("issue_type")
        if (catalog.account(username) == null) return refuse(exchange, 200, "Usuário não encontrado")
        if (contentId == null || issueType.isEmpty()) return refuse(exchange, 400, "Dados do relato incompletos")
        val report = catalog.add(Report(username, body.text("content_type"), contentId, body.text("content_title"), issueType))
        exchange.json(200, mapOf("success" to true, "message" to "Relato enviado", "id" to report.id))
    }

    private fun listReports(exchange: HttpExchange) {
        val username = exchange.query()["username"].orEmpty()
        if (username.isBlank()) return refuse(exchange, 400, "Usuário não informado")
        exchange.json(200, mapOf("success" to true, "reports" to catalog.reportsOf(username).map { it.toJson() }))
    }
}
