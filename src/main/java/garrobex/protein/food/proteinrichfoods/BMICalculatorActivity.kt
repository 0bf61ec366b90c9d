/*
 * Computes BMI, an ideal weight and a body-fat estimate from the entered age, gender, height and
 * weight, and recomputes all three on every edit, toggle or unit change. Every listener funnels
 * into calculateBMI, which converts height to centimetres and weight to kilograms, clears all band
 * highlights with resetAllValue and then highlights the single matching band. No fields hold the
 * state; the views do. The weightUnit label's text is the weight mode, the cb_height check state
 * is the height mode, and the displayed BMI text is read back by getFatPercentage, so the BMI text
 * must be written before the body-fat step runs. Back navigation first shows an interstitial ad
 * when one is loaded.
 */
package garrobex.protein.food.proteinrichfoods

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import java.text.DecimalFormat

/**
 * One instance is registered in onCreate as the text watcher, check listener and click listener
 * for all input views, so each callback must tell its sources apart by view id where that matters.
 */
class BMICalculatorActivity : BaseActivity(), TextWatcher, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Runs for every one of the seven watched fields, including programmatic setText calls, so the
     * clearing in onCheckedChanged triggers a recalculation once per cleared field.
     */
    override fun afterTextChanged(s: Editable) {
        calculateBMI()
    }

    /**
     * Nothing to do before an edit; only afterTextChanged drives recalculation.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                   after: Int) {
    }

    /**
     * The toolbar up arrow is routed through onBackPressed so that it shows the same ad as the
     * system back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * When an ad is loaded, navigation is deferred until the ad is dismissed or fails to show;
     * without a loaded ad the activity leaves at once.
     */
    override fun onBackPressed() {
        if(mInterstitialAd!=null){
            mInterstitialAd!!.fullScreenContentCallback = object: FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad was dismissed.")
                    // Clearing the reference after dismissal keeps the same ad from being shown a
                    // second time.
                    mInterstitialAd = null
                    super@BMICalculatorActivity.onBackPressed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d(TAG, "Ad failed to show.")
                    super@BMICalculatorActivity.onBackPressed()
                }

                // Nothing happens here; leaving waits for the dismissal callback.
                override fun onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad showed fullscreen content.")
                }
            }}
        // Checked again because the branch above only installs the callback and does not show the
        // ad.
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(this)
        } else {
            super.onBackPressed()
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                               count: Int) {

    }

    /**
     * Handles both the height checkbox and the gender toggle. Only the height box changes the
     * layout (checked means feet and inches, unchecked means centimetres); a gender change falls
     * through to the recalculation because ideal weight and body fat depend on it. All three
     * height fields are cleared on each switch, so no stale value from the other mode is left
     * behind.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        if (button?.id == R.id.cb_height) {
            if (isChecked) {
                findViewById<AppCompatEditText>(R.id.cm).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.ft).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(R.id.`in`).visibility = View.VISIBLE
                findViewById<AppCompatCheckBox>(R.id.cb_height).text = "FT+IN"
                findViewById<AppCompatEditText>(R.id.cm).setText("")
                findViewById<AppCompatEditText>(R.id.ft).setText("")
                findViewById<AppCompatEditText>(R.id.`in`).setText("")
            } else {
                findViewById<AppCompatCheckBox>(R.id.cb_height).text = "CM"
                findViewById<AppCompatEditText>(R.id.cm).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(R.id.ft).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.`in`).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.cm).setText("")
                findViewById<AppCompatEditText>(R.id.ft).setText("")
                findViewById<AppCompatEditText>(R.id.`in`).setText("")
            }
        }
        calculateBMI()
    }

    /**
     * Only the weight-unit label is wired to this listener, and it opens the unit picker.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.weightUnit) {
            showWeightUnitChangeDialog()
        }
    }

    /**
     * Listeners are registered before the initial check states are set, so setting those states
     * can already fire onCheckedChanged and a first calculation with empty fields, which shows
     * "?".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bmicalculator)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Hard-coded subtitle under the toolbar title.
        supportActionBar?.subtitle = "A measure of body fat in adults"

        findViewById<AppCompatEditText>(R.id.age).addTextChangedListener(this)
        findViewById<AppCompatEditText>(R.id.cm).addTextChangedListener(this)
        findViewById<AppCompatEditText>(R.id.kg).addTextChangedListener(this)
        findViewById<AppCompatEditText>(R.id.st).addTextChangedListener(this)
        findViewById<AppCompatEditText>(R.id.lb).addTextChangedListener(this)
        findViewById<AppCompatEditText>(R.id.ft).addTextChangedListener(this)
        findViewById<AppCompatEditText>(R.id.`in`).addTextChangedListener(this)

        findViewById<ToggleButton>(R.id.cb_gender).setOnCheckedChangeListener(this)
        findViewById<AppCompatCheckBox>(R.id.cb_height).setOnCheckedChangeListener(this)
        // Starts in centimetre mode; the gender toggle starts checked, which the calculations
        // treat as male.
        findViewById<AppCompatCheckBox>(R.id.cb_height).isChecked = false
        findViewById<ToggleButton>(R.id.cb_gender).isChecked = true

        // The label's text doubles as the current weight mode ("KG", "LB" or "ST+LB") read by
        // getWeight, getCheckedItemPosition and the ideal-weight step.
        findViewById<TextView>(R.id.weightUnit).setOnClickListener(this)

        resetAllValue()
        val adContainerView = findViewById<FrameLayout>(R.id.adViewContainer)
        loadAds(adContainerView)
    }

    /**
     * Height is always in centimetres and weight always in kilograms before the formula runs.
     * Empty fields, and a lone decimal point, count as 0.
     */
    private fun calculateBMI() {

        // Trimmed here but not used in any calculation below; getFatPercentage reads the age field
        // again on its own.
        val ageT = findViewById<AppCompatEditText>(R.id.age).text.toString().trim()

        // In feet-and-inches mode the total inches are converted at 2.54 cm each, so 5 ft 10 in
        // gives (60 + 10) × 2.54 ≈ 177.8 cm, which is turned into a string and parsed again below
        // like the centimetre text.
        val heightT = findViewById<AppCompatCheckBox>(R.id.cb_height).isChecked.let {
            if (!it)
                findViewById<AppCompatEditText>(R.id.cm).text.toString().trim()
            else
                (((findViewById<AppCompatEditText>(R.id.ft).text.toString().toDoubleOrNull() ?: 0.0) * 12
                        + (findViewById<AppCompatEditText>(R.id.`in`).text.toString().toDoubleOrNull() ?: 0.0))
                        * 2.54).toString()
        }

        // Always kilograms as a string, whatever unit the label shows.
        val weightT = getWeight()

        val age = ageT.toDoubleOrNull() ?: 0.0
        // Text that does not parse, such as an empty field, becomes 0.0.
        val height = heightT.toDoubleOrNull() ?: 0.0
        val weight = weightT.toDoubleOrNull() ?: 0.0

        // Checked means male for both the ideal weight and the body-fat formula.
        val isGenderM = findViewById<ToggleButton>(R.id.cb_gender).isChecked

        // calculate BMI
        val bmi = weight / (height * 0.01 * height * 0.01)

        // All highlights are cleared first so that exactly one band (or none) is emphasised after
        // this pass. The BMI above is kg over metres squared: 70 kg at 175 cm gives 70 / (1.75 ×
        // 1.75) ≈ 22.86, shown as "22.9" in the normal band.
        resetAllValue()
        // Each branch sets the message, band highlight and colours as side effects, and its last
        // expression becomes the BMI text. A height of 0 makes the BMI Infinity or NaN, which
        // fails every comparison and lands in the final branch. Zero, negative and values of 100
        // or more do the same. The bounds are not symmetric: exactly 25 counts as normal, and
        // anything above 25 up to 30 counts as overweight.
        findViewById<TextView>(R.id.bmi).text = if (bmi > 0 && bmi < 16) {
            findViewById<TextView>(R.id.message).text = "Time to grab bite!"
            changeTextSettings(findViewById(R.id.iv_sv_under_weight), findViewById(R.id.tv_very_severely_underweight_value), findViewById(R.id.tv_very_severely_underweight))
            changeBmiTextColor(ContextCompat.getColor(this, R.color.obese_class2))
            // The "0.#" pattern keeps at most one decimal and uses the default locale's decimal
            // separator. getFatPercentage parses this text with the same pattern.
            DecimalFormat("0.#").format(bmi)
        } else if (bmi >= 16 && bmi < 17) {
            changeTextSettings(findViewById(R.id.iv_s_under_weight), findViewById(R.id.tv_severely_underweight_value), findViewById(R.id.tv_severely_underweight))
            findViewById<TextView>(R.id.message).text = "Time to grab bite!"
            changeBmiTextColor(ContextCompat.getColor(this, R.color.obese))
            DecimalFormat("0.#").format(bmi)
        } else if (bmi >= 17 && bmi < 18.5) {
            changeTextSettings(findViewById(R.id.iv_under_weight), findViewById(R.id.tv_underweight_value), findViewById(R.id.tv__underweight))
            findViewById<TextView>(R.id.message).text = "Time to grab bite!"
            changeBmiTextColor(ContextCompat.getColor(this, R.color.overweight))
            DecimalFormat("0.#").format(bmi)
        } else if (bmi >= 18.5 && bmi <= 25) {
            changeTextSettings(findViewById(R.id.iv_normal_weight), findViewById(R.id.tv_normal_value), findViewById(R.id.tv_normal))
            findViewById<TextView>(R.id.message).text = "Great shape!"
            changeBmiTextColor(ContextCompat.getColor(this, R.color.normal))
            DecimalFormat("0.#").format(bmi)
        } else if (bmi > 25 && bmi < 30) {
            changeTextSettings(findViewById(R.id.iv_overweight), findViewById(R.id.tv_overweight_value), findViewById(R.id.tv_overweight))
            findViewById<TextView>(R.id.message).text = "Time for a run!"
            changeBmiTextColor(ContextCompat.getColor(this, R.color.overweight))
            DecimalFormat("0.#").format(bmi)
        } else if (bmi >= 30 && bmi < 35) {
            changeTextSettings(findViewById(R.id.iv_obese_weight), findViewById(R.id.tv_obese_class_1_value), findViewById(R.id.tv_obese_class_1))
            findViewById<TextView>(R.id.message).text = "Time for a run!"
            changeBmiTextColor(ContextCompat.getColor(this, R.color.obese))
            DecimalFormat("0.#").format(bmi)
        } else if (bmi >= 35 && bmi < 40) {
            changeTextSettings(findViewById(R.id.iv_obese2_weight), findViewById(R.id.tv_obese_class_2_value), findViewById(R.id.tv_obese_class_2))
            findViewById<TextView>(R.id.message).text = "Time for a run!"
            changeBmiTextColor(ContextCompat.getColor(this, R.color.obese_class2))
            DecimalFormat("0.#").format(bmi)
        } else if (bmi >= 40 && bmi < 100) {
            changeTextSettings(findViewById(R.id.iv_extreme_obese_weight), findViewById(R.id.tv_obese_class_3_value), findViewById(R.id.tv_obese_class_3))
            findViewById<TextView>(R.id.message).text = "Time for a run!"
            changeBmiTextColor(ContextCompat.getColor(this, R.color.extreme_obese))
            DecimalFormat("0.#").format(bmi)
        } else {
            // Reached when the inputs are missing or give no usable BMI; the "?" written here also
            // stops the body-fat step.
            findViewById<TextView>(R.id.message).text = "Enter your details"
            changeBmiTextColor(ContextCompat.getColor(this, R.color.warm_gray))
            "?"
        }

        // calculate ideal weight
        val idealWeight = if (isGenderM)
            // Ideal weight is the weight giving a BMI of 22 at the entered height for males, or at
            // the height minus 10 cm for females. At 175 cm a male gets 22 × 3.0625 = 67.375 kg,
            // shown as "67.4Kg".
            22 * (height * height * 0.01 * 0.01)
        else
            22 * ((height - 10) * (height - 10) * 0.01 * 0.01)
        // Results outside 5 to 800 show "?". An empty height gives 0 for males and 22 × 0.01 =
        // 0.22 for females, so both fall outside this range.
        findViewById<TextView>(R.id.idealWeight).text = if (idealWeight > 5 && idealWeight < 800) {
            findViewById<TextView>(R.id.idealWeight).setTextColor(ContextCompat.getColor(this, R.color.normal))
            findViewById<TextView>(R.id.idealWeightHeading).setTextColor(ContextCompat.getColor(this, R.color.normal))
            // Both the "LB" and "ST+LB" modes show pounds, at 2.20462 per kilogram, so 67.375 kg
            // shows as about "148.5lbs".
            if (findViewById<TextView>(R.id.weightUnit).text.toString() == "KG") {
                DecimalFormat("0.#").format(idealWeight) + "Kg"
            } else
                DecimalFormat("0.#").format(idealWeight * 2.20462) + "lbs"
        } else {
            findViewById<TextView>(R.id.idealWeight).setTextColor(ContextCompat.getColor(this, R.color.warm_gray))
            findViewById<TextView>(R.id.idealWeightHeading).setTextColor(ContextCompat.getColor(this, R.color.warm_gray))
            "?"
        }

        // calculate body-fat
        val fatPercentage = getFatPercentage()
        // This runs after changeBmiTextColor has tinted the fat views with the band colour, and
        // turns them grey again when no percentage is available.
        if (fatPercentage.equals("?", ignoreCase = true)) {
            findViewById<TextView>(R.id.fatHeading).setTextColor(ContextCompat.getColor(this, R.color.warm_gray))
            findViewById<TextView>(R.id.fat).setTextColor(ContextCompat.getColor(this, R.color.warm_gray))
        }
        // The percentage arrives as a Double.toString string and is rounded to one decimal here,
        // so 18.18 shows as "18.2%".
        findViewById<TextView>(R.id.fat).text = if (!fatPercentage.equals("?", ignoreCase = true)) {
            DecimalFormat("0.#").format(fatPercentage.toDouble()) + "%"
        } else {
            fatPercentage
        }
    }

    /**
     * Undoes everything changeTextSettings can apply: all eight band markers are hidden and all
     * sixteen band texts go back to the default typeface at 14sp. A new band needs its views added
     * both here and in calculateBMI.
     */
    private fun resetAllValue() {
        // removing icons
        findViewById<ImageView>(R.id.iv_sv_under_weight).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_s_under_weight).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_under_weight).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_normal_weight).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_overweight).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_obese_weight).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_obese2_weight).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_extreme_obese_weight).visibility = View.INVISIBLE

        // removing settings
        findViewById<TextView>(R.id.tv_obese_class_3).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_obese_class_3_value).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_obese_class_2).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_obese_class_2_value).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_obese_class_1).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_obese_class_1_value).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_overweight).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_overweight_value).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_normal).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_normal_value).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv__underweight).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_underweight_value).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_severely_underweight).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_severely_underweight_value).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_very_severely_underweight).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_very_severely_underweight_value).typeface = Typeface.DEFAULT

        findViewById<TextView>(R.id.tv_obese_class_3).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_obese_class_3_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_obese_class_2).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_obese_class_2_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_obese_class_1).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_obese_class_1_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_overweight).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_overweight_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_normal).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_normal_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv__underweight).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_underweight_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_severely_underweight).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_severely_underweight_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_very_severely_underweight).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.tv_very_severely_underweight_value).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }

    /**
     * The BMI, its heading, the message and both body-fat views always share one band colour;
     * calculateBMI may grey the fat views again afterwards.
     */
    private fun changeBmiTextColor(color: Int) {
        findViewById<TextView>(R.id.bmi).setTextColor(color)
        findViewById<TextView>(R.id.bmiHeading).setTextColor(color)
        findViewById<TextView>(R.id.message).setTextColor(color)

        findViewById<TextView>(R.id.fatHeading).setTextColor(color)
        findViewById<TextView>(R.id.fat).setTextColor(color)
    }

    /**
     * Parameters are nullable because they come straight from findViewById, so a missing view is
     * skipped. Callers pass the value view as heading and the label view as data; both receive
     * identical bold 24sp styling, so the order makes no difference.
     */
    private fun changeTextSettings(imageView: ImageView?, heading: TextView?, data: TextView?) {
        imageView?.visibility = View.VISIBLE
        heading?.typeface = Typeface.DEFAULT_BOLD
        data?.typeface = Typeface.DEFAULT_BOLD
        heading?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        data?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
    }

    /**
     * KG mode returns the raw trimmed text, leaving parsing to the caller. LB mode converts at
     * 0.453592 kg per pound, so 154 lb ≈ 69.85 kg. Any other label, in practice "ST+LB", counts 14
     * pounds per stone before converting, so 11 st 0 lb gives the same ≈ 69.85 kg. The lb field is
     * shared by both pound modes.
     */
    private fun getWeight(): String {
        return findViewById<TextView>(R.id.weightUnit).text.toString().let {
            if (it == "KG")
                findViewById<AppCompatEditText>(R.id.kg).text.toString().trim()
            else if (it == "LB")
                if (findViewById<AppCompatEditText>(R.id.lb).text.toString().isEmpty()) "0.0" else 
                    ((findViewById<AppCompatEditText>(R.id.lb).text.toString().toDoubleOrNull() ?: 0.0) * 0.453592).toString()
            else {
                (((findViewById<AppCompatEditText>(R.id.st).text.toString().toDoubleOrNull() ?: 0.0) * 14
                        + (findViewById<AppCompatEditText>(R.id.lb).text.toString().toDoubleOrNull() ?: 0.0))
                        * 0.453592).toString()
            }
        }

    }

    /**
     * Works from the BMI already written to the screen, so it only gives a current result when
     * called after calculateBMI sets that text. The estimate is 1.2 × BMI + 0.23 × age, minus 16.2
     * for males or 5.4 for females. BMI 22.9 at age 30 gives 18.18 for a male and 28.98 for a
     * female.
     */
    private fun getFatPercentage(): String {
        // Remains "?" when there is no BMI, the age field is empty, parsing fails or the result is
        // out of range.
        var percentage = "?"
        val bmi = findViewById<TextView>(R.id.bmi).text.toString()
        if (!findViewById<TextView>(R.id.bmi).text.toString().equals("?", ignoreCase = true) &&
                findViewById<AppCompatEditText>(R.id.age).text.toString().isNotEmpty()) {
            // The BMI is parsed back from its displayed text with the format that wrote it, and
            // age is parsed with toInt. A parse failure here is absorbed, and the value stays "?".
            try {
                // An age typed with a decimal, such as "30.5", fails toInt, so the percentage also
                // stays "?".
                val bmiV = DecimalFormat("0.#").parse(bmi).toDouble()

                percentage =
                        if (findViewById<ToggleButton>(R.id.cb_gender).isChecked) {
                            // male
                            (bmiV * 1.2) + (0.23 * findViewById<AppCompatEditText>(R.id.age).text.toString().toInt()) - 16.2
                        } else {
                            // female
                            (bmiV * 1.2) + (0.23 * findViewById<AppCompatEditText>(R.id.age).text.toString().toInt()) - 5.4
                        }.let {
                            if (it > 0.0 && it < 100.0) it.toString() else "?"
                        }

            } catch (e: Throwable) {
            }
        }
        return percentage
    }

    /**
     * Opens a single-choice list with the current unit preselected. The label must be changed
     * before calculateBMI runs, because getWeight picks the conversion from that label.
     */
    private fun showWeightUnitChangeDialog() {
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setSingleChoiceItems(
            R.array.weight_unit, getCheckedItemPosition()
        ) { dialog, which ->
            changeWeightButtonSettings(which)
            calculateBMI()
            dialog.dismiss()
        }
        val mDialog = mBuilder.create()
        mDialog.show()
    }

    /**
     * Positions are read as 0 = KG, 1 = LB, 2 = ST+LB here and in changeWeightButtonSettings, so
     * the entries of R.array.weight_unit must follow that order. Any label other than "KG" or "LB"
     * maps to 2.
     */
    private fun getCheckedItemPosition(): Int {
        val text = findViewById<TextView>(R.id.weightUnit).text.toString()
        return if (text == "KG") 0 else if (text == "LB") 1 else 2
    }

    /**
     * Unlike the height switch, no field is cleared here, so values typed earlier stay in place.
     * For example, the pounds entry carries over between LB and ST+LB. Any position other than 1
     * or 2 falls back to kilograms.
     */
    private fun changeWeightButtonSettings(position: Int) {
        when(position) {
            1 -> {
                findViewById<AppCompatEditText>(R.id.st).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.lb).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(R.id.kg).visibility = View.GONE
                findViewById<TextView>(R.id.weightUnit).text = "LB"
            }
            2 -> {
                findViewById<AppCompatEditText>(R.id.st).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(R.id.lb).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(R.id.kg).visibility = View.GONE
                findViewById<TextView>(R.id.weightUnit).text = "ST+LB"
            }
            else -> {
                findViewById<TextView>(R.id.weightUnit).text = "KG"
                findViewById<AppCompatEditText>(R.id.st).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.lb).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.kg).visibility = View.VISIBLE
            }
        }
    }
}
