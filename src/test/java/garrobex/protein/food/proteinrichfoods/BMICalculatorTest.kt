/*
 * Robolectric tests of the BMI calculator, opened from the home card before each test. Every
 * setText is followed directly by an assertion, so the screen must recompute on each text change.
 * A lone "." is typed before the real numbers to show that it gives no value rather than an error.
 * Expected strings include their units and the default locale's decimal separator.
 */
package garrobex.protein.food.proteinrichfoods

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** The calculator opened from the home screen's BMI card and typed into. */
@RunWith(RobolectricTestRunner::class)
class BMICalculatorTest {
    private lateinit var bmi: BMICalculatorActivity

    @Before
    fun openFromHome() {
        val main = TestApp.home()
        main.findViewById<View>(R.id.cvBmiCalculator).performClick()
        bmi = TestApp.next(main)
    }

    private fun type(id: Int, text: String) = bmi.findViewById<EditText>(id).setText(text)

    private fun text(id: Int) = bmi.findViewById<TextView>(id).text.toString()

    private fun shown(id: Int) = bmi.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * 30 years, 180 cm, 81 kg gives BMI 81 / 1.8² = 81 / 3.24 = 25.0, shown as "25".
     */
    private fun typeAdult() {
        type(R.id.age, "30")
        type(R.id.cm, "180")
        type(R.id.kg, "81")
    }

    @Test
    fun resultsFollowTheBandAndEmptyFieldsGiveQuestionMarks() {
        assertEquals("?", text(R.id.bmi))
        assertEquals("Enter your details", text(R.id.message))
        listOf(R.id.age, R.id.cm, R.id.kg).forEach { type(it, ".") }
        assertEquals("?", text(R.id.bmi))
        typeAdult()
        assertEquals("25", text(R.id.bmi))
        assertEquals("Great shape!", text(R.id.message))
        assertEquals(ContextCompat.getColor(bmi, R.color.normal), bmi.findViewById<TextView>(R.id.bmi).currentTextColor)
        assertEquals("71.3Kg", text(R.id.idealWeight))
        assertEquals("20.7%", text(R.id.fat))
        val bands = listOf(R.id.iv_sv_under_weight, R.id.iv_s_under_weight, R.id.iv_under_weight, R.id.iv_normal_weight,
            R.id.iv_overweight, R.id.iv_obese_weight, R.id.iv_obese2_weight, R.id.iv_extreme_obese_weight)
        // At exactly 25, the normal band is the only one shown.
        assertEquals(listOf(R.id.iv_normal_weight), bands.filter(::shown))

        type(R.id.kg, "100")
        // 100 / 3.24 = 30.86, rounded to one decimal, which falls in the obese band.
        assertEquals("30.9", text(R.id.bmi))
        assertEquals("Time for a run!", text(R.id.message))
        assertEquals(listOf(R.id.iv_obese_weight), bands.filter(::shown))

        // Clearing any one field resets every result to "?" and hides all the bands.
        type(R.id.kg, "")
        assertEquals("?", text(R.id.bmi))
        assertEquals("Enter your details", text(R.id.message))
        assertEquals("?", text(R.id.fat))
        assertEquals(emptyList<Int>(), bands.filter(::shown))
    }

    @Test
    fun feetAndInchesReplaceCentimetres() {
        typeAdult()
        bmi.findViewById<View>(R.id.cb_height).performClick()
        assertEquals("FT+IN", text(R.id.cb_height))
        // Switching to feet and inches hides and clears the cm field.
        assertEquals(listOf(false, true, true), listOf(R.id.cm, R.id.ft, R.id.`in`).map(::shown))
        assertEquals("", text(R.id.cm))
        type(R.id.ft, ".")
        type(R.id.`in`, ".")
        type(R.id.ft, "5")
        type(R.id.`in`, "10")
        // 5 ft 10 in = 70 in = 177.8 cm, and 81 / 1.778² ≈ 25.62.
        assertEquals("25.6", text(R.id.bmi))
    }

    /**
     * Opens the unit list and picks by index: 1 is LB and 2 is ST+LB, as the assertions that
     * follow show. The idle runs the dialog's posted work.
     */
    private fun chooseUnit(choice: Int) {
        bmi.findViewById<View>(R.id.weightUnit).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, choice, choice.toLong())
        shadowOf(bmi.mainLooper).idle()
    }

    @Test
    fun poundsAndStonesConvertToKilograms() {
        type(R.id.cm, "175")
        chooseUnit(1)
        assertEquals("LB", text(R.id.weightUnit))
        assertEquals(listOf(false, false, true), listOf(R.id.kg, R.id.st, R.id.lb).map(::shown))
        type(R.id.lb, ".")
        type(R.id.lb, "154")
        // 154 lb ≈ 69.85 kg, and 69.85 / 1.75² ≈ 22.81.
        assertEquals("22.8", text(R.id.bmi))
        assertEquals("148.5lbs", text(R.id.idealWeight))

        chooseUnit(2)
        assertEquals("ST+LB", text(R.id.weightUnit))
        assertEquals(listOf(false, true, true), listOf(R.id.kg, R.id.st, R.id.lb).map(::shown))
        type(R.id.st, ".")
        type(R.id.st, "11")
        type(R.id.lb, "0")
        // 11 st 0 lb is the same 154 lb, so the BMI is unchanged.
        assertEquals("22.8", text(R.id.bmi))
    }

    @Test
    fun genderSwitchesTheFormulas() {
        typeAdult()
        bmi.findViewById<View>(R.id.cb_gender).performClick()
        // With the same inputs and the other gender, ideal weight drops and body fat rises by 10.8
        // points, from 20.7% to 31.5%.
        assertEquals("63.6Kg", text(R.id.idealWeight))
        assertEquals("31.5%", text(R.id.fat))
    }

    @Test
    fun bodyFatWhereTheDecimalSeparatorIsAComma() {
        // The default locale is saved and restored in finally, so later tests format with a point
        // again.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            typeAdult()
            type(R.id.kg, "100")
            assertEquals("30,9", text(R.id.bmi))
            assertEquals("27,8%", text(R.id.fat))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
