/*
 * Shows the foods of one Nutrient, passed in the launching intent under "PROTEIN", as a
 * RecyclerView list, and opens a details screen for a tapped food. onCreate reads the extra,
 * titles the toolbar and hands the nutrient to RecipeAdapter, whose ViewHolder binds each Food's
 * name and remote image. Both a tap and leaving the screen go through an interstitial gate: the
 * shared MainActivity.clickCount is checked for evenness, and when the ad is shown the real
 * navigation waits for the ad's dismiss or failure callback. Each opened food is also logged to
 * Firebase Analytics.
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
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.firebase.analytics.FirebaseAnalytics
import garrobex.protein.food.proteinrichfoods.MainActivity.Companion.clickCount
import garrobex.protein.food.proteinrichfoods.model.Food
import garrobex.protein.food.proteinrichfoods.model.Nutrient
import garrobex.protein.food.proteinrichfoods.utils.GlideApp
import garrobex.protein.food.proteinrichfoods.utils.Utils

class NutrientsListActivity : BaseActivity() {
    /**
     * Assigned in onCreate; logEvent dereferences it with !!, which relies on onCreate having run
     * before any row is tapped.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null


    private fun layoutNutrients(protein: Nutrient) {
        val mRecyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val mAdapter = RecipeAdapter(protein)
        mRecyclerView.adapter = mAdapter
    }

    override fun onBackPressed() {
        // The callback is attached before the evenness check so that, when the ad is shown, going
        // back happens once the ad closes or fails to show; on a plain back press it is attached
        // but not used.
        if (mInterstitialAd != null) {
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(TAG, "Ad was dismissed.")
                    // Clearing the field means the next back press, with no ad held, takes the
                    // plain branch.
                    mInterstitialAd = null
                    super@NutrientsListActivity.onBackPressed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.d(TAG, "Ad failed to show.")
                    super@NutrientsListActivity.onBackPressed()
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(TAG, "Ad showed fullscreen content.")
                }
            }
        }
        // Ads appear on every other counted action, since clickCount is shared with the adapter's
        // taps and other screens: with clickCount 0 the ad shows and it becomes 1; the next press
        // finds 1, skips the ad and goes back, leaving 2.
        if (mInterstitialAd != null && clickCount % 2 == 0
        ) {
            // No super.onBackPressed here; leaving waits for the callback above.
            mInterstitialAd!!.show(this)
            clickCount++
        }
        else {
            clickCount++
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_nutrients_list)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // A missing or differently typed "PROTEIN" extra makes this cast throw and the screen fail
        // on start.
        val protein = intent.getSerializableExtra("PROTEIN") as Nutrient
        supportActionBar!!.title = protein.name
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        layoutNutrients(protein)


        val adViewContainer: FrameLayout = findViewById(R.id.adViewContainer)
        loadAds(adViewContainer)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow is routed through onBackPressed, so it also counts toward
            // clickCount and can trigger the ad.
            this.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inner class so it can reach the activity's ad field, layoutInflater, resources and logEvent;
     * a null nutrient or null foods list gives an empty list.
     */
    inner class RecipeAdapter(private val nutrient: Nutrient?) : RecyclerView.Adapter<RecipeAdapter.ViewHolder>() {
        fun performClick(food: Food) {
            val intent =
                Intent(this@NutrientsListActivity, NutrientsDetailsActivity::class.java)
            intent.putExtra("FOOD", food)
            // With SINGLE_TOP, a details screen already at the top of the stack receives the new
            // intent instead of a second copy being stacked.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            // Logged after startActivity, with the food name under "protein_category_name".
            logEvent("explore_protein_rich_foods", food)
        }

        /**
         * Same even/odd gate as onBackPressed, but here the counter is bumped after either branch,
         * and dismissal also calls requestNewInterstitial before opening the food.
         */
        private fun showAds(food: Food) {
            if (mInterstitialAd != null) {
                mInterstitialAd!!.fullScreenContentCallback = object :
                    FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d(TAG, "Ad was dismissed.")
                        mInterstitialAd = null
                        requestNewInterstitial()
                        performClick(food)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when fullscreen content failed to show.
                        Log.d(TAG, "Ad failed to show.")
                        performClick(food)
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d(TAG, "Ad showed fullscreen content.")
                    }
                }
            }
            if (mInterstitialAd != null && clickCount % 2 == 0) {
                mInterstitialAd!!.show(
                    this@NutrientsListActivity
                )
            } else {
                performClick(food)
            }
            clickCount++
        }

        override fun getItemCount(): Int {
            return nutrient?.foods?.size ?: 0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The !! holds because RecyclerView binds only positions below getItemCount, which is
            // 0 unless both nutrient and foods are non-null.
            val food = nutrient!!.foods!![position]
            holder.bindToFoodView(food)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val view =
                layoutInflater.inflate(R.layout.item_nutrient, parent, false)
            return ViewHolder(view)
        }


        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
            /**
             * One spinner per holder, reused as Glide's placeholder across rebinds; its colour is
             * set again on each bind.
             */
            private val circularProgressDrawable: CircularProgressDrawable

            init {
                circularProgressDrawable = CircularProgressDrawable(v.context)
                circularProgressDrawable.strokeWidth = 5f
                circularProgressDrawable.centerRadius = 50f


                // Image height is half the screen width minus Utils.dipToPx(this, 32): on a
                // 1080-pixel-wide screen where that call returns 96, the image is 444 pixels tall.
                v.findViewById<ImageView>(R.id.image).layoutParams.height =
                    resources.displayMetrics.widthPixels / 2 - Utils.dipToPx(
                        this@NutrientsListActivity,
                        32
                    )
            }

            fun bindToFoodView(food: Food?) {
                // A null food leaves the holder as it was last bound, including its click
                // listener.
                if (food != null) {
                    val name = v.findViewById<TextView>(R.id.tv_name)
                    name.text = food.name

                    circularProgressDrawable.setColorSchemeColors(Color.parseColor("#e6323b"))
                    circularProgressDrawable.start()

                    GlideApp.with(this@NutrientsListActivity)
                        .load("https://cdn.example/${food.image}")
                        .placeholder(circularProgressDrawable)
                        .into(v.findViewById<ImageView>(R.id.image))

                    // The listener is set on every bind so a recycled row opens the food it now
                    // shows, not the one it held before.
                    v.setOnClickListener {
                        showAds(food)
                    }
                }
            }
        }
    }

    private fun logEvent(event_name: String, food: Food) {
        val params = Bundle()
        params.putString("protein_category_name", food.name)
        // The event name comes from the caller; the Bundle carries only the food name.
        mFirebaseAnalytics!!.logEvent(event_name, params)
    }
}
