/*
 * Stand-in for the app's REST backend, which can't be had here: a small HTTP server on a free
 * loopback port (okhttp's MockWebServer with a dispatcher) that answers ApiService's endpoints
 * from stubs/backend.json. Login codes go to the log and to sentCode(), as an SMS gateway would
 * hold them; payments are a billing service and stay unpaid unless a test calls markPaid().
 * Picture names in the data file are answered as URLs on its own address, each with stubs/picture.png.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class BackendStub(dataFile: File = File("stubs/backend.json")) : Dispatcher() {
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val pageSize = data["pageSize"].asInt
    private val picture = dataFile.resolveSibling("picture.png").readBytes()
    private val server = MockWebServer().also { it.dispatcher = this }
    private val codes = ConcurrentHashMap<String, String>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val paid = ConcurrentHashMap.newKeySet<String>()
    private val contentBookmarks = ConcurrentHashMap<String, MutableList<Int>>()
    private val signBookmarks = ConcurrentHashMap<String, MutableList<Int>>()
    private val failure = java.util.concurrent.atomic.AtomicReference<Pair<Int, String?>?>()

    /** The base URL the app's ApiClient is pointed at. */
    lateinit var baseUrl: String
        private set

    fun start(): BackendStub {
        server.start(InetAddress.getLoopbackAddress(), 0)
        baseUrl = server.url("/api/").toString()
        return this
    }

    /** The last code sent to this phone number. */
    fun sentCode(phone: String): String? = codes[phone]

    /** The code the next SMS carries; four random digits when unset. */
    @Volatile var nextCode: String? = null

    /** Billing: marks the user of this phone number paid. */
    fun markPaid(phone: String) = paid.add(phone)

    /** The next request (of this user, when one is named) answers with this status (a server fault, say). */
    fun failNext(code: Int, phone: String? = null) = failure.set(code to phone)

    /**
     * A request the stand-in can't answer is a server fault. Each answer waits as a network would,
     * so it never arrives before the call that sent it has returned.
     */
    override fun dispatch(request: RecordedRequest): MockResponse = try {
        answer(request)
    } catch (e: RuntimeException) {
        error(500, "خطای سرور", e.toString())
    }.setHeadersDelay(50, TimeUnit.MILLISECONDS)

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        if (url.encodedPath.startsWith("/images/")) return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(picture))
        val path = url.encodedPath.removePrefix("/api/").trim('/')
        val body = request.body.readUtf8().let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject }
        val tokenUser = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
        val caller = tokenUser ?: body["phone_number"]?.asString
        failure.get()?.takeIf { it.second == null || it.second == caller }?.let {
            if (failure.compareAndSet(it, null)) return error(it.first, "خطا", "خطای ${it.first}")
        }
        when (path) {
            "login", "resend-code" -> return sendCode(body["phone_number"]?.asString ?: return error(422, "شماره", "شماره تلفن لازم است"))
            "oauth/token" -> return token(body)
            "privacy" -> return ok(JsonObject().apply { addProperty("content", data["privacy"].asString) })
        }
        val user = tokenUser ?: return error(401, "ورود", "دوباره وارد شوید")
        val parts = path.split('/')
        val id = parts.last().toIntOrNull()
        val page = url.queryParameter("page")?.toInt() ?: 1
        return when {
            path == "general" -> ok(data["general"].asJsonObject.deepCopy().apply { addProperty("is_purchase_remove_ads", user in paid) })
            path == "FAQ" -> ok(data["faq"])
            path == "seasons/car" -> ok(data["seasons"])
            path == "levels/car" -> ok(data["levels"])
            path == "topics" -> ok(summaries().filter { it["level"].asInt == url.queryParameter("level")!!.toInt() }.map(::topic).toJsonArray())
            parts[0] == "topics" -> ok(paged(summaries().filter {
                it["season"].asInt == id && it["level"].asInt == url.queryParameter("level")!!.toInt()
            }.map(::topic), page))
            parts[0] == "contents" -> content(summaryList(url, user), id!!, user)
            path == "search" -> ok(paged(searchSummaries(url).map(::topic), page))
            path == "bookmarks/contents" && request.method == "GET" ->
                ok(paged(bookmarked(contentBookmarks, user).mapNotNull { b -> summaries().firstOrNull { it["id"].asInt == b } }.map(::topic), page))
            path == "bookmarks/traffic-signs" && request.method == "GET" ->
                ok(paged(bookmarked(signBookmarks, user).mapNotNull { b -> signs().firstOrNull { it["id"].asInt == b } }.map { sign(it, user) }, page))
            parts[0] == "bookmarks" -> bookmark(request.method!!, if (parts[1] == "contents") contentBookmarks else signBookmarks, user,
                id ?: body["id"].asInt, if (parts[1] == "contents") summaries().map { it["id"].asInt } else signs().map { it["id"].asInt })
            path == "exams/main/car" -> ok(data["mainExams"])
            path == "exams/complement/car" -> ok(data["complementExams"].asJsonArray.map { it.asJsonObject.deepCopy().apply { remove("subcategories") } }.toJsonArray())
            parts.take(3) == listOf("exams", "complement", "car") -> find(data["complementExams"], id)?.let { ok(it["subcategories"]) } ?: notFound()
            parts.take(2) == listOf("exams", "questions") -> data["questions"].asJsonObject[id.toString()]?.let { ok(it) } ?: notFound()
            path == "traffic-signs" -> ok(data["trafficCategories"].asJsonArray.map { it.asJsonObject.deepCopy().apply { remove("signs") } }.toJsonArray())
            path == "traffic-signs/info" -> ok(JsonObject().apply { addProperty("content", data["trafficSignInfo"].asString) })
            parts[0] == "traffic-signs" -> find(data["trafficCategories"], id)?.let { cat ->
                ok(paged(cat["signs"].asJsonArray.map { sign(it.asJsonObject, user) }, page))
            } ?: notFound()
            path == "public-info" -> ok(publicInfoHome())
            parts.take(2) == listOf("public-info", "categories") -> categoryPosts(id)?.let { ok(paged(it.map(::post), page)) } ?: notFound()
            path == "public-info/search" -> ok(paged(searchPosts(url.queryParameter("query")).map(::post), page))
            parts.take(2) == listOf("public-info", "contents") -> publicContent(url, id!!)
            path == "checkout/remove-ads" -> ok(offer(url.queryParameter("code"), user))
            path == "payment/remove-ads" -> ok(JsonObject().apply {
                val factor = UUID.randomUUID().toString().take(8)
                addProperty("token", UUID.randomUUID().toString())
                addProperty("factor_id", factor)
                addProperty("url", server.url("/pay/$factor").toString())
            })
            else -> notFound()
        }
    }

    private fun sendCode(phone: String): MockResponse {
        val code = nextCode ?: (0..9999).random().toString().padStart(4, '0')
        nextCode = null
        codes[phone] = code
        println("BackendStub SMS to $phone: $code")
        return message("کد فرستاده شد", "کد به شماره $phone فرستاده شد")
    }

    private fun token(body: JsonObject): MockResponse {
        val phone = body["username"]?.asString
        if (body["grant_type"]?.asString != "password" || phone == null || codes[phone] != body["password"]?.asString)
            return error(400, "کد نادرست", "کد وارد شده درست نیست")
        codes.remove(phone)
        val token = UUID.randomUUID().toString()
        tokens[token] = phone
        return ok(JsonObject().apply {
            addProperty("token_type", "Bearer")
            addProperty("expires_in", 86400)
            addProperty("access_token", token)
            addProperty("refresh_token", UUID.randomUUID().toString())
        })
    }

    private fun summaries() = data["summaries"].asJsonArray.map { it.asJsonObject }
    private fun signs() = data["trafficCategories"].asJsonArray.flatMap { it.asJsonObject["signs"].asJsonArray.map { s -> s.asJsonObject } }
    private fun posts() = data["publicInfo"].asJsonObject["posts"].asJsonArray.map { it.asJsonObject }
    private fun bookmarked(store: Map<String, MutableList<Int>>, user: String) = store[user].orEmpty().toList()
    private fun find(array: JsonElement, id: Int?) = array.asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }

    private fun searchSummaries(url: HttpUrl): List<JsonObject> {
        val query = url.queryParameter("query").orEmpty()
        val season = url.queryParameter("season_id")?.toInt()
        return summaries().filter { s ->
            s["level"].asInt != 4 && (season == null || s["season"].asInt == season) &&
                (s["topic_title"].asString.contains(query) || s["content"].asString.contains(query))
        }
    }

    /** The list a summary content is read in: its level's topics, the search results, or the bookmarks. */
    private fun summaryList(url: HttpUrl, user: String): List<JsonObject> = when (url.queryParameter("type")) {
        "search" -> searchSummaries(url.newBuilder().setQueryParameter("season_id", url.queryParameter("season")).build())
        "bookmark" -> bookmarked(contentBookmarks, user).mapNotNull { b -> summaries().firstOrNull { it["id"].asInt == b } }
        else -> {
            val level = url.queryParameter("level")?.toInt()
            val season = url.queryParameter("season")?.toInt()
            summaries().filter { it["level"].asInt == level && (season == null || level == 4 || it["season"].asInt == season) }
        }
    }

    private fun content(list: List<JsonObject>, id: Int, user: String) = page(list, id) { s, index ->
        addProperty("title", s["topic_title"].asString)
        addProperty("post_url", "https://example.com/contents/$id")
        addProperty("page_number", (index + 1).toString())
        add("pictures", s["pictures"].asJsonArray.map { p -> JsonObject().apply { add("picture_url", p) } }.toJsonArray())
        addProperty("is_bookmark", if (id in bookmarked(contentBookmarks, user)) 1 else 0)
    }

    /** A ContentJson for the item with this id, with its neighbours in the list it is read in. */
    private fun page(list: List<JsonObject>, id: Int, fields: JsonObject.(JsonObject, Int) -> Unit): MockResponse {
        val index = list.indexOfFirst { it["id"].asInt == id }
        if (index < 0) return notFound()
        return ok(JsonObject().apply {
            addProperty("id", id)
            addProperty("content", list[index]["content"].asString)
            addProperty("previous_id", list.getOrNull(index - 1)?.get("id")?.asInt)
            addProperty("next_id", list.getOrNull(index + 1)?.get("id")?.asInt)
            fields(list[index], index)
        })
    }

    private fun bookmark(method: String, store: MutableMap<String, MutableList<Int>>, user: String, id: Int, known: List<Int>): MockResponse {
        if (id !in known) return notFound()
        val list = store.getOrPut(user) { mutableListOf() }
        synchronized(list) { if (method == "DELETE") list.remove(id) else if (id !in list) list.add(id) }
        return message("نشان‌ها", if (method == "DELETE") "نشان برداشته شد" else "نشان شد")
    }

    private fun publicInfoHome(): JsonObject {
        val info = data["publicInfo"].asJsonObject
        val byId = posts().associateBy { it["id"].asInt }
        return JsonObject().apply {
            add("slider", info["slider"].asJsonArray.map { post(byId.getValue(it.asInt)) }.toJsonArray())
            add("categories", info["categories"].asJsonArray.map { c ->
                c.asJsonObject.deepCopy().apply { add("posts", this["posts"].asJsonArray.map { post(byId.getValue(it.asInt)) }.toJsonArray()) }
            }.toJsonArray())
        }
    }

    private fun categoryPosts(id: Int?): List<JsonObject>? {
        val category = data["publicInfo"].asJsonObject["categories"].asJsonArray.map { it.asJsonObject }
            .firstOrNull { it["term_taxonomy_id"].asInt == id } ?: return null
        val ids = category["posts"].asJsonArray.map { it.asInt }
        return posts().filter { it["id"].asInt in ids }
    }

    private fun searchPosts(query: String?) = posts().filter { it["post_title"].asString.contains(query.orEmpty()) || it["content"].asString.contains(query.orEmpty()) }

    private fun publicContent(url: HttpUrl, id: Int): MockResponse {
        val list = when (url.queryParameter("type")) {
            "category" -> categoryPosts(url.queryParameter("category_id")?.toInt()) ?: posts()
            "search" -> searchPosts(url.queryParameter("query"))
            else -> data["publicInfo"].asJsonObject["slider"].asJsonArray.map { s -> posts().first { it["id"].asInt == s.asInt } }
        }
        return page(list, id) { p, _ ->
            addProperty("title", p["post_title"].asString)
            addProperty("post_url", p["post_url"].asString)
            add("pictures", JsonArray())
            addProperty("is_bookmark", 0)
        }
    }

    private fun offer(code: String?, user: String): JsonObject {
        val premium = data["premium"].asJsonObject
        val amount = premium["amount"].asInt
        val percent = code?.let { premium["codes"].asJsonObject[it]?.asInt }
        val discount = amount * (percent ?: 0) / 100
        return JsonObject().apply {
            addProperty("picture_url", premium["picture_url"].asString)
            addProperty("title", premium["title"].asString)
            addProperty("amount", amount.toString())
            addProperty("discount", discount.toString())
            addProperty("total", (amount - discount).toString())
            addProperty("status", code == null || percent != null)
            addProperty("message", when {
                user in paid -> "نسخه کامل فعال است"
                code == null -> "کد تخفیف ندارید"
                percent != null -> "کد تخفیف $percent درصدی اعمال شد"
                else -> "کد تخفیف نادرست است"
            })
        }
    }

    private fun topic(s: JsonObject) = JsonObject().apply { add("id", s["id"]); add("topic_title", s["topic_title"]) }
    private fun post(p: JsonObject) = JsonObject().apply { add("id", p["id"]); add("post_title", p["post_title"]); add("picture_url", p["picture_url"]) }
    private fun sign(s: JsonObject, user: String) = s.deepCopy().apply { addProperty("is_bookmark", if (s["id"].asInt in bookmarked(signBookmarks, user)) 1 else 0) }

    private fun paged(items: List<JsonElement>, page: Int) = JsonObject().apply {
        addProperty("current_page", page)
        addProperty("last_page", maxOf(1, (items.size + pageSize - 1) / pageSize))
        add("data", items.drop((page - 1) * pageSize).take(pageSize).toJsonArray())
    }

    private fun List<JsonElement>.toJsonArray() = JsonArray().also { a -> forEach(a::add) }
    private fun ok(json: JsonElement) = MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(Gson().toJson(json).replace("\"images/", "\"${server.url("/images/")}"))
    private fun message(title: String, message: String) = ok(JsonObject().apply { addProperty("title", title); addProperty("message", message) })
    private fun error(code: Int, title: String, message: String) = message(title, message).setResponseCode(code)
    private fun notFound() = error(404, "پیدا نشد", "این مورد پیدا نشد")
}
