/*
 * Robolectric tests that open each content screen from home and check what it shows. open builds
 * home, taps one button, takes the started screen from TestApp.next and idles its looper.
 * opensDetails then taps a list row and checks the logged event, the texts and the header image on
 * the details screen. The expected strings come from the sample data, so changing that data means
 * changing these assertions.
 */
package garrobex.protein.food.proteinrichfoods

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import garrobex.protein.food.proteinrichfoods.model.Deficiency
import garrobex.protein.food.proteinrichfoods.model.Food
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each screen reached from the home screen's buttons, with the sample data. */
@RunWith(RobolectricTestRunner::class)
class ContentScreensTest {

    /**
     * clickCount is a shared static. An odd value before each test lets every tap start its screen
     * without an interstitial.
     */
    @Before
    fun oddClickCount() {
        MainActivity.clickCount = 1
    }

    private fun <T : Activity> open(button: Int): T {
        val main = TestApp.home()
        main.findViewById<View>(button).performClick()
        val screen: T = TestApp.next(main)
        // Idling lets the new screen lay out its lists before rows are read with getChildAt.
        shadowOf(screen.mainLooper).idle()
        return screen
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps row on list: the event is logged and the details screen shows name and description. */
    private fun <T : Activity> opensDetails(list: Activity, row: View, event: String, name: String, description: String): T {
        row.performClick()
        // The row tap must be the latest event logged.
        assertEquals(event, TestApp.events().last())
        val details: T = TestApp.next(list)
        assertEquals(name, details.text(R.id.tv_name))
        assertEquals(description, details.text(R.id.tv_description))
        // A drawable here means Glide has set at least the placeholder.
        assertNotNull(details.findViewById<ImageView>(R.id.toolbarImage).drawable)
        return details
    }

    @Test
    fun foodGridOpensTheFoodAndItsDetails() {
        val list: NutrientsListActivity = open(R.id.btnProteinRichFoodList)
        assertEquals("Protein", list.supportActionBar!!.title)
        val grid = list.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(grid.layoutManager is GridLayoutManager)
        assertEquals(3, grid.adapter!!.itemCount)
        assertEquals("Eggs", grid.getChildAt(0).findViewById<TextView>(R.id.tv_name).text)

        // The event string holds the event name, then the parameter as key=value.
        val details: NutrientsDetailsActivity = opensDetails(list, grid.getChildAt(0),
            "explore_protein_rich_foods protein_category_name=Eggs", "Eggs", "One large egg has about 6 g of protein.")
        // Confirms the details screen received the tapped Food under "FOOD".
        assertEquals("Eggs", (details.intent.getSerializableExtra("FOOD") as Food).name)
    }

    @Test
    fun deficiencyGridIsSpacedAndOpensDetails() {
        val list: DeficiencyListActivity = open(R.id.btnProteinDeficiencyList)
        val grid = list.findViewById<RecyclerView>(R.id.deficiencyRecyclerView)
        val layout = grid.layoutManager as GridLayoutManager
        assertEquals(2, layout.spanCount)
        val first = grid.getChildAt(0)
        val second = grid.getChildAt(1)
        val third = grid.getChildAt(2)
        // These values follow GridSpacingItemDecoration with 2 columns, spacing 25 and includeEdge
        // set. Column 0 gets left 25 − 0 = 25 and right 1 × 25 / 2 = 12 in integer division, the
        // first row gets top 25, and bottom is always 25.
        assertEquals(listOf(25, 12, 25, 25), listOf(layout.getLeftDecorationWidth(first),
            layout.getRightDecorationWidth(first), layout.getTopDecorationHeight(first), layout.getBottomDecorationHeight(first)))
        // Column 1 gets left 25 − 25 / 2 = 13 and right 2 × 25 / 2 = 25, so 12 + 13 makes the same
        // 25 gap between the columns.
        assertEquals(listOf(13, 25), listOf(layout.getLeftDecorationWidth(second), layout.getRightDecorationWidth(second)))
        // Position 2 starts the second row, so it gets no top offset.
        assertEquals(0, layout.getTopDecorationHeight(third))

        val details: DeficiencyDetailsActivity = opensDetails(list, first, "explore_deficiency deficiency_name=Loss of muscle mass",
            "Loss of muscle mass", "The body breaks down muscle when it lacks protein.")
        assertEquals("Loss of muscle mass", (details.intent.getSerializableExtra("DEFICIENCY") as Deficiency).name)
    }

    @Test
    fun tipsAlternateTheirColours() {
        val tips: TipsActivity = open(R.id.btnTips)
        val rows = tips.findViewById<RecyclerView>(R.id.recyclerViewTips)
        assertEquals(3, rows.adapter!!.itemCount)
        fun colour(id: Int) = ContextCompat.getColor(tips, id)
        // Row 0 uses bg_1 with text_color and row 1 uses bg_2 with white, so the colours alternate
        // by position.
        for ((position, colours) in listOf(R.color.bg_1 to R.color.text_color, R.color.bg_2 to R.color.white).withIndex()) {
            val row = rows.getChildAt(position)
            assertEquals(colour(colours.first), (row.background as ColorDrawable).color)
            assertEquals(colour(colours.second), row.findViewById<TextView>(R.id.tvTip).currentTextColor)
            assertEquals(colour(colours.second), row.findViewById<TextView>(R.id.tvStar).currentTextColor)
        }
        assertEquals("Add a source of protein to every meal.", rows.getChildAt(0).findViewById<TextView>(R.id.tvTip).text.toString())
    }

    @Test
    fun overviewShowsQuestionAnswerAndDetails() {
        val overview: OverViewActivity = open(R.id.btnOverview)
        assertEquals("Protein", overview.supportActionBar!!.title)
        assertEquals("What is protein?", overview.text(R.id.tv_question))
        val blocks = overview.findViewById<LinearLayout>(R.id.iv_answerLL)
        // There are two detail blocks. The second has no title, so its title is GONE while its
        // description shows.
        assertEquals(2, blocks.childCount)
        val first = blocks.getChildAt(0)
        assertEquals("Why you need it", first.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(2, first.findViewById<LinearLayout>(R.id.pointsContainerLL).childCount)
        val second = blocks.getChildAt(1)
        assertEquals(View.GONE, second.findViewById<View>(R.id.tv_title).visibility)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.tv_description).visibility)
        // Each point is a row LinearLayout whose bullet TextView holds the text.
        assertEquals("About 0.8 g per kg of body weight a day for most adults.",
            (second.findViewById<LinearLayout>(R.id.pointsContainerLL).getChildAt(0) as LinearLayout)
                .findViewById<TextView>(R.id.bullet).text.toString())
    }
}
