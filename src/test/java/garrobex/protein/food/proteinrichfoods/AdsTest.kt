/*
 * Robolectric tests that drive the real screens and check the ads through what they leave behind:
 * the banner AdView in each adViewContainer, the mInterstitialAd field and the messages logged
 * under the tag "ADS_LOADING". MainActivity.clickCount is a static that every ad decision reads
 * and raises. Each test therefore sets it right before the action it checks: odd to pass without
 * an ad, even to show one.
 */
package garrobex.protein.food.proteinrichfoods

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Banner, interstitial and the ad gate through the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * Returns the messages logged under the ad tag since the last ShadowLog.clear, oldest first.
     */
    private fun adLog() = ShadowLog.getLogsForTag("ADS_LOADING").map { it.msg }

    private fun tap(from: Activity, view: View): BaseActivity {
        // An odd count lets the tap start the next screen without an interstitial first.
        MainActivity.clickCount = 1
        view.performClick()
        // Idling the new screen's looper runs its posted work before any assertion.
        return TestApp.next<BaseActivity>(from).also { shadowOf(it.mainLooper).idle() }
    }

    private fun Activity.firstRow(list: Int) = findViewById<RecyclerView>(list).getChildAt(0)

    @Test
    fun everyScreenShowsTheBannerAndLeavesThroughItsAdGate() {
        val main = TestApp.home()
        val foods = tap(main, main.findViewById(R.id.btnProteinRichFoodList))
        val deficiencies = tap(main, main.findViewById(R.id.btnProteinDeficiencyList))
        // Seven screens, each reached through the taps a user makes: the food list and its first
        // food, the deficiency list and its first deficiency, tips, overview and the calculator.
        val screens = listOf(foods, tap(foods, foods.firstRow(R.id.recycler_view)), deficiencies,
            tap(deficiencies, deficiencies.firstRow(R.id.deficiencyRecyclerView)), tap(main, main.findViewById(R.id.btnTips)),
            tap(main, main.findViewById(R.id.btnOverview)), tap(main, main.findViewById(R.id.cvBmiCalculator)))
        for (screen in listOf(main) + screens) {
            // The cast fails unless the container's first child is the AdView.
            val banner = screen.findViewById<FrameLayout>(R.id.adViewContainer).getChildAt(0) as AdView
            assertEquals(screen.getString(R.string.banner_ads), banner.adUnitId)
            assertNotNull(banner.adSize)
            assertNotNull(screen.mInterstitialAd)
        }
        for (screen in screens) {
            ShadowLog.clear()
            // With an even count the up arrow must show the interstitial. The dismissal log plus
            // isFinishing show that the screen closed from the ad callback.
            MainActivity.clickCount = 2
            shadowOf(screen).clickMenuItem(android.R.id.home)
            assertTrue(adLog().contains("Ad was dismissed."))
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun removedAdsHideTheBannerAndLoadNoInterstitial() {
        // commit, not apply, so the flag is stored before home is built.
        TestApp.prefs().edit().putBoolean("is_remove_ads", true).commit()
        val main = TestApp.home()
        val tips = tap(main, main.findViewById(R.id.btnTips))
        // Home hides its container with INVISIBLE, while tips uses GONE.
        for ((screen, hidden) in listOf(main to View.INVISIBLE, tips to View.GONE)) {
            val container = screen.findViewById<FrameLayout>(R.id.adViewContainer)
            assertEquals(hidden, container.visibility)
            assertEquals(0, container.childCount)
            assertNull(screen.mInterstitialAd)
        }
    }

    @Test
    fun anEvenCountShowsTheAdBeforeTheActionAndAFailureToShowStillActs() {
        val main = TestApp.home()
        val ad = main.mInterstitialAd!!
        // Each count is paired with the log it must give: 2 shows and dismisses, 3 is odd and logs
        // nothing, and 4 fails to show. Tips opens in all three cases.
        for ((count, log) in listOf(2 to listOf("Ad showed fullscreen content.", "Ad was dismissed."),
                3 to emptyList(), 4 to listOf("Ad failed to show."))) {
            ShadowLog.clear()
            MainActivity.clickCount = count
            // Puts the first ad back so that count 4 reaches the show branch again, this time to
            // exercise the failure callback.
            if (count == 4) main.mInterstitialAd = ad
            main.findViewById<View>(R.id.btnTips).performClick()
            assertEquals(log, adLog())
            assertEquals(TipsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            // The count rises by one per tap, whichever branch ran.
            assertEquals(count + 1, MainActivity.clickCount)
            shadowOf(main.mainLooper).idle()
        }
    }

    @Test
    fun splashShowsItsAdAfterTheTimerAndBackCancelsIt() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        shadowOf(splash.mainLooper).idleFor(Duration.ofSeconds(3))
        assertTrue(adLog().contains("Ad showed fullscreen content."))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        val left = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // Back at one second, followed by idling past three seconds, must leave nothing started.
        shadowOf(left.mainLooper).idleFor(Duration.ofSeconds(1))
        left.onBackPressed()
        shadowOf(left.mainLooper).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(left).nextStartedActivity)

        ShadowLog.clear()
        // With ads removed, no ad messages appear and home still opens after the timer.
        TestApp.prefs().edit().putBoolean("is_remove_ads", true).commit()
        val removed = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        shadowOf(removed.mainLooper).idleFor(Duration.ofSeconds(3))
        assertEquals(emptyList<String>(), adLog())
        assertEquals(MainActivity::class.java.name, shadowOf(removed).nextStartedActivity.component!!.className)
    }
}
