/*
 * Renders one Overview, passed under "OVERVIEW", as a question-and-answer page with a large
 * rounded header image in the app bar and detail sections below. onCreate reads the extras, sizes
 * the app bar from the screen width, starts the header image load, then calls layoutOverview,
 * which turns HTML strings into text and inflates one view per detail and one bullet row per
 * point. Back and the up arrow share the interstitial gate keyed on MainActivity.clickCount, and
 * when the ad is shown the actual back navigation waits for its dismiss or failure callback.
 */
package garrobex.protein.food.proteinrichfoods

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.material.appbar.AppBarLayout
import garrobex.protein.food.proteinrichfoods.MainActivity.Companion.clickCount
import garrobex.protein.food.proteinrichfoods.model.Overview
import garrobex.protein.food.proteinrichfoods.utils.GlideApp
import garrobex.protein.food.proteinrichfoods.utils.Utils

class OverViewActivity : BaseActivity() {
    /**
     * Every text field goes through Utils.fromHtml, so the overview's strings are treated as HTML,
     * not plain text.
     */
    private fun layoutOverview(protein: Overview) {
        val tvAnswer = findViewById<TextView>(R.id.tv_answer)
        tvAnswer.text = Utils.fromHtml(protein.answer)

        val tvQuestion = findViewById<TextView>(R.id.tv_question)
        tvQuestion.text = Utils.fromHtml(protein.question)

        val root = findViewById<LinearLayout>(R.id.iv_answerLL)
        val details = protein.details
        // Only a non-empty details list clears iv_answerLL first; with null or empty details
        // whatever the layout already holds there stays in place.
        if (details != null) {
            if (details.size > 0) {
                root.removeAllViews()
                for (detail in details) {
                    // Inflated with a null parent, so the item root's own layout parameters are
                    // dropped and addView applies the container's defaults.
                    val detailView = layoutInflater.inflate(
                        R.layout.item_details,
                        null,
                        false
                    ) as LinearLayout
                    val tvTitle = detailView.findViewById<TextView>(R.id.tv_title)
                    val tvDescription = detailView.findViewById<TextView>(R.id.tv_description)
                    // TextUtils.isEmpty is true for null as well as an empty string, so a missing
                    // title hides the view instead of leaving a blank line.
                    if (TextUtils.isEmpty(detail.title)) {
                        tvTitle.visibility = View.GONE
                    } else {
                        tvTitle.visibility = View.VISIBLE
                        tvTitle.text = Utils.fromHtml(detail.title)
                    }
                    if (TextUtils.isEmpty(detail.description)) {
                        tvDescription.visibility = View.GONE
                    } else {
                        tvDescription.visibility = View.VISIBLE
                        tvDescription.text = Utils.fromHtml(detail.description)
                    }
                    val pointsContainerLL =
                        detailView.findViewById<LinearLayout>(R.id.pointsContainerLL)
                    // Points are appended in list order, one bullet row each; null or empty points
                    // leave pointsContainerLL as inflated.
                    val points = detail.points
                    if (points != null) {
                        if (points.size > 0) {
                            for (point in points) {
                                val pointView = layoutInflater.inflate(
                                    R.layout.item_points,
                                    null,
                                    false
                                ) as LinearLayout
                                val bullet = pointView.findViewById<TextView>(R.id.bullet)
                                bullet.text = Utils.fromHtml(point)
                                pointsContainerLL.addView(pointView)
                            }
                        }
                    }
                    // Added after its points are filled, so sections appear in the order of
                    // details.
                    root.addView(detailView)
                }
            }
        }
    }

    override fun onBackPressed() {
        // Attached before the gate so that a shown ad performs the back navigation itself when
        // dismissed or when it fails to show.
        if (mInterstitialAd != null) {
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(TAG, "Ad was dismissed.")
                    mInterstitialAd = null
                    super@OverViewActivity.onBackPressed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.d(TAG, "Ad failed to show.")
                    super@OverViewActivity.onBackPressed()
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(TAG, "Ad showed fullscreen content.")
                }
            }
        }
        // Shows the ad on every other counted action across screens: clickCount 2 shows it and
        // becomes 3, then 3 goes straight back and becomes 4.
        if (mInterstitialAd != null && clickCount % 2 == 0) {
            mInterstitialAd!!.show(
                this@OverViewActivity
            )
            clickCount++
        }
        else {
            clickCount++
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_over_view)
        val overviewToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(overviewToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The cast throws if "OVERVIEW" is absent; the title comes separately from "NAME" and is
        // null if that extra is missing.
        val overview = intent.getSerializableExtra("OVERVIEW") as Overview
        supportActionBar!!.title = intent.getStringExtra("NAME")

        val appBarLayout = findViewById<AppBarLayout>(R.id.appBar)
        val layoutParams = appBarLayout.layoutParams
        // Header height is the screen width divided by 1.25, truncated: 1080 pixels wide gives
        // 864.
        layoutParams.height = (resources.displayMetrics.widthPixels / 1.25).toInt()

        val circularProgressDrawable = CircularProgressDrawable(this)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 50f
        circularProgressDrawable.setColorSchemeColors(Color.WHITE)
        circularProgressDrawable.start()

        // Only the top two corners are rounded, 55 pixels each, while the white spinner shows
        // until the image arrives.
        GlideApp.with(this)
            .load("https://cdn.example/${overview.icon}")
            .apply(RequestOptions.bitmapTransform(GranularRoundedCorners(55f, 55f, 0f, 0f)))
            .placeholder(circularProgressDrawable)
            .into(findViewById<ImageView>(R.id.toolbarImage))

        layoutOverview(overview)

        val adViewContainer = findViewById<FrameLayout>(R.id.adViewContainer)
        loadAds(adViewContainer)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow goes through the same ad gate and counter as the back button.
            this.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
