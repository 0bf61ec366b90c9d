/*
 * Lists a Nutrient's deficiencies, passed in the "PROTEIN" extra, as a two-column grid of image
 * cards. Tapping a card goes through showAds. On an even MainActivity.clickCount with an
 * interstitial loaded, the ad is shown first, and the navigation runs from the ad's dismiss or
 * failure callback. Otherwise performClick runs straight away. Either way the tap opens
 * DeficiencyDetailsActivity with the item and logs an analytics event. mFirebaseAnalytics is set
 * in onCreate, which must run before any tap can reach logEvent. Back navigation uses the same
 * even-count rule, and shares its counter with taps and the details screen.
 */
package garrobex.protein.food.proteinrichfoods

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.firebase.analytics.FirebaseAnalytics
import garrobex.protein.food.proteinrichfoods.model.Deficiency
import garrobex.protein.food.proteinrichfoods.model.Nutrient
import garrobex.protein.food.proteinrichfoods.utils.GlideApp
import garrobex.protein.food.proteinrichfoods.utils.GridSpacingItemDecoration
import garrobex.protein.food.proteinrichfoods.utils.Utils

class DeficiencyListActivity : BaseActivity() {
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Sends the deficiency name under the "deficiency_name" key. The !! relies on onCreate having
     * already set mFirebaseAnalytics.
     */
    private fun logEvent(eventType: String, deficiencyName : String){
        val bundle = Bundle()
        bundle.putString("deficiency_name", deficiencyName)
        mFirebaseAnalytics!!.logEvent(eventType, bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deficiency_list)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.title = "Deficiency"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // With no "PROTEIN" extra, no adapter is attached and the grid stays empty. A non-null
        // Nutrient must have a non-null deficiencies list, or the !! throws.
        val protein = intent.getSerializableExtra("PROTEIN") as Nutrient?

        if(protein != null) {
            layoutData(protein.deficiencies!!)
        }

        val adView = findViewById<FrameLayout>(R.id.adViewContainer)
        loadAds(adView)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun layoutData(data: ArrayList<Deficiency>) {
        val deficiencyRv = findViewById<RecyclerView>(R.id.deficiencyRecyclerView)
        // The span count of 2 matches the first argument of the item decoration.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(this, 2)
        deficiencyRv.addItemDecoration(GridSpacingItemDecoration(2, 25, true))
        deficiencyRv.layoutManager = mLayoutManager
        deficiencyRv.adapter = DeficiencyAdapter(data)
    }

    /**
     * An inner class, so the adapter and its holders can use the activity's layoutInflater,
     * resources, ad state and startActivity.
     */
    inner class DeficiencyAdapter(private val deficiencies: ArrayList<Deficiency>) :
        RecyclerView.Adapter<DeficiencyAdapter.ViewHolderDef>() {

        override fun getItemCount(): Int {
            return deficiencies.size
        }

        override fun onBindViewHolder(holder: ViewHolderDef, position: Int) {
            val deficiency = deficiencies[position]
            holder.bindView(position, deficiency)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderDef {
            val deficiencyView = layoutInflater.inflate(R.layout.layout_deficiency_item, parent, false)
            return ViewHolderDef(deficiencyView)
        }

        inner class ViewHolderDef(private val v: View) : RecyclerView.ViewHolder(v) {
            private val circularProgressDrawable: CircularProgressDrawable

            /**
             * Image height is set once per holder, not per bind. It is half the screen width, in
             * integer division, minus Utils.dipToPx(context, 15), times 1.25. For example, a 1080
             * px screen where dipToPx returns 40 gives (540 - 40) * 1.25 = 625 px.
             */
            init {
                circularProgressDrawable = CircularProgressDrawable(v.context)
                circularProgressDrawable.strokeWidth = 5f
                circularProgressDrawable.centerRadius = 50f
                val lp = v.findViewById<ImageView>(R.id.ivItem).layoutParams
                lp.height =
                    (((resources.displayMetrics.widthPixels / 2) - Utils.dipToPx(itemView.context,
                        15)) * 1.25).toInt()
            }

            /**
             * FLAG_ACTIVITY_CLEAR_TOP reuses an existing details activity in the back stack
             * instead of stacking a duplicate. The event is logged after the start call, and
             * deficiency.name must be non-null for the !! to pass.
             */
            fun performClick(deficiency: Deficiency) {
                val intent = Intent(this@DeficiencyListActivity, DeficiencyDetailsActivity::class.java )
                intent.putExtra("DEFICIENCY", deficiency)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                logEvent("explore_deficiency", deficiency.name!!)
            }

            /**
             * Like onBackPressed, the callback is set before the show decision. After a dismissal
             * the ad is cleared and a new one requested, so later even taps can show one again.
             */
            private fun showAds(deficiency: Deficiency) {
                if (mInterstitialAd != null) {
                    mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Ad was dismissed.")
                            mInterstitialAd = null
                            requestNewInterstitial()
                            performClick(deficiency)
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                            Log.d(TAG, "Ad failed to show.")
                            performClick(deficiency)
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(TAG, "Ad showed fullscreen content.")
                        }
                    }
                }
                // show() returns before the ad closes, so navigation here happens only in the
                // callback.
                if(mInterstitialAd != null && MainActivity.clickCount % 2 == 0) {
                    mInterstitialAd!!.show(this@DeficiencyListActivity)
                }
                else{
                    performClick(deficiency)
                }
                // The counter moves on once per tap in both branches. Example: count 0 with an ad
                // shows the ad and becomes 1; the next tap navigates directly and makes it 2.
                MainActivity.clickCount++
            }

            /**
             * position indexes the same list entry that was passed as deficiency.
             */
            fun bindView(position: Int, deficiency: Deficiency) {
                v.findViewById<TextView>(R.id.tvName).text = deficiency.name
                // The holder's single spinner is recoloured and restarted on every bind because
                // the holder is recycled for other items.
                circularProgressDrawable.setColorSchemeColors(Color.parseColor("#e6323b"))
                circularProgressDrawable.start()
                GlideApp.with(v.findViewById<ImageView>(R.id.ivItem).context)
                    .load("https://images.example/" + deficiencies[position].image)
                    .placeholder(circularProgressDrawable)
                    .into(v.findViewById<ImageView>(R.id.ivItem))
                // The listener is replaced on each bind, so a recycled view always opens the item
                // it currently shows.
                v.setOnClickListener {
                    showAds(deficiency)
                }
            }
        }
    }

    /**
     * Mirrors the details screen: when an ad is loaded and the shared count is even, the ad shows
     * and the activity closes only after it is dismissed or fails to show; otherwise it closes at
     * once. The count goes up in both cases.
     */
    override fun onBackPressed() {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad was dismissed.")
                    mInterstitialAd = null
                    super@DeficiencyListActivity.onBackPressed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                    Log.d(TAG, "Ad failed to show.")
                    super@DeficiencyListActivity.onBackPressed()
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad showed fullscreen content.")
                }
            }
        }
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
