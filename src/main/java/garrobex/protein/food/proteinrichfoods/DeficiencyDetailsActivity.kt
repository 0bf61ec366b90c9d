/*
 * Shows one Deficiency received through the "DEFICIENCY" intent extra. It loads the item's image
 * into the tall toolbar image with Glide, behind a spinning placeholder with top-rounded corners,
 * and renders the name and description through Utils.fromHtml. Ads are loaded through
 * BaseActivity. Both toolbar-up and system back go through onBackPressed, which may show the
 * interstitial first. It shares the MainActivity.clickCount counter with the list screen, so ads
 * appear only on even counts.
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
import garrobex.protein.food.proteinrichfoods.model.Deficiency
import garrobex.protein.food.proteinrichfoods.utils.GlideApp
import garrobex.protein.food.proteinrichfoods.utils.Utils

class DeficiencyDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deficiency_details)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The cast allows null, but deficiency!! below throws if the extra is missing, so callers
        // must always supply it.
        val deficiency = intent.getSerializableExtra("DEFICIENCY") as Deficiency?

        supportActionBar!!.title = ""
        // Height is width divided by 0.9, so a 1080 px wide screen gives a 1200 px tall header
        // image.
        findViewById<ImageView>(R.id.toolbarImage).layoutParams.height =
            (resources.displayMetrics.widthPixels / 0.9).toInt()

        // The spinner serves as Glide's placeholder until the image arrives; it only animates once
        // start() is called below.
        val circularProgressDrawable = CircularProgressDrawable(this)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 50f
        circularProgressDrawable.setColorSchemeColors(Color.parseColor("#e6323b"))

        // The corner radii are top-left, top-right, bottom-right and bottom-left, so only the top
        // edge is rounded.
        val transformation = MultiTransformation<Bitmap>(
            CenterCrop(),
            GranularRoundedCorners(55f, 55f, 0f, 0f)
        )

        GlideApp
            .with(this)
            .load("https://images.example/" + deficiency!!.image)
            .centerCrop()
            .apply(RequestOptions.bitmapTransform(transformation))
            .placeholder(circularProgressDrawable)
            .into(findViewById<ImageView>(R.id.toolbarImage))

        circularProgressDrawable.start()

        // The earlier deficiency!! smart-casts deficiency to non-null, so no further check is
        // needed here.
        findViewById<TextView>(R.id.tv_name).text = Utils.fromHtml(deficiency.name)
        findViewById<TextView>(R.id.tv_description).text = Utils.fromHtml(deficiency.description)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val adView = findViewById<FrameLayout>(R.id.adViewContainer)
        loadAds(adView)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow is sent through onBackPressed so that it follows the same ad-then-close
        // path as the system back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The callback is installed before deciding whether to show the ad. If the ad is shown,
        // the activity closes only after dismissal or a failure to show, not immediately.
        if (mInterstitialAd != null) {
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad was dismissed.")
                    mInterstitialAd = null
                    super@DeficiencyDetailsActivity.onBackPressed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                    Log.d(TAG, "Ad failed to show.")
                    super@DeficiencyDetailsActivity.onBackPressed()
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad showed fullscreen content.")
                }
            }
        }
        // Example: with an ad loaded and clickCount 4, the ad shows and the count becomes 5. The
        // next back press sees an odd count and closes at once, making the count 6. Without an ad
        // the counter still advances.
        if(mInterstitialAd != null && MainActivity.clickCount % 2 == 0) {
            mInterstitialAd!!.show(this)
            MainActivity.clickCount++
        }
        else {
            MainActivity.clickCount++
            super.onBackPressed()
        }

    }

}
