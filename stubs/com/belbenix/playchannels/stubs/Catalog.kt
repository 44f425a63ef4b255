// Stand-in data for the panel and Xtream stand-ins (not a real server): the accounts, codes,
// reports and catalogue of stubs/catalog.json, with the dates made absolute at load time. Both
// stand-ins share one Catalog, so a trial created by the panel is an account of the Xtream server.
package com.belbenix.playchannels.stubs

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

private const val DAY = 86_400L

fun nowSeconds(): Long = System.currentTimeMillis() / 1000

/** catalog.json as written; property names are the file's keys in camelCase. */
class CatalogFile(
    val serverName: String, val trialDays: Int, val accounts: List<AccountEntry>,
    val rechargeCodes: List<Recharge>, val login: JsonObject, val support: JsonObject,
    val vodCategories: List<JsonObject>, val seriesCategories: List<JsonObject>,
    val movies: List<Movie>, val series: List<Series>, val reports: List<Report>,
)

class AccountEntry(
    val username: String, val password: String, val daysLeft: Int, val maxConnections: Int,
    val accessCodes: List<String>,
)

/** A recharge code adding days to an account once it is paid. */
class Recharge(val code: String, val username: String, val days: Int, var paid: Boolean)

class Movie(
    val streamId: Int, val name: String, val categoryId: String, val addedDaysAgo: Int,
    val rating: String, val genre: String, val year: String, val duration: String, val plot: String,
)

class Series(
    val seriesId: Int, val name: String, val categoryId: String, val modifiedDaysAgo: Int,
    val rating: String, val genre: String, val year: String, val plot: String,
    val seasons: List<Season>,
)

class Season(val episodes: List<EpisodeEntry>)

class EpisodeEntry(val id: Int, val title: String)

/** expDate is unix seconds. */
class Account(val username: String, val password: String, @Volatile var expDate: Long, val maxConnections: Int) {
    val active: Boolean get() = expDate > nowSeconds()
}

/** A problem report. The file's reports carry daysAgo; the Catalog sets id and createdAt (unix seconds). */
class Report(
    val username: String, val contentType: String, val contentId: Int, val contentTitle: String,
    val issueType: String, val status: String = "analyzing", val statusLabel: String = "Em análise",
    val daysAgo: Int = 0,
) {
    var id = 0
    var createdAt = 0L

    fun toJson(): Map<String, Any> = mapOf(
        "id" to id, "username" to username, "content_type" to contentType,
        "content_id" to contentId, "content_title" to contentTitle, "issue_type" to issueType,
        "status" to status, "status_label" to statusLabel,
        "created_at" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date(createdAt * 1000)),
    )
}

/**
 * The mutable state of the stand-ins. Codes are compared in compact form (upper case, letters and
 * digits only), as the app formats them with dashes.
 */
class Catalog(val file: CatalogFile) {
    private val accounts = LinkedHashMap<String, Account>()
    private val accessCodes = HashMap<String, String>()
    private val recharges = HashMap<String, Recharge>()
    private val redeemed = HashSet<Recharge>()
    private val trialsByDevice = HashMap<String, String>()
    private val reports = ArrayList<Report>()

    init {
        val now = nowSeconds()
        for (a in file.accounts) {
            accounts[a.username] = Account(a.username, a.password, now + a.daysLeft * DAY, a.maxConnections)
            a.accessCodes.forEach { accessCodes[compact(it)] = a.username }
        }
        file.rechargeCodes.forEach { recharges[compact(it.code)] = it }
        file.reports.forEach { add(it, now - it.daysAgo * DAY) }
    }

    @Synchronized
    fun account(username: String?): Account? = accounts[username]

    /** The account only when the password matches too. */
    fun login(username: String?, password: String?): Account? =
        account(username)?.takeIf { it.password == password }

    @Synchronized
    fun accountForAccessCode(code: String): Account? = accessCodes[compact(code)]?.let { accounts[it] }

    @Synchronized
    fun recharge(code: String): Recharge? = recharges[compact(code)]

    /** The billing side of the stand-in: only test code calls this. */
    @Synchronized
    fun markRechargePaid(code: String) {
        (recharges[compact(code)] ?: error("unknown recharge code $code")).paid = true
    }

    /** Adds the code's days once, counted from now when the account has already expired. */
    @Synchronized
    fun redeem(recharge: Recharge): Account {
        val account = accounts.getValue(recharge.username)
        if (redeemed.add(recharge)) account.expDate = maxOf(account.expDate, nowSeconds()) + recharge.days * DAY
        return account
    }

    /**
     * The device's trial account, created on the first call with a generated user and password.
     * The access code asked with becomes a code of the trial as well.
     */
    @Synchronized
    fun trialFor(deviceId: String, accessCode: String): Account {
        val account = trialsByDevice[deviceId]?.let { accounts[it] } ?: run {
            val username = "teste${1000 + trialsByDevice.size + 1}"
            val password = UUID.randomUUID().toString().take(8)
            Account(username, password, nowSeconds() + file.trialDays * DAY, 1).also {
                accounts[username] = it
                trialsByDevice[deviceId] = username
            }
        }
        if (accessCode.isNotBlank()) accessCodes.putIfAbsent(compact(accessCode), account.username)
        return account
    }

    @Synchronized
    fun add(report: Report, createdAt: Long = nowSeconds()): Report = report.also {
        it.id = reports.size + 1
        it.createdAt = createdAt
        reports += it
    }

    /** Newest first. */
    @Synchronized
    fun reportsOf(username: String): List<Report> =
        reports.filter { it.username == username }.sortedWith(compareBy({ -it.createdAt }, { -it.id }))

    private fun compact(code: String) = code.uppercase(Locale.ROOT).filter { it.isLetterOrDigit() }

    companion object {
        private val gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()

        /** Reads catalog.json from the classpath (Maven copies stubs/ onto the test classpath). */
        fun load(): Catalog {
            val stream = Catalog::class.java.getResourceAsStream("/catalog.json")
                ?: error("catalog.json is not on the classpath")
            return Catalog(stream.reader().use { gson.fromJson(it, CatalogFile::class.java) })
        }
    }
}
