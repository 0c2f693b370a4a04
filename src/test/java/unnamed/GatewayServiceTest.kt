/*
 * Runs the app's gateway over real HTTP against a BackendServer, one server per test. Each test
 * points the socodevi.base.url property at that server and builds GatewayService from
 * NetworkModule, with an AuthHeaderInterceptor that shares the SharedPreferences the tests write
 * to. Calls are made blocking through RxJava. Failures are checked by the HTTP code carried on
 * NetworkException. Most tests log in first and store the token under USER_TOKEN; without it the
 * server answers 401. What a call writes (forms, deletions, monthly values, register answers,
 * session info) is then read back through the matching getter.
 */
package unnamed

import android.content.SharedPreferences
import com.dordevia.socodevi.data.api.model.FormData
import com.dordevia.socodevi.data.api.model.JsonString
import com.dordevia.socodevi.data.api.model.JsonStringAdapter
import com.dordevia.socodevi.data.api.model.ListAdapterFactory
import com.dordevia.socodevi.data.api.model.ManagementToolFormRequest
import com.dordevia.socodevi.data.api.model.RawDataFormRequest
import com.dordevia.socodevi.data.api.model.RegisterAnswer
import com.dordevia.socodevi.data.api.model.RegisterUploadModel
import com.dordevia.socodevi.data.api.model.SessionInfoModel
import com.dordevia.socodevi.data.api.model.UserModel
import com.dordevia.socodevi.data.database.model.CategoryModelDb
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.data.database.model.ManagementToolsValueModel
import com.dordevia.socodevi.data.database.model.OrganizationModel
import com.dordevia.socodevi.data.database.model.Permission
import com.dordevia.socodevi.data.database.model.ProjectContext
import com.dordevia.socodevi.data.database.model.ProjectContextAdapter
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.data.database.model.RawDataValueModel
import com.fasterxml.jackson.databind.ObjectMapper
import com.selnorio.androidjsonschemaform.parser.JsonNodeAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import server.BackendServer
import java.util.Date

/** The server calls through the app's NetworkModule, interceptor and Moshi, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GatewayServiceTest {

    /**
     * JUnit 4 creates a new instance of the class for each test method, so each test starts its
     * own server here and tearDown stops it. Data changed by one test never reaches the next.
     */
    private val server = BackendServer().start()
    private lateinit var prefs: SharedPreferences
    private lateinit var gateway: GatewayService

    @Before
    fun setUp() {
        // Set before the gateway is built and cleared in tearDown. A system property lives for the
        // whole JVM and would otherwise carry this server's address into later tests.
        System.setProperty("socodevi.base.url", server.baseUrl)
        val context = RuntimeEnvironment.getApplication()
        // Mode 0 is Context.MODE_PRIVATE. This same instance goes to the interceptor below, so a
        // token that login writes here is the one later calls in the test use.
        prefs = context.getSharedPreferences("test", 0)
        // As AppModule.createMoshi builds it (its form adapter aside).
        val moshi = Moshi.Builder()
            .add(ProjectContextAdapter())
            .add(ListAdapterFactory(EntityModelDb::class.java))
            .add(ListAdapterFactory(CategoryModelDb::class.java))
            .add(ListAdapterFactory(OrganizationModel::class.java))
            .add(ListAdapterFactory(ProjectModel::class.java))
            .add(JsonNodeAdapter())
            .add(JsonStringAdapter())
            .add(KotlinJsonAdapterFactory())
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
            .build()
        val network = NetworkModule()
        gateway = network.provideGatewayService(
            network.provideHttpClient(AuthHeaderInterceptor(prefs, context)), network.provideBaseUrl(), moshi)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("socodevi.base.url")
    }

    /**
     * The default account is the one the first test shows holding both permissions. commit()
     * writes synchronously, so the token is stored before the next gateway call.
     */
    private fun login(username: String = "tecnico", password: String = "campo2024") {
        prefs.edit().putString("USER_TOKEN", gateway.authenticate(UserModel(username, password)).blockingGet().token).commit()
    }

    /**
     * fail throws AssertionError, which the NetworkException catch does not take, so a call that
     * succeeds fails the test. Any other exception also escapes unchanged. Example: a 404 where
     * 400 is expected reaches assertEquals and fails, showing both codes.
     */
    private fun assertFailsWith(code: Int, call: () -> Unit) {
        try {
            call()
            fail("expected HTTP $code")
        } catch (e: NetworkException) {
            assertEquals(code, e.code)
        }
    }

    @Test
    fun loginGivesTokenGroupsAndPermissionsAndOtherCallsNeedTheToken() {
        // A wrong password gives 400, not 401. A 401 is what a call without a stored token gets.
        assertFailsWith(400) { gateway.authenticate(UserModel("tecnico", "wrong")).blockingGet() }
        assertFailsWith(401) { gateway.getProjects().blockingGet() }

        val auth = gateway.authenticate(UserModel("tecnico", "campo2024")).blockingGet()
        assertEquals(listOf("Zona Norte", "Zona Sur"), auth.groups.map { it.label })
        assertEquals(listOf(Permission.CAN_ACCESS_DORDEVIA, Permission.CAN_ACCESS_IMPACTCOOP), auth.permissions)
        assertTrue(gateway.authenticate(UserModel("invitado", "invitado2024")).blockingGet().permissions.isEmpty())

        prefs.edit().putString("USER_TOKEN", auth.token).commit()
        assertEquals(listOf(ProjectContext.DORDEVIA, ProjectContext.IMPACTCOOP), gateway.getProjects().blockingGet().map { it.context })
    }

    @Test
    fun projectsOrganizationsAndCategoriesAreRead() {
        login()
        val full = gateway.getFullProjects().blockingGet().first { it.id == 2L }
        assertEquals(listOf("family", "parcel", "housing", "person"), full.categories.map { it.code })
        assertTrue(ObjectMapper().readTree(full.categories[0].form).has("customJsonSchema"))
        assertEquals(listOf("Cooperativa El Progreso", "Asociación Las Flores"), gateway.getOrganizations("DV-CAFE").blockingGet().map { it.label })

        // getCategories returns a stream, and blockingFirst waits only for its first list. Null
        // parent arguments give the top level (family with 5001 and 5002). Family/5001 as the
        // parent gives its children, here parcel 5003.
        val families = gateway.getCategories(2, null, null).blockingFirst()
        assertEquals("family", families[0].code)
        assertEquals(listOf("5001", "5002"), families[0].entities.map { it.id })
        val children = gateway.getCategories(2, "family", "5001").blockingFirst()
        assertEquals(listOf("5003"), children.first { it.code == "parcel" }.entities.map { it.id })

        val form = ObjectMapper().readTree(gateway.fetchJsonForm(2, "family", "5001").blockingGet())
        assertEquals("Ana", form["formData"]["name"].asText())
        assertFailsWith(404) { gateway.fetchJsonForm(2, "family", "9999").blockingGet() }
    }

    @Test
    fun sentFormsCreateEntitiesThatAreValidatedAndDeleted() {
        login()
        val answers = ObjectMapper().readTree("""{"name": "Luisa", "age": 51}""")
        // The named arguments at the next call show that false and 1 are isPublic and groupId. The
        // two nulls give no parent, so the new entity is listed among the top-level families,
        // labelled with its name answer, Luisa.
        val sent = gateway.sendFormData(2, "family", null, null, false, 1, FormData(answers)).blockingGet()
        assertTrue(gateway.getCategories(2, null, null).blockingFirst()[0].entities.any { it.id == sent.id && it.label == "Luisa" })

        val validated = gateway.sendEntityValidation(2, "family", sent.id, null, isPublic = false, groupId = 1,
            formId = sent.formId, data = FormData(answers)).blockingGet()
        assertEquals(sent.formId, validated.formId)
        assertFailsWith(404) { gateway.sendEntityValidation(2, "family", sent.id, null, false, 1, "0", FormData(answers)).blockingGet() }

        gateway.deleteEntity("family", sent.id).blockingAwait()
        assertTrue(gateway.getCategories(2, null, null).blockingFirst()[0].entities.none { it.id == sent.id })
        assertFailsWith(404) { gateway.deleteEntity("family", sent.id).blockingAwait() }
    }

    @Test
    fun monthlyFormsAreReadAndSentValuesComeBack() {
        login()
        val tools = gateway.getManagementToolsForm("101").blockingGet()
        assertEquals(1, tools.type)
        assertEquals(listOf("MT01", "MT02"), tools.categories[0].indicators.map { it.code })

        // A boolean is sent and comes back as the string "true" at index 1, since MT02 is the
        // second indicator. Month and year are sent as strings, yet month is read back as the
        // number 3.
        val value = ManagementToolsValueModel().apply { code = "MT02"; this.value = true }
        val answer = gateway.postManagementToolForm(ManagementToolFormRequest("101", listOf(value), "3", "2024")).blockingGet()
        assertEquals(3, answer.month)
        assertEquals("true", answer.categories[0].indicators[1].value)

        val raw = RawDataValueModel().apply { code = "RD03"; this.value = "1250" }
        val rawAnswer = gateway.postRawDataForm(RawDataFormRequest("101", listOf(raw), "4", "2024")).blockingGet()
        assertEquals("1250", rawAnswer.categories[1].indicators[0].value)
        // Type tells the two monthly forms apart: 1 for management tools, 0 for raw data. Month
        // "13" is refused with 400, while "3" and "4" were accepted.
        assertEquals(0, gateway.getRawDataForm("101").blockingGet().type)
        assertFailsWith(400) { gateway.postRawDataForm(RawDataFormRequest("101", listOf(raw), "13", "2024")).blockingGet() }
        assertFailsWith(404) { gateway.getManagementToolsForm("999").blockingGet() }
    }

    @Test
    fun registersAndTrainingsAreReadAndSentAnswersComeBack() {
        login()
        val register = gateway.getRegisters(2).blockingGet().single()
        // Compared as exact text, so the key order and spacing the server sends both matter.
        assertEquals("""{"received":true,"quantity":5,"kind":["tomato"]}""", register.participants[0].answers.toString())
        // The answer goes to participant 402, who is second in the list, so the read-back checks
        // participants[1].
        gateway.sendRegister(2, register.id, RegisterUploadModel(register.id, listOf(RegisterAnswer(402, JsonString("""{"received":false}"""))))).blockingAwait()
        assertEquals("""{"received":false}""", gateway.getRegisters(2).blockingGet().single().participants[1].answers.toString())
        assertFailsWith(404) { gateway.sendRegister(1, register.id, RegisterUploadModel(register.id, emptyList())).blockingAwait() }

        assertEquals(listOf(301L, 302L), gateway.getTrainings().blockingGet().map { it.id })
        val training = gateway.getTrainings(1).blockingGet().single()
        assertEquals(Date.from(java.time.Instant.parse("2024-03-05T14:00:00Z")), training.sessions[0].date)
        // Session 312 is the second session of training 1 and is read back at sessions[1]. An
        // unknown participant, 999, is refused with 400.
        gateway.sendSessionInfo(SessionInfoModel(312, listOf(401, 403), "Llovió", """{"hours":1}""", listOf("UklGRg=="), true)).blockingAwait()
        val info = gateway.getTrainings(1).blockingGet().single().sessions[1].sessionInfo
        assertEquals(listOf(401L, 403L), info.participation)
        assertEquals("Llovió", info.comment)
        assertFailsWith(400) { gateway.sendSessionInfo(SessionInfoModel(312, listOf(999))).blockingAwait() }
    }
}
