/*
 * Shows the tips of a Nutrient passed in the intent under "PROTEIN" as a vertical list, rendering
 * each tip as HTML in rows whose colors alternate by position. On back navigation it may show an
 * interstitial ad first. MainActivity.clickCount is shared state that rises by one on each back
 * press, and the ad is only offered on even counts. When the ad shows, leaving the screen waits
 * for the ad's callback.
 */
package garrobex.protein.food.proteinrichfoods

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import garrobex.protein.food.proteinrichfoods.model.Nutrient
import garrobex.protein.food.proteinrichfoods.utils.Utils
import kotlinx.android.synthetic.main.activity_tips.*
import kotlinx.android.synthetic.main.layout_tips.view.*

class TipsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tips)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // A missing or non-Nutrient extra makes this null, and the `!!` on the next line then
        // throws, so every caller must put a Nutrient under "PROTEIN".
        val nutrient = intent.getSerializableExtra("PROTEIN") as Nutrient?

        layoutTips(nutrient!!.tips)

        loadAds(adViewContainer)
    }

    // A null tips list throws at the `!!`. An empty list simply shows no rows.
    private fun layoutTips(tips: ArrayList<String>?) {
        recyclerViewTips!!.layoutManager = LinearLayoutManager(this)
        recyclerViewTips!!.adapter = TipAdapter(tips!!)
    }

    inner class TipAdapter(private val tips: ArrayList<String>) :
        RecyclerView.Adapter<TipAdapter.TipsViewHolder>() {

        override fun getItemCount(): Int = tips.size

        override fun onBindViewHolder(holder: TipsViewHolder, position: Int) {
            holder.bindToPost(tips[position], position)
        }

        /**
         * attachToRoot is false because RecyclerView attaches the row itself. The parent is still
         * passed so the row's layout params are resolved.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TipsViewHolder {
            val v: View = layoutInflater.inflate(R.layout.layout_tips, parent, false)
            return TipsViewHolder(v)
        }

        inner class TipsViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            /**
             * Even positions get bg_1 with text_color, and odd positions get bg_2 with white. For
             * example, position 0 uses bg_1 and position 3 uses bg_2. Both branches set all three
             * colors because rows are recycled, and a reused row would otherwise keep the previous
             * row's colors.
             */
            fun bindToPost(source: String, position: Int) {
                v.tvTip.text = Utils.fromHtml(source)
                if (position % 2 == 0) {
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(
                            v.tvTip.context,
                            R.color.bg_1
                        )
                    )
                    v.tvTip.setTextColor(
                        ContextCompat.getColor(
                            v.tvTip.context,
                            R.color.text_color
                        )
                    )
                    v.tvStar.setTextColor(
                        ContextCompat.getColor(
                            v.tvTip.context,
                            R.color.text_color
                        )
                    )
                } else {
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(
                            v.tvTip.context,
                            R.color.bg_2
                        )
                    )
                    v.tvTip.setTextColor(
                        ContextCompat.getColor(
                            v.tvTip.context,
                            R.color.white
                        )
                    )
                    v.tvStar.setTextColor(
                        ContextCompat.getColor(
                            v.tvTip.context,
                            R.color.white
                        )
                    )
                }
            }
        }
    }

    // The toolbar's up arrow goes through onBackPressed, so it follows the same ad and counter
    // logic as the system back button.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            this.onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    // The callback is attached before any show so the screen is left only after the ad is
    // dismissed or fails. After dismissal the ad reference is cleared, so later back presses leave
    // at once.
    override fun onBackPressed() {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad was dismissed.")
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    mInterstitialAd = null
                    // The labeled super is needed because a plain super inside this object would
                    // refer to FullScreenContentCallback.
                    super@TipsActivity.onBackPressed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d(TAG, "Ad failed to show.")
                    super@TipsActivity.onBackPressed()
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad showed fullscreen content.")
                }
            }
        }
        // With an ad loaded and clickCount at 0, the ad shows and the count becomes 1. Going back
        // then waits for the callback. With the count at 1 the screen leaves immediately. The
        // count rises on both paths.
        if (mInterstitialAd != null && MainActivity.clickCount % 2 == 0) {
            mInterstitialAd!!.show(this)
            MainActivity.clickCount++
        } else {
            MainActivity.clickCount++
            super.onBackPressed()
        }
    }
}
