/*
 * Shows a full-screen splash for three seconds, then, if an interstitial is held and ads have not
 * been turned off, shows it before opening MainActivity. onCreate initializes Mobile Ads and calls
 * requestNewInterstitial, then starts a timer whose onFinish calls showAds. Each path out of
 * showAds ends in startTargetedActivity, either directly or from the ad's dismiss or failure
 * callback.
 */
package garrobex.protein.food.proteinrichfoods

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds

class SplashScreen : BaseActivity() {
    /**
     * Kept so back and destroy can cancel it before onFinish fires.
     */
    private var countDownTimer: CountDownTimer? = null
    private fun showAds() {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(TAG, "Ad was dismissed.")
                    mInterstitialAd = null
                    startTargetedActivity()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.d(TAG, "Ad failed to show.")
                    startTargetedActivity()
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(TAG, "Ad showed fullscreen content.")
                }
            }
        }
        // The is_remove_ads preference, false when unset, suppresses the ad; if no ad is held when
        // the timer ends, MainActivity opens at once.
        if (mInterstitialAd != null && !preferences.getBoolean("is_remove_ads", false)) {
            mInterstitialAd?.show(
                this@SplashScreen
            )
        } else {
            startTargetedActivity()
        }
    }

    private fun startTargetedActivity() {
        startActivity(Intent(this@SplashScreen, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        finish()
    }

    override fun onBackPressed() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // A splash destroyed by rotation or the system must not open MainActivity later.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lay the content out behind the system bars
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        setContentView(R.layout.activity_splash_screen)
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        MobileAds.initialize(this)
        requestNewInterstitial()
        // 3000 ms in total with 1000 ms ticks that do nothing, so this is a single three-second
        // delay; the interstitial requested above has that long to arrive.
        countDownTimer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                showAds()
            }
        }
        countDownTimer!!.start()
    }
}
