// Stand-in for the app's own API server (not reachable from here): answers every endpoint of
// app.network.ApiService on this machine from state kept in memory, seeded from
// stubs/server/seed.json. Run alone through main() (see README), or start one in a test.
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class User(val id: Int = 0, var email: String? = null, var first_name: String? = null, var last_name: String? = null,
           var profile_picture: String? = null, val access_token: String = "", val friend_code: String = "",
           val facebook_token: String? = null, var phone_number: String? = null, var phone_number_added: Boolean = false)
class Team(val id: Int = 0, val name: String = "", val sport: String = "", val primary_color: String = "", val secondary_color: String = "")
class Sport(val code: String = "", val friendly_name: String = "")
class GameWeek(val id: Int = 0, val sport: String = "", val game_week: String = "")
/** kickoff_hours counts from the server's start, so the seed's games stay current. */
class Game(val id: Int = 0, val sport: String = "", val game_week: String = "", val kickoff_hours: Double = 0.0,
           val home_team_id: Int = 0, val away_team_id: Int = 0, val home_record_overall: String = "",
           val away_record_overall: String = "", val home_team_win_points: Int = 0, val away_team_win_points: Int = 0,
           var final_home_score: Int? = null, var final_away_score: Int? = null)
/** A friendship (either way round), or a friend request from [from] to [to]. */
class Link(val from: Int = 0, val to: Int = 0)
class Pick(val user_id: Int = 0, val game_id: Int = 0, val home_or_away: String = "")
class State(val users: MutableList<User> = mutableListOf(), val friends: MutableList<Link> = mutableListOf(),
            val requests: MutableList<Link> = mutableListOf(), val sports: List<Sport> = listOf(), val teams: List<Team> = listOf(),
            val game_weeks: List<GameWeek> = listOf(), val games: MutableList<Game> = mutableListOf(),
            val picks: MutableList<Pick> = mutableListOf())

class ApiServer(port: Int = 0, seed: File = File("stubs/server/seed.json")) {
    private val gson = Gson()
    val state: State = gson.fromJson(seed.readText(), State::class.java)
    /** What the server would send by e-mail (log-in link token by address) and SMS (code by number). */
    val sentLinks = mutableMapOf<String, String>()
    val sentCodes = mutableMapOf<String, String>()
    /** When set, every request is answered with this status (429, 503, ...); stop() takes the server down. */
    @Volatile var failWith: Int? = null
    /** How long a texted code can be confirmed (0 makes every code expired). */
    @Volatile var codeLifeMs = 10 * 60_000L
    private val started = System.currentTimeMillis()
    private val pendingPhones = mutableMapOf<Int, Triple<String, String, Long>>()
    private val photos = mutableMapOf<Int, ByteArray>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url: String get() = "http://localhost:${http.address.port}/"

    init {
        http.createContext("/") { ex -> try { answer(ex) } finally { ex.close() } }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    private class Fail(val code: Int, message: String, val kind: String? = null) : Exception(message)

    private fun answer(ex: HttpExchange) {
        val (code, body) = try {
            failWith?.let { throw Fail(it, "The server is failing on purpose.") }
            200 to route(ex)
        } catch (f: Fail) {
            // kind goes last, after errorMessage.
            f.code to linkedMapOf("errorMessage" to f.message, "kind" to f.kind)
        } catch (e: RuntimeException) {
            500 to mapOf("errorMessage" to e.toString())
        }
        val bytes = body as? ByteArray ?: gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", if (body is ByteArray) "image/jpeg" else "application/json")
        // Each answer closes its connection, so no request waits on a kept-alive one.
        ex.responseHeaders.add("Connection", "close")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun route(ex: HttpExchange): Any {
        val path = ex.requestURI.path.trim('/')
        val query = ex.requestURI.query?.split("&")?.associate { it.substringBefore("=") to it.substringAfter("=") }.orEmpty()
        val raw = ex.requestBody.readBytes()
        val json = if (ex.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/json"))
            gson.fromJson(String(raw), JsonObject::class.java) else JsonObject()
        fun str(name: String) = json.get(name)?.asString ?: throw Fail(400, "$name is missing.")
        fun int(name: String) = json.get(name)?.asInt ?: throw Fail(400, "$name is missing.")
        val route = "${ex.requestMethod} $path"
        when {
            route == "POST login/facebook" -> return profile(state.users.find { it.facebook_token == str("facebook_access_token") }
                    ?: throw Fail(400, "Facebook login failed."), "You are logged in.")
            route == "POST login/email/passwordless" -> {
                val email = str("email").trim().lowercase()
                if ('@' !in email) throw Fail(400, "Enter a valid e-mail address.")
                val user = state.users.find { it.email == email } ?: User(state.users.maxOf { it.id } + 1, email,
                        access_token = UUID.randomUUID().toString(), friend_code = newFriendCode()).also { state.users += it }
                sentLinks[email] = user.access_token
                return message("We e-mailed a login link to $email.")
            }
            route.startsWith("GET photos/") -> return photos[path.substringAfter('/').toInt()] ?: throw Fail(404, "No such photo.")
        }
        val me = state.users.find { ex.requestHeaders.getFirst("Authorization") == "Bearer ${it.access_token}" }
                ?: throw Fail(401, "Log in again.")
        return when (route) {
            "GET me" -> profile(me, "Your profile.")
            "POST me" -> {
                val parts = parts(ex.requestHeaders.getFirst("Content-Type").substringAfter("boundary="), raw)
                me.first_name = parts["first_name"]?.let { String(it) } ?: throw Fail(400, "first_name is missing.")
                me.last_name = parts["last_name"]?.let { String(it) } ?: throw Fail(400, "last_name is missing.")
                photos[me.id] = parts["profile_photo"] ?: throw Fail(400, "profile_photo is missing.")
                me.profile_picture = "${url}photos/${me.id}?at=${System.currentTimeMillis()}"
                profile(me, "Your profile is updated.")
            }
            "POST me/phone_number" -> {
                val number = str("phone_number")
                checkFree(me, number)
                val code = (100000..999999).random().toString()
                pendingPhones[me.id] = Triple(number, code, System.currentTimeMillis())
                sentCodes[number] = code
                message("We sent a code to $number.")
            }
            "POST me/phone_number/confirm" -> {
                val (number, code) = pendingPhones[me.id]?.takeIf { System.currentTimeMillis() - it.third < codeLifeMs }
                        ?: throw Fail(409, "This code has expired. Ask for a new one.", "expired")
                if (str("confirm_code") != code) throw Fail(409, "That code does not match.", "no-match")
                checkFree(me, number)
                pendingPhones.remove(me.id)
                me.phone_number = number
                me.phone_number_added = true
                message("Your phone number is added.")
            }
            "GET users/friend" -> byCode(query["code"].orEmpty()).let { other ->
                mapOf("message" to "Friend found.", "friend" to public(other, state.requests.any { between(it, me.id, other.id) }))
            }
            "GET users/friends" -> page(friendsOf(me), query["friend_id"]?.toInt() ?: 0, "friends", false)
            "GET users/friends/requests" ->
                page(state.requests.filter { it.to == me.id }.map { user(it.from) }, query["friend_request_id"]?.toInt() ?: 0, "requests", true)
            "POST users/friend/requests" -> {
                val other = canBefriend(me, byCode(str("friend_code")))
                if (state.requests.any { between(it, me.id, other.id) }) throw Fail(409, "A friend request is already waiting.")
                state.requests += Link(me.id, other.id)
                message("Friend request sent to ${other.first_name}.")
            }
            "POST users/friend" -> {
                // A friend code is the owner's invitation; an id accepts that user's request.
                val other = canBefriend(me, if (json.has("code")) byCode(str("code")) else user(int("friend_id")).also { other ->
                    if (state.requests.none { it.from == other.id && it.to == me.id }) throw Fail(400, "There is no friend request from this user.")
                })
                state.requests.removeAll { between(it, me.id, other.id) }
                state.friends += Link(me.id, other.id)
                message("You and ${other.first_name} are now friends.")
            }
            "DELETE users/friend" -> {
                val id = int("friend_id")
                if (!(state.friends.removeAll { between(it, me.id, id) } or state.requests.removeAll { between(it, me.id, id) }))
                    throw Fail(400, "This user is not your friend and sent no request.")
                message("Removed.")
            }
            "POST users/friend/suggested" -> {
                if (!me.phone_number_added) throw Fail(403, "Add your phone number to find your contacts in the app.")
                val inApp = mutableListOf<User>()
                val notInApp = mutableListOf<JsonObject>()
                for (contact in json.getAsJsonArray("contacts").map { it.asJsonObject }) {
                    val keys = listOf("emails", "phone_numbers").flatMap { contact.getAsJsonArray(it)?.map { v -> norm(v.asString) }.orEmpty() }
                    val match = state.users.find { it.id != me.id && listOfNotNull(it.email, it.phone_number).any { k -> norm(k) in keys } }
                    if (match == null) notInApp += contact else if (!areFriends(me.id, match.id) && match !in inApp) inApp += match
                }
                mapOf("message" to "Suggested friends.", "not_in_app" to notInApp, "in_app" to inApp.map { public(it) })
            }
            "GET games" -> mapOf("message" to "All games.", "games" to state.games.map { game(it) }, "sports" to state.sports,
                    "missing_data" to missingData(state.games))
            "GET games/leaderboards" -> {
                val sport = query["sport"]
                if (state.sports.none { it.code == sport }) throw Fail(400, "Unknown sport.")
                val weeks = state.game_weeks.filter { it.sport == sport }
                val boards = weeks.flatMap { week -> (listOf(me) + friendsOf(me)).map { user ->
                    val weekGames = state.games.filter { it.sport == sport && it.game_week == week.game_week }
                    mapOf("id" to week.id * 100000 + user.id, "sport" to sport, "game_week" to week.game_week, "user" to public(user),
                            "user_score" to state.picks.filter { p -> p.user_id == user.id && weekGames.any { it.id == p.game_id } }.sumOf { points(it) })
                } }
                mapOf("message" to "Leaderboards.", "leaderboards" to boards, "game_weeks" to weeks,
                        "missing_data" to missingData(state.games.filter { it.sport == sport }))
            }
            "POST games/winner" -> {
                val game = state.games.find { it.id == int("game_id") } ?: throw Fail(400, "No such game.")
                val side = str("home_or_away")
                if (side != "home" && side != "away") throw Fail(400, "Pick home or away.")
                if (kickoff(game).time <= System.currentTimeMillis()) throw Fail(409, "This game has already started.")
                state.picks.removeAll { it.user_id == me.id && it.game_id == game.id }
                state.picks += Pick(me.id, game.id, side)
                message("Your pick is saved.")
            }
            else -> throw Fail(404, "No such endpoint.")
        }
    }

    private fun message(text: String) = mapOf("message" to text)

    private fun user(id: Int) = state.users.find { it.id == id } ?: throw Fail(400, "No such user.")

    private fun byCode(code: String) = state.users.find { it.friend_code == code } ?: throw Fail(400, "No one has the friend code $code.")

    private fun between(link: Link, a: Int, b: Int) = link.from == a && link.to == b || link.from == b && link.to == a

    private fun areFriends(a: Int, b: Int) = state.friends.any { between(it, a, b) }

    private fun friendsOf(me: User) = state.users.filter { it.id != me.id && areFriends(me.id, it.id) }

    private fun canBefriend(me: User, other: User): User {
        if (other.id == me.id) throw Fail(400, "That is your own friend code.")
        if (areFriends(me.id, other.id)) throw Fail(409, "You are already friends.")
        return other
    }

    private fun newFriendCode(): String = generateSequence { (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("") }
            .first { code -> state.users.none { it.friend_code == code } }

    /** A number confirmed by another account meanwhile is taken, at the code step too. */
    private fun checkFree(me: User, number: String) {
        if (state.users.any { it.id != me.id && it.phone_number_added && norm(it.phone_number!!) == norm(number) })
            throw Fail(409, "This phone number belongs to another account.", "phone-number-taken")
    }

    /** An address in lower case; a number as its last ten digits, so "+1 201 ..." and "(201) ..." match. */
    private fun norm(key: String) = if ('@' in key) key.trim().lowercase() else key.filter { it.isDigit() }.takeLast(10)

    private fun public(user: User, pending: Boolean = false) = mapOf("id" to user.id, "first_name" to user.first_name,
            "last_name" to user.last_name, "profile_picture" to user.profile_picture, "friend_code" to user.friend_code, "pending" to pending)

    private fun profile(me: User, text: String) = mapOf("message" to text, "user" to me, "friends" to friendsOf(me).map { public(it) })

    private fun page(users: List<User>, after: Int, key: String, pending: Boolean): Map<String, Any> {
        val rest = users.filter { it.id > after }.sortedBy { it.id }
        return mapOf("message" to "Page.", key to rest.take(PAGE_SIZE).map { public(it, pending) }, "more_available" to (rest.size > PAGE_SIZE))
    }

    private fun kickoff(game: Game) = Date(started + (game.kickoff_hours * HOUR_MS).toLong())

    /** A game that kicked off FINAL_AFTER_HOURS ago and still has no final score lacks its data. */
    private fun missingData(games: List<Game>) =
        games.any { it.final_home_score == null && kickoff(it).time < System.currentTimeMillis() - FINAL_AFTER_HOURS * HOUR_MS }

    private fun game(game: Game) = gson.toJsonTree(game).asJsonObject.apply {
        addProperty("kickoff", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(kickoff(game)))
        add("home_team", gson.toJsonTree(state.teams.find { it.id == game.home_team_id }))
        add("away_team", gson.toJsonTree(state.teams.find { it.id == game.away_team_id }))
    }

    /** A right pick of a finished game earns the winner's points; ties earn nothing. */
    private fun points(pick: Pick): Int {
        val game = state.games.first { it.id == pick.game_id }
        val home = game.final_home_score ?: return 0
        val away = game.final_away_score ?: return 0
        return when {
            pick.home_or_away == "home" && home > away -> game.home_team_win_points
            pick.home_or_away == "away" && away > home -> game.away_team_win_points
            else -> 0
        }
    }

    /** Reads a multipart/form-data body into its parts' bytes by part name. */
    private fun parts(boundary: String, raw: ByteArray): Map<String, ByteArray> =
        String(raw, Charsets.ISO_8859_1).split("--$boundary").filter { "name=\"" in it }.associate { part ->
            val (head, body) = part.split("\r\n\r\n", limit = 2)
            head.substringAfter("name=\"").substringBefore('"') to body.removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }

    companion object {
        const val PAGE_SIZE = 100
        const val FINAL_AFTER_HOURS = 4
        private const val HOUR_MS = 3_600_000L
    }
}

/** Starts the stand-in alone. Arguments: port (default 8080), seed file. */
fun main(args: Array<String>) {
    val server = ApiServer(args.getOrNull(0)?.toInt() ?: 8080, File(args.getOrNull(1) ?: "stubs/server/seed.json")).start()
    println("Stand-in API server at ${server.url} (start the app with -Dfanblitz.apiUrl=${server.url})")
}
