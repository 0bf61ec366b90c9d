/*
 * Supplies ad handling shared by the app's activities, all switched off when the default shared
 * preferences hold true under "is_remove_ads". A subclass calls loadAds with a container view,
 * usually from onCreate. That adds an adaptive banner to the container and starts an asynchronous
 * interstitial load. The load callback later fills mInterstitialAd, which subclasses read when
 * deciding whether to show a full-screen ad. The field stays null until a load succeeds, and again
 * after a failed load.
 */
package garrobex.protein.food.proteinrichfoods

import android.content.SharedPreferences
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

open class BaseActivity : AppCompatActivity() {
    val TAG = "ADS_LOADING"
    var mInterstitialAd: InterstitialAd? = null
    val preferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(this) }

    /**
     * Works out the banner width in dp, because the adaptive size lookup takes dp rather than
     * pixels.
     */
    private fun adSize(adsContainer: FrameLayout): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = adsContainer.width.toFloat()

        // A container that has not been laid out yet, as when loadAds runs from onCreate, reports
        // width 0, so the full screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Example: a 0-width container on a 1080 px screen at density 2.75 gives 1080 / 2.75 =
        // 392.7, which is truncated to 392 dp.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    fun loadAds(adView: FrameLayout) {
        if(!preferences.getBoolean("is_remove_ads", false)) {
            loadBannerAdaptive(adView)
            requestNewInterstitial()
        } else {
            adView.visibility = View.GONE
        }
    }

    /**
     * The unit id and size are set before loadAd, since the banner needs both before its first
     * request.
     */
    private fun loadBanner(adView: AdView, adsContainer: FrameLayout) {
        adView.adUnitId = getString(R.string.banner_ads)
        adView.adSize = adSize(adsContainer)

        val adRequest = AdRequest.Builder().build()

        adView.loadAd(adRequest)
    }

    fun loadBannerAdaptive(adsContainer: FrameLayout) {
        val adView = AdView(this)
        adsContainer.addView(adView)
        loadBanner(adView, adsContainer)
    }

    /**
     * The preference is checked again here because subclasses can call this directly to reload
     * after an ad is dismissed.
     */
    fun requestNewInterstitial() {
        if(!preferences.getBoolean("is_remove_ads", false)) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this, MainActivity.INTERSTITIAL_ADS_ID,
                adRequest, object : InterstitialAdLoadCallback() {
                    // Both callbacks run later, on completion, so mInterstitialAd can change at
                    // any time after this call returns.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(TAG, adError.message)
                        mInterstitialAd = null
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Log.d(TAG, "Ad was loaded.")
                        mInterstitialAd = interstitialAd
                    }
                })
        }
    }

}
