/*
 * Base class for the UI tests: it launches MainActivity under Robolectric with a fresh session,
 * database and Mailjet mock server for each test, and offers helpers that drive the screen and
 * seed the database. The rule at order 0 runs its setup before the compose rule starts the
 * activity, and its teardown after the activity ends. A single backend mock server in the
 * companion serves every test in the JVM; each test sets its answer through backendAnswer and
 * reads what arrived from backendRequests. The UI helpers poll through until(), which advances
 * Compose's virtual clock frame by frame and fails after 10 seconds of wall time, listing the
 * texts on screen.
 */
package com.quanerix

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.quanerix.core.Session
import com.quanerix.core.sha256
import com.quanerix.core.weekStartMonday
import com.quanerix.data.db.AppDatabase
import com.quanerix.data.db.TimeEntryEntity
import com.quanerix.data.db.UserEntity
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestDispatcher
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.util.concurrent.LinkedBlockingQueue

/**
 * Runs MainActivity as the app does, with a fresh database and session, the backend setting
 * pointing at [backend] (down unless a test answers) and Mailjet's at [mailjet].
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Order 0 makes this the outer rule, so before() runs ahead of the activity launch and after()
     * runs once the activity has finished.
     */
    @get:Rule(order = 0)
    val fresh = object : ExternalResource() {
        override fun before() {
            // Must run before the compose rule starts the activity, while the rule's environment
            // already exists but no coroutine has been dispatched yet.
            mainThreadDispatcher()
            Session.clear()
            // Nulls AppDatabase's static INSTANCE field by reflection, since after() closes the
            // database the previous test used.
            AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
            // The backend server and its request queue are shared by all tests, so each test's
            // answer and recorded requests are reset here.
            backendAnswer = down
            backendRequests.clear()
            // Each test gets its own Mailjet server that answers {} to every request, so
            // requestCount and takeRequest only see this test's mails.
            mailjet = MockWebServer().apply {
                dispatcher = object : Dispatcher() {
                    override fun dispatch(request: RecordedRequest) = MockResponse().setBody("{}")
                }
                start()
            }
            // Set before the activity starts, pointing at the server's root.
            System.setProperty("quanerix.mailjet.url", mailjet.url("/").toString())
        }

        override fun after() {
            mailjet.shutdown()
            // The database callback seeds from its own thread: let it finish before the next test
            // gets a new database, so that it can't reopen this one.
            val end = System.currentTimeMillis() + 10_000
            // Polls every 20 ms for the admin that the callback seeds; after 10 seconds it closes
            // the database anyway.
            while (runBlocking { db.userDao().findByEmail("admin@mail.example") } == null && System.currentTimeMillis() < end) {
                Thread.sleep(20)
            }
            db.close()
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    lateinit var mailjet: MockWebServer

    /**
     * The app's screens resume their coroutines on the main thread (Compose's UI dispatcher). The
     * test rule's unconfined dispatcher would resume them in Room's or OkHttp's threads, where
     * navigation fails; a standard one on the same scheduler queues them for the main thread.
     * (Handing it to the rule instead leaves withContext(Dispatchers.IO) without effect.)
     */
    private fun mainThreadDispatcher() {
        // Searches the runtime class and then each superclass for a declared field of that name,
        // so private fields of library base classes are found too. If no class declares it,
        // firstNotNullOf throws and the test fails during setup.
        fun Any.field(name: String) = generateSequence<Class<*>>(javaClass) { it.superclass }
            .firstNotNullOf { c -> c.declaredFields.find { it.name == name } }.apply { isAccessible = true }
        val environment = compose.field("environment").get(compose)
        val clock = environment.field("frameClock").get(environment)
        val interceptor = clock.field("frameDeferringInterceptor").get(clock)
        val unconfined = environment.field("testCoroutineDispatcher").get(environment) as TestDispatcher
        // The replacement shares the unconfined dispatcher's scheduler, so mainClock's virtual
        // time still advances the coroutines it queues.
        interceptor.field("parentDispatcher").set(interceptor, StandardTestDispatcher(unconfined.scheduler))
    }

    /**
     * A getter rather than a stored value, so each use asks AppDatabase.get for its current
     * instance.
     */
    val db: AppDatabase get() = AppDatabase.get(ApplicationProvider.getApplicationContext())

    /** Lets the app run (main looper, frames, background work) until [condition] holds. */
    fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) {
                // The unmerged tree lists texts held by child nodes separately, so the failure
                // message shows every text on screen.
                val shown = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                    .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
                throw AssertionError("$what: timed out; the screen shows $shown")
            }
            // Each pass sleeps 20 ms for background threads, advances one frame and waits for
            // idle, so both Room or OkHttp work and Compose frames make progress.
            Thread.sleep(20)
            compose.mainClock.advanceTimeByFrame()
            compose.waitForIdle()
        }
    }

    fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String) = until("\"$text\" shown") { shows(text) }

    /** Lets screen changes (NavHost's cross-fade) run to their end before and after the click. */
    fun click(text: String) {
        waitFor(text)
        // One second of virtual time lets a running transition end before the click, and the same
        // after it.
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText(text).performClick()
        compose.mainClock.advanceTimeBy(1_000)
    }

    fun type(field: String, text: String) {
        waitFor(field)
        // Clearing first makes the typed text replace any prefilled or earlier value rather than
        // append to it.
        compose.onNodeWithText(field).performTextClearance()
        compose.onNodeWithText(field).performTextInput(text)
    }

    fun signIn(email: String, password: String, succeeds: Boolean = true) {
        waitFor("Se connecter")
        // Waits for the seeded admin so that a sign-in does not race the seeding of the database.
        until("seeded admin") { runBlocking { db.userDao().findByEmail(ADMIN) } != null }
        type("Email", email)
        type("Mot de passe", password)
        compose.onNodeWithText("Se connecter").performClick()
        // With succeeds false it returns right after the click, leaving the caller to wait for the
        // error text.
        if (succeeds) until("signed in") { Session.user.value != null }
    }

    /** A local employee account, signed in. */
    fun signInEmployee(name: String = "Emp A"): UserEntity {
        val user = runBlocking {
            // Same email derivation as AdminTest's employee(), with the password "secret" that the
            // sign-in below uses.
            val email = name.lowercase().replace(" ", ".") + "@quanerix.example"
            db.userDao().insert(UserEntity(email = email, passwordHash = "secret".sha256(), displayName = name, isAdmin = false))
            db.userDao().findByEmail(email)!!
        }
        signIn(user.email, "secret")
        waitFor("Bonjour, $name")
        return user
    }

    /**
     * Times are minutes since midnight, so start = 420 is 07:00. The week key comes from
     * weekStartMonday, so any day is filed under its week's Monday.
     */
    fun entry(user: UserEntity, day: LocalDate, start: Int, end: Int, lunch: Int = 0, perDiem: Double = 0.0) = runBlocking {
        db.timeEntryDao().insert(
            TimeEntryEntity(
                userId = user.id, dateEpochDay = day.toEpochDay(), weekStartEpochDay = weekStartMonday(day).toEpochDay(),
                startMin = start, lunchMin = lunch, endMin = end, project = "P-1", location = "Lyon",
                perDiem = perDiem, hotel = 0.0, km = 0
            )
        )
    }

    companion object {
        /**
         * Recomputed from today's date on every read.
         */
        val monday: LocalDate get() = weekStartMonday(LocalDate.now())
        const val ADMIN = "admin@quanerix.example"
        const val ADMIN_PASSWORD = "test-admin-password"
        /**
         * Declared before backendAnswer, whose initializer uses it, because companion members
         * initialize in textual order.
         */
        private val down: (RecordedRequest) -> MockResponse = { MockResponse().setResponseCode(503) }
        var backendAnswer: (RecordedRequest) -> MockResponse = down
        val backendRequests = LinkedBlockingQueue<RecordedRequest>()
        /**
         * Started once, when the companion is first initialized. Its dispatcher records each
         * request before answering with whatever backendAnswer holds at that moment.
         */
        val backend = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    backendRequests.add(request)
                    return backendAnswer(request)
                }
            }
            start()
        }

        init {
            // Set once per JVM from the companion's init, after backend has started so its URL is
            // known. Requests then arrive at paths such as /api/auth/login.
            System.setProperty("quanerix.backend.url", backend.url("/api/").toString())
            System.setProperty("quanerix.mailjet.key", "test-key")
            System.setProperty("quanerix.mailjet.secret", "test-secret")
            System.setProperty("quanerix.admin.password", ADMIN_PASSWORD)
        }
    }
}
