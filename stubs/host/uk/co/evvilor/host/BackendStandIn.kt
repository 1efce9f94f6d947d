// Stand-in for the app's backend servers (sign-in is a plain stand-in that accepts the accounts it holds):
// every endpoint of network/*.kt on one port of 127.0.0.1, for the start command and the tests. Accounts,
// memberships, tokens and usages live in memory; restaurants, brands, chains, cuisines, offers, places,
// terms, the home configuration and the tile images come from stubs/data/backend/. Customer calls take
// "Authorization: Bearer <customerAccessToken>" from auth/login. Point the app at [BackendStandIn.url]
// through the system property evvilor.backend.url.
package uk.co.evvilor.host

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/** One usage flag of a membership, as the app's Usage holds it. */
data class Use(val available: Boolean = false, val recordSavingMandatory: String = "")

/** The usage flags of a membership, as model/UsageTypes holds them. */
data class Uses(val personal: Use = Use(true), val business: Use = Use())

/** A membership as model/Membership holds it, with the PIN that validate and add also accept (never sent). */
data class Card(
    val number: String,
    @Transient val pin: String = "",
    val name: String = "",
    val expiryDate: Date? = null,
    val benefitsAccess: Boolean = false,
    val channel: String = "b2c",
    val isActive: Boolean = true,
    val partnerImage: String = "",
    val usageTypes: Uses = Uses(),
    val partnerName: String? = null
)

/** An account and its customer (model/Customer); the password is never sent. */
data class Member(
    val email: String,
    @Transient val password: String,
    val firstName: String,
    val lastName: String,
    val memberships: List<Card> = emptyList(),
    val id: String = ""
)

class BackendStandIn {
    private class Reply(val status: Int, val body: ByteArray? = null, val type: String = JSON, val total: Int? = null)

    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val gson = GsonBuilder().registerTypeAdapter(Date::class.java, JsonSerializer<Date> { d, _, _ -> JsonPrimitive(format.format(d)) }).create()
    private val restaurants = list("restaurants.json")
    private val catalogues = mapOf("restaurant" to restaurants, "brand" to list("brands.json"), "chain" to list("chains.json"),
        "cuisine" to list("cuisines.json"), "offer" to list("offers.json"))
    private val places = list("places.json")
    private val terms = data("terms.json")
    private val home = data("home-configuration.json")
    private val members = LinkedHashMap<String, Member>()
    private val cards = LinkedHashMap<String, Card>()
    private val owners = HashMap<String, String>()
    private val tokens = HashMap<String, String>()
    private val locks = HashMap<String, Date>()
    private val usages = LinkedHashMap<String, JsonObject>()
    private val usageOwners = HashMap<String, String>()
    private var usageCount = 0
    private val events = ArrayList<JsonObject>()
    private val deletions = ArrayList<JsonObject>()
    private val resets = ArrayList<JsonObject>()
    private var server: HttpServer? = null
    lateinit var url: String
        private set

    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        url = "http://127.0.0.1:${s.address.port}/"
        return url
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Adds an account, its customer and the memberships it holds; returns it with its customer id. */
    @Synchronized
    fun addMember(member: Member): Member {
        val key = member.email.lowercase()
        require(key !in members) { "${member.email} is held already" }
        members[key] = member.copy(memberships = emptyList(), id = member.id.ifEmpty { "C${1001 + members.size}" })
        member.memberships.forEach { addMembership(it, key) }
        return member(key)!!
    }

    /** Holds a membership, owned by the member with [ownerEmail] or by no one yet (to sign up with or add). */
    @Synchronized
    fun addMembership(card: Card, ownerEmail: String? = null) {
        cards[card.number] = card
        ownerEmail?.let { owners[card.number] = it.lowercase() }
    }

    @Synchronized
    fun member(email: String): Member? =
        members[email.lowercase()]?.let { m -> m.copy(memberships = cards.values.filter { owners[it.number] == m.email.lowercase() }) }

    @Synchronized
    fun membership(number: String): Card? = cards[number]

    /** Locks the account: auth/login answers 403 with accountLocked and accountLockedUntil until then. */
    @Synchronized
    fun lockAccount(email: String, until: Date) {
        locks[email.lowercase()] = until
    }

    /** The bodies of POST event, as received. */
    @Synchronized
    fun events(): List<JsonObject> = events.toList()

    /** The usages held (POST /usage), as GET /usage lists them. */
    @Synchronized
    fun usages(): List<JsonObject> = usages.values.toList()

    /** The bodies of POST message/source/S/event/ACCOUNT_DELETION, as received. */
    @Synchronized
    fun accountDeletions(): List<JsonObject> = deletions.toList()

    /** The bodies of POST /auth/passwordReset, as received. */
    @Synchronized
    fun passwordResets(): List<JsonObject> = resets.toList()

    private fun handle(x: HttpExchange) {
        try {
            val r = try {
                synchronized(this) { route(x) }
            } catch (e: RuntimeException) {
                json(400, error(400, "Bad request: $e"))
            }
            r.total?.let { x.responseHeaders.add("x-total", it.toString()) }
            if (r.body == null) {
                x.sendResponseHeaders(r.status, -1)
            } else {
                x.responseHeaders.add("Content-Type", r.type)
                x.sendResponseHeaders(r.status, r.body.size.toLong())
                x.responseBody.write(r.body)
            }
        } finally {
            x.close()
        }
    }

    private fun route(x: HttpExchange): Reply {
        val m = x.requestMethod
        val p = x.requestURI.path
        val seg = p.trim('/').split('/')
        val q = x.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
        val body = { JsonParser.parseString(x.requestBody.reader().readText()).asJsonObject }
        return when {
            m == "POST" && p == "/auth/login" -> login(body())
            m == "POST" && p == "/auth/passwordReset" -> body().let { it.str("email")!!; resets += it; Reply(204) }
            m == "GET" && p == "/terms/channel/b2c" -> ok(terms)
            m == "GET" && p == "/membership/validate" -> validate(q["membershipNumber"]!!)
            m == "POST" && p == "/customer" -> signUp(body())
            m == "POST" && p == "/event" -> { events += body(); Reply(204) }
            m == "POST" && p == "/message/source/S/event/ACCOUNT_DELETION" -> { deletions += body(); Reply(204) }
            m == "GET" && p == "/api/gs_app_home_v1.json" -> ok(home)
            m == "GET" && p == "/geo/place/suggestions" -> places(q, false)
            m == "GET" && p == "/geo/place/geocode" -> places(q, true)
            m == "GET" && p.startsWith("/restaurant-service-proxy/v3/") -> catalogue(seg.drop(2), q)
            m == "GET" && seg.size == 2 && seg[0] in listOf("brand", "chain", "cuisine", "offer") -> catalogue(seg, q)
            seg[0] == "customer" || seg[0] == "usage" -> {
                val key = x.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.let { tokens[it] }
                if (key == null) json(403, error(403, "Missing or unknown access token")) else account(m, seg, key, body)
            }
            m == "GET" && seg.last().endsWith(".png") ->
                javaClass.getResourceAsStream("/backend/tiles/${seg.last()}")?.use { Reply(200, it.readBytes(), "image/png") } ?: notFound()
            else -> notFound()
        }
    }

    private fun login(b: JsonObject): Reply {
        val key = b.str("email")!!.lowercase()
        locks[key]?.takeIf { it.after(Date()) }?.let {
            return json(403, error(403, "Account locked").apply {
                addProperty("accountLocked", true)
                addProperty("accountLockedUntil", format.format(it))
            })
        }
        if (members[key]?.password != b.str("password")) return json(400, error(400, "Email or password not recognised"))
        val token = UUID.randomUUID().toString()
        tokens[token] = key
        return ok(JsonObject().apply { addProperty("customerAccessToken", token) })
    }

    private fun validate(number: String): Reply {
        val card = find(number)
        return ok(JsonObject().apply {
            addProperty("validMembership", card != null && valid(card))
            addProperty("associatedWithCustomer", card != null && card.number in owners)
            add("terms", terms)
        })
    }

    private fun signUp(b: JsonObject): Reply {
        val email = b.str("email")!!
        if (email.lowercase() in members) return json(409, error(409, "An account with this email address already exists"))
        val card = b.getAsJsonObject("membership")?.str("number")?.let {
            find(it)?.takeIf { c -> valid(c) && c.number !in owners } ?: return json(400, error(400, "Membership not valid"))
        }
        addMember(Member(email, b.str("password")!!, b.str("firstName")!!, b.str("lastName")!!))
        card?.let { owners[it.number] = email.lowercase() }
        return json(201, gson.toJsonTree(member(email)))
    }

    private fun account(m: String, seg: List<String>, key: String, body: () -> JsonObject): Reply {
        val member = member(key)!!
        val usage = if (seg.size == 2 && seg[0] == "usage") usages[seg[1]]?.takeIf { usageOwners[seg[1]] == key } else null
        return when {
            m == "GET" && seg == listOf("customer", "me") -> ok(gson.toJsonTree(member))
            m == "GET" && seg == listOf("customer", "me", "jwt", "appaway") -> ok(jwt(member))
            m == "POST" && seg == listOf("customer", "addMembership") -> {
                val card = find(body().str("membershipNumber")!!)
                if (card == null || !valid(card) || card.number in owners) json(400, error(400, "Membership not valid"))
                else { owners[card.number] = key; Reply(204) }
            }
            m == "POST" && seg == listOf("usage") -> useCard(key, body())
            m == "GET" && seg == listOf("usage") ->
                ok(JsonObject().apply { add("usages", array(usages.filterKeys { usageOwners[it] == key }.values)) })
            usage != null && m == "PATCH" -> {
                body().entrySet().filter { it.key in AMOUNTS && !it.value.isJsonNull }.forEach { usage.add(it.key, it.value) }
                Reply(204)
            }
            usage != null && m == "DELETE" -> { usages.remove(seg[1]); Reply(204) }
            else -> notFound()
        }
    }

    private fun useCard(key: String, b: JsonObject): Reply {
        val number = b.str("membershipNumber").orEmpty()
        if (owners[number] != key) return json(400, error(400, "Membership $number is not this customer's"))
        val id = "U${++usageCount}"
        val reference = b.str("restaurantReference").orEmpty()
        val image = restaurants.firstOrNull { it.str("id") == reference }?.getAsJsonObject("primaryImage")?.str("href").orEmpty()
        usages[id] = JsonObject().apply {
            addProperty("id", id)
            addProperty("membershipNumber", number)
            addProperty("restaurantReference", reference)
            addProperty("eventTime", b.str("eventTime"))
            b.str("type")?.let { addProperty("type", it) }
            AMOUNTS.forEach { addProperty(it, "") }
            addProperty("ImageUrl", image)
        }
        usageOwners[id] = key
        return json(201, JsonObject().apply { addProperty("id", id) })
    }

    private fun jwt(member: Member): JsonObject {
        val expires = Date(System.currentTimeMillis() + 3_600_000)
        val claims = JsonObject().apply {
            addProperty("sub", member.id)
            addProperty("email", member.email)
            addProperty("exp", expires.time / 1000)
        }
        val encode = { s: String -> Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray()) }
        return JsonObject().apply {
            addProperty("jwt", encode("""{"alg":"none","typ":"JWT"}""") + "." + encode(claims.toString()) + ".")
            addProperty("expiresAt", format.format(expires))
        }
    }

    private fun catalogue(seg: List<String>, q: Map<String, String>): Reply {
        val all = catalogues[seg[0]] ?: return notFound()
        if (seg.size == 2) {
            return all.firstOrNull { it.str("id") == seg[1] && (it.str("deletedAt") == null || q["includeDeleted"] == "1") }
                ?.let { ok(it) } ?: notFound()
        }
        if (seg.size != 1) return notFound()
        val since = q["updatedSince"]?.let { parseDate(it) }
        var rows = all.filter { o -> o.str("deletedAt") == null && (since == null || o.str("updatedAt")?.let { !parseDate(it).before(since) } != false) }
        if (seg[0] == "restaurant") rows = filterRestaurants(rows, q)
        val page = rows.drop(q["offset"]?.toInt() ?: 0).take(q["limit"]?.toInt() ?: 100)
        return Reply(200, array(page).toString().toByteArray(), total = rows.size)
    }

    private fun filterRestaurants(all: List<JsonObject>, q: Map<String, String>): List<JsonObject> {
        fun ids(k: String) = q[k]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
        fun refs(o: JsonObject, k: String) = o.getAsJsonArray(k).map { it.asJsonObject }
        val cuisines = ids("cuisines")
        val chains = ids("chains")
        val independent = q["independent"] == "true"
        val offers = ids("offers")
        val diners = q["diners"]?.toInt()
        val days = ids("daysAvailable")?.map { d -> DAYS.first { it.startsWith(d.lowercase()) } }
        val december = q["excludeDecember"] == "true"
        fun offerFits(o: JsonObject) = (offers == null || o.str("id") in offers) &&
            (diners == null || (o.get("maxDiners")?.takeUnless { it.isJsonNull }?.asInt ?: 0).let { it == 0 || it >= diners }) &&
            (days == null || days.any { d -> o.getAsJsonObject("availability")?.getAsJsonObject(d)?.let { it.bool("day") || it.bool("evening") } == true }) &&
            (!december || o.getAsJsonObject("genericExclusions")?.bool("excludeDecember") == false)
        var rows = all.filter { r ->
            (q["searchString"]?.let { matches(listOf(r.str("name"), r.getAsJsonObject("chain")?.str("name"), r.getAsJsonObject("brand")?.str("name")) +
                refs(r, "cuisines").map { it.str("name") } + r.getAsJsonObject("address").entrySet().map { it.value.toString() }, it) } ?: true) &&
                (q["restaurantName"]?.let { matches(listOf(r.str("name")), it) } ?: true) &&
                (cuisines == null || refs(r, "cuisines").any { it.str("id") in cuisines }) &&
                ((chains == null && !independent) || r.getAsJsonObject("chain")?.str("id") in chains.orEmpty() || (independent && r.bool("independent"))) &&
                refs(r, "offers").any { offerFits(it) }
        }
        q["aroundLatLng"]?.split(',')?.map { it.trim().toDouble() }?.let { (lat, lng) ->
            val distance = { r: JsonObject -> r.getAsJsonObject("geo").let { metres(lat, lng, it["lat"].asDouble, it["long"].asDouble) } }
            val radius = q["distance"]?.toDouble()
            rows = rows.filter { radius == null || distance(it) <= radius }.sortedBy(distance)
        }
        return rows
    }

    private fun places(q: Map<String, String>, geocode: Boolean): Reply {
        val text = q["q"]!!
        val hits = places.filter { matches(listOf(it.str("formattedAddress")), text) }
            .sortedBy { !it.str("formattedAddress")!!.lowercase().startsWith(text.trim().lowercase()) }
            .take(q["limit"]?.toInt() ?: 10)
        return ok(JsonObject().apply {
            add("results", array(hits.map { p ->
                JsonObject().apply {
                    if (geocode) add("geometry", JsonObject().apply {
                        add("location", JsonObject().apply { add("lat", p["lat"]); add("lng", p["lng"]) })
                    })
                    addProperty("formattedAddress", p.str("formattedAddress"))
                }
            }))
        })
    }

    private fun find(number: String) = cards[number] ?: cards.values.firstOrNull { it.pin.isNotEmpty() && it.pin == number }

    private fun valid(card: Card): Boolean {
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        return card.isActive && (card.expiryDate == null || !card.expiryDate.before(today.time))
    }

    private fun matches(fields: List<String?>, text: String): Boolean {
        val haystack = fields.joinToString(" ").lowercase()
        return text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }.all { it in haystack }
    }

    private fun metres(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = Math.pow(Math.sin(dLat / 2), 2.0) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2.0)
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a))
    }

    private fun parseDate(s: String): Date =
        runCatching { format.parse(s) }.getOrElse { SimpleDateFormat("yyyy-MM-dd", Locale.UK).parse(s) }

    private fun data(name: String): JsonElement =
        javaClass.getResourceAsStream("/backend/$name")!!.reader().use { JsonParser.parseReader(it) }

    private fun list(name: String) = data(name).asJsonArray.map { it.asJsonObject }

    private fun array(items: Collection<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

    private fun error(code: Int, message: String) = JsonObject().apply { addProperty("message", message); addProperty("code", code) }

    private fun ok(body: JsonElement) = json(200, body)

    private fun json(status: Int, body: JsonElement) = Reply(status, body.toString().toByteArray())

    private fun notFound() = json(404, error(404, "Not found"))

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun JsonObject.str(k: String) = get(k)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.bool(k: String) = get(k)?.takeUnless { it.isJsonNull }?.asBoolean == true

    private companion object {
        const val JSON = "application/json; charset=utf-8"
        val AMOUNTS = listOf("totalBasketBeforeDiscount", "totalBasketAfterDiscount", "discountValue")
        val DAYS = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
    }
}
