/*
 * Robolectric tests of the home screen: loading the data and retrying after a failure, the looping
 * carousel, the buttons that open each section with the data and an analytics event, the floating
 * menu and the rating prompt. TestApp supplies the server with its failing switch, the recorded
 * events and the shared preferences. failing and MainActivity.clickCount are statics, so tests set
 * them before relying on them.
 */
package garrobex.protein.food.proteinrichfoods

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.asksira.loopingviewpager.LoopingViewPager
import com.getbase.floatingactionbutton.FloatingActionsMenu
import com.rd.PageIndicatorView
import garrobex.protein.food.proteinrichfoods.model.Nutrient
import garrobex.protein.food.proteinrichfoods.model.Overview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun loadFailureShowsErrorAndATapWithoutConnectionLoadsAgain() {
        // Set before the activity is built, so its first load gets the error.
        TestApp.failing = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestApp.loaded(main)
        assertEquals("HTTP 500 Server Error", ShadowToast.getTextOfLatestToast())
        assertTrue(TestApp.events().contains("protein_data_load_fail"))

        TestApp.failing = false
        val connectivity = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, a section tap warns instead of opening, yet a new request still
        // reaches the server.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val requests = TestApp.server.requestCount
        main.findViewById<View>(R.id.btnTips).performClick()
        assertEquals("Please check internet connectivity", ShadowToast.getTextOfLatestToast())
        // The request is asynchronous, so the test polls until the count has risen by exactly one.
        TestApp.waitUntil { TestApp.server.requestCount == requests + 1 }

        // An odd count keeps the ad away. Taps repeat until the reload has landed and a screen
        // starts.
        MainActivity.clickCount = 1
        TestApp.waitUntil {
            main.findViewById<View>(R.id.btnTips).performClick()
            shadowOf(main).nextStartedActivity != null
        }
    }

    @Test
    fun carouselLoopsAndTheIndicatorFollows() {
        val main = TestApp.home()
        val pager = main.findViewById<LoopingViewPager>(R.id.viewpager)
        val indicator = main.findViewById<PageIndicatorView>(R.id.rtlIndicatorView)
        // Seven pages for five indicator dots: the looping adapter adds one extra page at each
        // end.
        assertEquals(7, pager.adapter!!.count)
        assertEquals(5, pager.indicatorCount)
        assertEquals(5, indicator.count)
        assertNotNull(pager.getChildAt(0).findViewById<ImageView>(R.id.ivNutrientRichFoods).drawable)

        pager.setCurrentItem(5, false)
        assertEquals(4, indicator.selection)
        // Page 6 mirrors the first real page, so the pager jumps to 1 and the indicator to 0. Page
        // 0 mirrors the last, landing on 5 and dot 4.
        pager.setCurrentItem(6, false)
        assertEquals(1, pager.currentItem)
        assertEquals(0, indicator.selection)
        pager.setCurrentItem(0, false)
        assertEquals(5, pager.currentItem)
        assertEquals(4, indicator.selection)
    }

    @Test
    fun sectionButtonsOpenTheirScreensWithTheData() {
        val main = TestApp.home()
        // Each button comes with its screen and event. Overview gets the Overview under "OVERVIEW"
        // and the name under "NAME"; the others get the whole Nutrient under "PROTEIN".
        val screens = listOf(
            Triple(R.id.btnProteinRichFoodList, NutrientsListActivity::class.java, "protein_rich_food_list"),
            Triple(R.id.btnProteinDeficiencyList, DeficiencyListActivity::class.java, "deficiency_list"),
            Triple(R.id.btnTips, TipsActivity::class.java, "tips"),
            Triple(R.id.btnOverview, OverViewActivity::class.java, "overview"))
        for ((button, screen, event) in screens) {
            MainActivity.clickCount = 1
            main.findViewById<View>(button).performClick()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            if (screen == OverViewActivity::class.java) {
                assertNotNull(intent.getSerializableExtra("OVERVIEW") as Overview)
                assertEquals("Protein", intent.getStringExtra("NAME"))
            } else {
                assertEquals("Protein", (intent.getSerializableExtra("PROTEIN") as Nutrient).name)
            }
            assertEquals(event, TestApp.events().last())
        }
    }

    @Test
    fun bmiCardOpensTheCalculator() {
        val main = TestApp.home()
        main.findViewById<View>(R.id.cvBmiCalculator).performClick()
        assertEquals(BMICalculatorActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun floatingMenuStartsPromoIntentsAndCollapses() {
        val main = TestApp.home()
        val menu = main.findViewById<FloatingActionsMenu>(R.id.multiple_actions)
        val actions = listOf(R.id.fbRateUs, R.id.fbFeedback, R.id.fbMoreApps, R.id.fbShareApp)
        // Each action must collapse the menu, so it is expanded again before every click.
        val started = actions.map { id ->
            menu.expand()
            main.findViewById<View>(id).performClick()
            assertFalse(menu.isExpanded)
            // Chooser intents are unwrapped through EXTRA_INTENT, while direct intents are kept as
            // they are.
            shadowOf(main).nextStartedActivity.let { it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: it }
        }
        // The market: form is expected because starting it did not throw here, so the web fallback
        // never ran.
        assertEquals("market://details?id=" + main.packageName, started[0].dataString)
        assertEquals("mailto:feedback@example.com", started[1].dataString)
        assertTrue(started[2].dataString!!.startsWith("market://search"))
        assertEquals(Intent.ACTION_SEND, started[3].action)
        assertTrue(started[3].getStringExtra(Intent.EXTRA_TEXT)!!.contains(main.packageName))
        assertEquals(listOf("rate_us", "feedback", "more_apps", "share_apps"), TestApp.events())
        // Rating through the menu also stores "rated".
        assertTrue(TestApp.prefs().getBoolean("rated", false))
    }

    @Test
    fun backAsksForARatingUntilRated() {
        var main = TestApp.home()
        // The first back asks for a rating. The negative button closes home and leaves "rated"
        // unset.
        main.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(main.mainLooper).idle()
        assertTrue(main.isFinishing)
        assertFalse(TestApp.prefs().getBoolean("rated", false))

        main = TestApp.home()
        // With checkActivities on, starting an intent that no activity can handle throws. The
        // market launch therefore fails and a toast shows, yet home still closes and "rated" is
        // stored.
        shadowOf(main.application).checkActivities(true)
        main.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(main.mainLooper).idle()
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast())
        assertTrue(main.isFinishing)
        assertTrue(TestApp.prefs().getBoolean("rated", false))

        main = TestApp.home()
        // Once rated, back closes home without a new dialog, so the latest dialog is still the one
        // captured here.
        val dialog = ShadowDialog.getLatestDialog()
        main.onBackPressed()
        assertTrue(main.isFinishing)
        assertTrue(dialog === ShadowDialog.getLatestDialog())
    }
}
