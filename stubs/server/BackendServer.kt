// Stand-in for the app's backend and update servers, which are not available (see the class comment below).
package server

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.YearMonth
import java.util.UUID

/**
 * Stand-in for the app's backend server (the API behind GatewayService, at https://backend.example/api/)
 * and for its update server (https://updates.example/api/v2/version/), on 127.0.0.1. It answers every
 * GatewayService call from the data file it ships (backend-data.json): users with their permissions
 * and groups, projects, organizations, categories with their JSON-schema forms, entities, monthly
 * forms, trainings and registers. Login issues a token that every other call must carry
 * ("Authorization: Token <token>", else 401); what the app sends is kept in memory, gets ids and
 * shows in later answers. An unknown id answers 404, a bad body 400, a user without permissions 403.
 * GET api/v2/version/ answers the update document chosen with updateMode (none, alert, optional,
 * required).
 */
class BackendServer(dataFile: File = File("stubs/server/backend-data.json")) {

    private class HttpError(val status: Int, message: String) : Exception(message)

    private class Call(val exchange: HttpExchange, val path: List<String>, val user: JsonNode?) {
        val query: Map<String, String> = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

        fun body(): JsonNode = try {
            MAPPER.readTree(exchange.requestBody)?.takeUnless { it.isMissingNode } ?: throw HttpError(400, "Empty body")
        } catch (e: java.io.IOException) {
            throw HttpError(400, "Body is not JSON: ${e.message}")
        }
    }

    private class Route(val method: String, pattern: String, val auth: Boolean, val handle: (Call) -> JsonNode?) {
        val regex = Regex("^/api/" + pattern.replace("{}", "([^/]+)") + "$")
    }

    /** The data file's content, read at each call (a test may change it before the call). */
    val data = MAPPER.readTree(dataFile) as ObjectNode
    private val tokens = HashMap<String, JsonNode>()
    /** The forms received, by form id: formId, entity, validated, hidden, group and formData. */
    val submissions = HashMap<String, ObjectNode>()
    /** Stored monthly values: "organization/type/yyyy-MM" to indicator code to value. */
    private val monthlyValues = HashMap<String, MutableMap<String, String>>()
    /** The monthly forms received (raw data or management tools), one a POST. */
    val monthlyPosts = java.util.concurrent.atomic.AtomicInteger()
    private var nextId = 6000L
    private var server: HttpServer? = null

    /** Which update document GET api/v2/version/ answers: "none", "alert", "optional" or "required". */
    @Volatile
    var updateMode = "none"

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"
    val updateUrl: String get() = "http://127.0.0.1:$port/api/v2/version/"

    private val routes = listOf(
        Route("POST", "v2/auth/login/", false) { login(it.body()) },
        Route("GET", "v2/version/", false) { updateDocument() },
        Route("GET", "projects/", true) { call -> array(projects().map { projectJson(it) }) },
        Route("GET", "projects/full/", true) { call -> array(projects().map { fullProjectJson(it) }) },
        Route("GET", "projects/{}/organizations/", true) { call ->
            val project = project(call.path[0])
            array(project["organizations"].map { organization(it.asText()) })
        },
        Route("GET", "organizations/{}/management-tools/", true) { monthlyForm(it.path[0], 1, null) },
        Route("GET", "organizations/{}/raw-data/", true) { monthlyForm(it.path[0], 0, null) },
        Route("POST", "forms/management-tools/", true) { saveMonthlyForm(it.body(), 1) },
        Route("POST", "forms/raw-data/", true) { saveMonthlyForm(it.body(), 0) },
        Route("GET", "projects/{}/categories/", true) { call ->
            categories(project(call.path[0]), call.query["parent_category"], call.query["parent_entity"])
        },
        Route("GET", "projects/{}/categories/{}/form/", true) { call ->
            jsonForm(project(call.path[0]), category(call.path[1]), call.query["entity"])
        },
        Route("POST", "projects/{}/categories/{}/entities/", true) { call ->
            saveEntityForm(call, validation = false)
        },
        Route("POST", "projects/{}/categories/{}/validations/", true) { call ->
            saveEntityForm(call, validation = true)
        },
        Route("DELETE", "categories/{}/entities/{}/", true) { call -> deleteEntity(call.path[0], call.path[1]) },
        Route("GET", "projects/{}/registers/", true) { call ->
            val project = project(call.path[0])
            array(data["registers"].filter { same(it["projectId"], project["id"]) }.map { registerJson(it) })
        },
        Route("POST", "projects/{}/registers/{}/", true) { call -> saveRegister(call) },
        Route("GET", "trainings/", true) { array(data["trainings"].map { trainingJson(it) }) },
        Route("GET", "projects/{}/trainings/", true) { call ->
            val project = project(call.path[0])
            array(data["trainings"].filter { same(it["projectId"], project["id"]) }.map { trainingJson(it) })
        },
        Route("POST", "sessions/", true) { saveSessionInfo(it.body()) }
    )

    fun start(port: Int = 0): BackendServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange -> exchange.use { serve(it) } }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        var status = 200
        var answer: String
        try {
            val matches = routes.mapNotNull { route -> route.regex.find(path)?.let { route to it } }
            if (matches.isEmpty()) throw HttpError(404, "No such path: $path")
            val (route, match) = matches.firstOrNull { it.first.method == exchange.requestMethod }
                ?: throw HttpError(405, "Method ${exchange.requestMethod} not allowed on $path")
            val result = synchronized(this) {
                val user = if (route.auth) authorize(exchange) else null
                route.handle(Call(exchange, match.groupValues.drop(1), user))
            }
            answer = result?.let { MAPPER.writeValueAsString(it) } ?: ""
            if (result == null) status = 204
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        } catch (e: HttpError) {
            status = e.status
            answer = e.message ?: ""
            exchange.responseHeaders.add("Content-Type", "text/plain; charset=utf-8")
        }
        val bytes = answer.toByteArray(Charsets.UTF_8)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun authorize(exchange: HttpExchange): JsonNode {
        val header = exchange.requestHeaders.getFirst("Authorization") ?: throw HttpError(401, "Authentication required")
        val user = tokens[header.removePrefix("Token ").trim()] ?: throw HttpError(401, "Invalid token")
        if (user["permissions"].isEmpty) throw HttpError(403, "The user has no permission")
        return user
    }

    // Login and update check

    private fun login(body: JsonNode): JsonNode {
        val username = text(body, "username")
        val password = text(body, "password")
        val user = data["users"].firstOrNull { it["username"].asText() == username && it["password"].asText() == password }
            ?: throw HttpError(400, "Unable to log in with provided credentials.")
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user
        return obj().put("token", token).apply {
            set<JsonNode>("groups", array(user["groups"].map { id -> data["groups"].first { it["id"] == id } }))
            set<JsonNode>("permissions", user["permissions"])
        }
    }

    private fun updateDocument(): JsonNode {
        val android = obj()
        val key = mapOf("alert" to "alert", "optional" to "optionalUpdate", "required" to "requiredUpdate")[updateMode]
        if (key != null) android.set<JsonNode>(key, data["update"][key])
        return obj().set("android", android)
    }

    // Projects, organizations, categories and entities

    private fun projects() = data["projects"].toList()

    private fun project(key: String): JsonNode =
        projects().firstOrNull { it["id"].asText() == key || it["code"].asText() == key } ?: throw HttpError(404, "No project $key")

    private fun organization(id: String): JsonNode =
        data["organizations"].firstOrNull { it["id"].asText() == id } ?: throw HttpError(404, "No organization $id")

    private fun category(code: String): JsonNode =
        data["categories"].firstOrNull { it["code"].asText() == code } ?: throw HttpError(404, "No category $code")

    private fun entity(id: String): ObjectNode =
        data["entities"].firstOrNull { it["id"].asText() == id } as ObjectNode? ?: throw HttpError(404, "No entity $id")

    private fun projectJson(project: JsonNode): ObjectNode =
        obj().setAll(project.fields().asSequence().filter { it.key != "organizations" }.associate { it.key to it.value })

    private fun fullProjectJson(project: JsonNode): ObjectNode {
        val categories = data["categories"].map { category ->
            categoryJson(category, entitiesOf(project, category.path("code").asText()) { true })
                .put("form", MAPPER.writeValueAsString(category["form"]))
                .set<ObjectNode>("use_display", category["use_display"])
        }
        return projectJson(project).set("categories", array(categories))
    }

    private fun categories(project: JsonNode, parentCategory: String?, parentEntity: String?): JsonNode {
        parentCategory?.let { category(it) }
        parentEntity?.let { entity(it) }
        return array(data["categories"].filter { it["parent"].textValue() == parentCategory }.map { category ->
            categoryJson(category, entitiesOf(project, category["code"].asText()) { it["parentId"].textValue() == parentEntity })
        })
    }

    private fun entitiesOf(project: JsonNode, category: String, filter: (JsonNode) -> Boolean) =
        data["entities"].filter { same(it["project"], project["id"]) && it["category"].asText() == category && filter(it) }

    private fun categoryJson(category: JsonNode, entities: List<JsonNode>): ObjectNode {
        return obj().put("code", category["code"].asText()).put("label", category["label"].asText())
            .put("unique", category["unique"].asBoolean())
            .set("entities", array(entities.map { entity ->
                obj().put("id", entity["id"].asText()).put("label", entity["label"].asText())
                    .put("hasSubCategories", data["categories"].any { it["parent"].textValue() == entity["category"].asText() })
                    .put("parentId", entity["parentId"].textValue())
            }))
    }

    private fun jsonForm(project: JsonNode, category: JsonNode, entityId: String?): JsonNode {
        val form = category["form"].deepCopy<ObjectNode>()
        if (entityId != null) {
            val entity = entity(entityId)
            if (!same(entity["project"], project["id"]) || !same(entity["category"], category["code"])) throw HttpError(404, "No entity $entityId in ${category["code"]}")
            form.set<JsonNode>("formData", entity["formData"])
        }
        return form
    }

    /**
     * Creates the entity (or replaces the answers of the one named) from the posted form and records
     * the submission; a validation also marks the submission named by the form id as validated.
     */
    private fun saveEntityForm(call: Call, validation: Boolean): JsonNode {
        val project = project(call.path[0])
        val category = category(call.path[1])
        val formData = call.body()["formData"]
        if (formData == null || !formData.isObject) throw HttpError(400, "The body must hold a formData object")
        val parentId = call.query["parent"]?.also { entity(it) }
        call.query["group"]?.let { id -> data["groups"].firstOrNull { it["id"].asText() == id } ?: throw HttpError(404, "No group $id") }
        val submission = if (validation) call.query["form"]?.let { submissions[it] ?: throw HttpError(404, "No form $it") } else null
        val label = formData[category["labelField"].asText()]?.asText() ?: "${category["label"].asText()} $nextId"
        val saved = call.query["entity"]?.let { entity(it) } ?: (data["entities"] as ArrayNode).addObject()
            .put("id", (nextId++).toString()).put("project", project["id"].asLong())
            .put("category", category["code"].asText()).put("parentId", parentId)
        saved.put("label", label).set<JsonNode>("formData", formData)
        val formId = submission?.get("formId")?.asText() ?: (nextId++).toString()
        submissions[formId] = obj().put("formId", formId).put("entity", saved["id"].asText()).put("validated", validation)
            .put("hidden", call.query["hidden"] == "true").put("group", call.query["group"]).apply { set<JsonNode>("formData", formData) }
        return obj().put("id", saved["id"].asText()).put("formId", formId)
    }

    private fun deleteEntity(categoryCode: String, id: String): JsonNode? {
        val entity = entity(id)
        if (entity["category"].asText() != categoryCode) throw HttpError(404, "No entity $id in $categoryCode")
        val removed = mutableSetOf(id)
        val entities = data["entities"] as ArrayNode
        do {
            val before = removed.size
            entities.filter { it["parentId"].textValue() in removed }.forEach { removed.add(it["id"].asText()) }
        } while (removed.size > before)
        entities.removeAll { it["id"].asText() in removed }
        return null
    }

    // Monthly forms (type 1: management tools, 0: raw data)

    private fun monthlyForm(organizationId: String, type: Int, period: YearMonth?): JsonNode {
        val organization = organization(organizationId)
        val orgIndex = data["organizations"].indexOf(organization)
        val template = data["monthlyForms"][if (type == 1) "managementTools" else "rawData"]
        val stored = monthlyValues.keys.filter { it.startsWith("$organizationId/$type/") }.map { YearMonth.parse(it.substringAfterLast("/")) }
        val current = period ?: YearMonth.now()
        val previous = stored.filter { it < current }.maxOrNull() ?: current.minusMonths(1)
        val values = monthlyValues["$organizationId/$type/$current"] ?: emptyMap()
        val previousValues = monthlyValues["$organizationId/$type/$previous"] ?: emptyMap()
        val formId = (orgIndex + 1) * 10L + type
        val categories = template["categories"].mapIndexed { c, category ->
            val categoryId = formId * 100 + c
            obj().put("id", categoryId).put("label", category["label"].asText()).set<ObjectNode>("indicators",
                array(category["indicators"].mapIndexed { i, indicator ->
                    val code = indicator["code"].asText()
                    obj().put("id", categoryId * 100 + i).put("code", code).put("label", indicator["label"].asText())
                        .put("value_for_input", values[code] ?: indicator["default"].asText())
                        .put("value_for_input_prev", previousValues[code] ?: indicator["default"].asText())
                }))
        }
        return obj().put("id", formId).put("organizationId", organizationId.toLongOrNull() ?: 0)
            .put("month", current.monthValue).put("year", current.year)
            .put("prev_month", previous.monthValue).put("prev_year", previous.year)
            .put("date_str", "%02d/%d".format(current.monthValue, current.year))
            .put("coordinator", template["coordinator"].asInt()).put("type", type)
            .set("categories", array(categories))
    }

    private fun saveMonthlyForm(body: JsonNode, type: Int): JsonNode {
        monthlyPosts.incrementAndGet()
        val organizationId = text(body, "organization")
        organization(organizationId)
        val period = try {
            YearMonth.of(text(body, "year").toInt(), text(body, "month").toInt())
        } catch (e: RuntimeException) {
            throw HttpError(400, "Bad month or year")
        }
        val indicators = body["indicators"]
        if (indicators == null || !indicators.isObject) throw HttpError(400, "indicators must be an object")
        val template = data["monthlyForms"][if (type == 1) "managementTools" else "rawData"]
        val codes = template["categories"].flatMap { c -> c["indicators"].map { it["code"].asText() } }
        val values = monthlyValues.getOrPut("$organizationId/$type/$period") { HashMap() }
        indicators.fields().forEach { (code, value) ->
            if (code !in codes || !value.isTextual) throw HttpError(400, "Bad indicator $code")
            values[code] = value.asText()
        }
        return monthlyForm(organizationId, type, period)
    }

    // Registers, trainings and sessions

    private fun registerJson(register: JsonNode): JsonNode = obj().setAll<ObjectNode>(register as ObjectNode)
        .put("form", MAPPER.writeValueAsString(register["form"]))

    private fun saveRegister(call: Call): JsonNode {
        val project = project(call.path[0])
        val register = data["registers"].firstOrNull { it["id"].asText() == call.path[1] && same(it["projectId"], project["id"]) }
            ?: throw HttpError(404, "No register ${call.path[1]} in project ${call.path[0]}")
        val answers = call.body()["registerData"]
        if (answers == null || !answers.isArray) throw HttpError(400, "registerData must be an array")
        answers.forEach { answer ->
            val participant = register["participants"].firstOrNull { same(it["id"], answer["id"]) } as ObjectNode?
                ?: throw HttpError(404, "No participant ${answer["id"]} in register ${register["id"]}")
            participant.set<JsonNode>("answers", answer["formData"] ?: throw HttpError(400, "formData missing"))
        }
        return registerJson(register)
    }

    private fun trainingJson(training: JsonNode): JsonNode = obj().setAll<ObjectNode>(training as ObjectNode)
        .put("form", MAPPER.writeValueAsString(training["form"]))

    private fun saveSessionInfo(body: JsonNode): JsonNode {
        val id = body["id"]?.takeIf { it.canConvertToLong() } ?: throw HttpError(400, "id missing")
        val training = data["trainings"].firstOrNull { t -> t["sessions"].any { same(it["id"], id) } } ?: throw HttpError(404, "No session $id")
        val session = training["sessions"].first { same(it["id"], id) } as ObjectNode
        val participants = training["participants"].map { it["id"].asText() }
        val participation = body["participation"]
        if (participation == null || !participation.isArray || participation.any { it.asText() !in participants }) throw HttpError(400, "Bad participation")
        val info = obj().put("id", id.asLong()).put("comment", body["comment"]?.asText() ?: "")
            .put("answers", body["answers"]?.textValue()).put("hasPhoto", body["hasPhoto"]?.asBoolean() ?: false)
        info.set<JsonNode>("participation", participation)
        info.set<JsonNode>("photo", body["photo"] ?: array(emptyList()))
        session.set<JsonNode>("sessionInfo", info)
        return info
    }

    private fun text(body: JsonNode, field: String): String =
        body[field]?.takeIf { it.isValueNode && !it.isNull }?.asText() ?: throw HttpError(400, "$field missing")

    private fun same(a: JsonNode?, b: JsonNode?) = a != null && b != null && a.asText() == b.asText()

    private fun obj() = JsonNodeFactory.instance.objectNode()

    private fun array(items: List<JsonNode>): ArrayNode = JsonNodeFactory.instance.arrayNode().addAll(items)

    companion object {
        private val MAPPER = ObjectMapper()

        /** Starts the stand-in alone; system properties stub.port (default 8080) and stub.update (default none). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer().start(System.getProperty("stub.port", "8080").toInt())
            server.updateMode = System.getProperty("stub.update", "none")
            println("Backend stand-in: base URL ${server.baseUrl}, update URL ${server.updateUrl} (${server.updateMode})")
        }
    }
}
