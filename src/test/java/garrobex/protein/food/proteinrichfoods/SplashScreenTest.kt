/*
 * Checks the launch path: the launcher intent resolves to SplashScreen and nothing starts before
 * the three-second timer ends. Then the splash finishes and MainActivity opens and loads the data.
 */
package garrobex.protein.food.proteinrichfoods

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app's start: the manifest's launcher activity, then MainActivity with the sample data. */
@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    @Test
    fun launcherOpensHomeWithDataAfterThreeSeconds() {
        // failing is shared with the other tests, so it is reset here for the data to load.
        TestApp.failing = false
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = Robolectric.buildActivity(SplashScreen::class.java, launch).setup().get()
        assertEquals(SplashScreen::class.java.name, launch.component!!.className)

        // Two seconds is still inside the timer, and one more second passes it.
        shadowOf(splash.mainLooper).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(splash.mainLooper).idleFor(Duration.ofSeconds(1))
        assertTrue(splash.isFinishing)

        val main: MainActivity = TestApp.next(splash)
        // Waits for the data before checking the home layout.
        TestApp.loaded(main)
        assertNotNull(main.findViewById(R.id.viewpager))
    }
}
