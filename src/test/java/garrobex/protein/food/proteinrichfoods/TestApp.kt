package garrobex.protein.food.proteinrichfoods

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.preference.PreferenceManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.InetAddress

/**
 * The stand-in protein API: MockWebServer on 127.0.0.1 serving stubs/protein.json at /protein.json
 * (or HTTP 500 while failing is set), with ApiClient pointed at it. Plus the steps a user takes.
 */
object TestApp {
    @Volatile
    var failing = false

    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                failing -> MockResponse().setResponseCode(500)
                request.path == "/protein.json" -> MockResponse().setBody(File("stubs/protein.json").readText())
                else -> MockResponse().setResponseCode(404)
            }
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("protein.api.url", "http://127.0.0.1:$port/")
    }

    /** Runs the main looper until cond holds, for at most 10 s. */
    fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Waits until main has finished loading, with data or an error: its progressBar is gone. */
    fun loaded(main: MainActivity) = waitUntil { main.findViewById<View>(R.id.progressBar).visibility == View.GONE }

    /** MainActivity as a user finds it: started, its data loaded and its interstitial in. */
    fun home(): MainActivity {
        ShadowLog.clear()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        loaded(main)
        return main
    }

    /** Builds the activity that from started last. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun events(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    fun prefs() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
}
