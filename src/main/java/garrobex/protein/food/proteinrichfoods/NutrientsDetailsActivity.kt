/*
 * Shows one protein-rich food from the Food object in the intent: the header image through Glide,
 * the name and description as HTML, and the banner through loadAds. Leaving by the up arrow or by
 * back always runs onBackPressed. There the shared MainActivity.clickCount decides whether the
 * interstitial in mInterstitialAd shows first, and when it does, only that ad's callbacks close
 * the screen.
 */
package garrobex.protein.food.proteinrichfoods

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import garrobex.protein.food.proteinrichfoods.model.Food
import garrobex.protein.food.proteinrichfoods.utils.GlideApp
import garrobex.protein.food.proteinrichfoods.utils.Utils

/**
 * The food tapped in NutrientsListActivity, passed as "FOOD": header image, name and description,
 * on the deficiency details layout.
 */
class NutrientsDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deficiency_details)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The !! relies on the toolbar set just above as the action bar. The title is emptied so
        // only the image and the up arrow show.
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // A missing extra, or one that is not a Food, makes this cast throw.
        val food = intent.getSerializableExtra("FOOD") as Food

        // Height is width / 0.9, so a 1080 px wide screen gives a 1200 px tall header, a little
        // taller than wide.
        findViewById<ImageView>(R.id.toolbarImage).layoutParams.height =
            (resources.displayMetrics.widthPixels / 0.9).toInt()

        // This spinning drawable is the Glide placeholder until the image arrives.
        val circularProgressDrawable = CircularProgressDrawable(this)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 50f
        circularProgressDrawable.setColorSchemeColors(Color.parseColor("#e6323b"))
        circularProgressDrawable.start()

        // The same image host as the food list.
        GlideApp.with(this)
            .load("https://cdn.example/${food.image}")
            .apply(RequestOptions.bitmapTransform(MultiTransformation<Bitmap>(
                CenterCrop(),
                GranularRoundedCorners(55f, 55f, 0f, 0f)
            )))
            .placeholder(circularProgressDrawable)
            .into(findViewById<ImageView>(R.id.toolbarImage))

        // A null name or description shows as empty text through Utils.fromHtml.
        findViewById<TextView>(R.id.tv_name).text = Utils.fromHtml(food.name)
        findViewById<TextView>(R.id.tv_description).text = Utils.fromHtml(food.description)

        loadAds(findViewById<FrameLayout>(R.id.adViewContainer))
    }

    /**
     * Up goes through onBackPressed, so it passes the same ad gate as the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    // The same gate as the sibling screens: on an even clickCount the ad shows first.
    override fun onBackPressed() {
        // The callbacks are set before the decision below. Dismissal clears mInterstitialAd so the
        // ad cannot be shown twice, then closes the screen; a failure to show also closes it but
        // leaves the field set.
        if (mInterstitialAd != null) {
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad was dismissed.")
                    mInterstitialAd = null
                    // super@ calls the parent's onBackPressed rather than this override, so
                    // closing does not pass through the ad gate again.
                    super@NutrientsDetailsActivity.onBackPressed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d(TAG, "Ad failed to show.")
                    super@NutrientsDetailsActivity.onBackPressed()
                }
            }
        }
        // For example, clickCount 4 shows the ad and the screen stays until a callback runs, while
        // 5 closes at once.
        if (mInterstitialAd != null && MainActivity.clickCount % 2 == 0) {
            mInterstitialAd!!.show(this)
        } else {
            super.onBackPressed()
        }
        // The count is raised in both branches, so the next press anywhere sees the other parity.
        MainActivity.clickCount++
    }
}
