/*
 * Runs the app's home screen, which fetches one Nutrient record on start and uses it to open the
 * list, deficiency, tips and overview screens. onCreate sizes the images, fills a looping image
 * pager with its indicator, starts loadNutrients and, unless the "is_remove_ads" preference is
 * set, loads a banner and an interstitial. A button press goes through btnClick, then showAds,
 * then performClick, so a screen opens only once nutrient has arrived and any ad has been closed.
 * The "rated" preference decides whether pressing back shows a rating dialog or leaves.
 */
package garrobex.protein.food.proteinrichfoods

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.asksira.loopingviewpager.LoopingPagerAdapter
import com.asksira.loopingviewpager.LoopingViewPager
import com.getbase.floatingactionbutton.FloatingActionsMenu
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.InetAddress

import garrobex.protein.food.proteinrichfoods.api.APIs
import garrobex.protein.food.proteinrichfoods.api.ApiClient
import garrobex.protein.food.proteinrichfoods.model.Nutrient
import garrobex.protein.food.proteinrichfoods.utils.AppPromo
import garrobex.protein.food.proteinrichfoods.utils.GlideApp
import garrobex.protein.food.proteinrichfoods.utils.Utils

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), View.OnClickListener{
    
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    
    // Pager image height in pixels, set in onCreate and read by DemoInfiniteAdapter.bindView for
    // every page.
    private var height = 0
    private var alertDialog: AlertDialog? = null
    // Null until loadNutrients succeeds, and no shown code sets it back to null. btnClick uses it
    // as the gate that lets navigation happen.
    private var nutrient: Nutrient? = null
    
    private var menuMultipleActions: FloatingActionsMenu? = null
    
    private var recyclerView: RecyclerView? = null

    // The data loads in flight, disposed in onDestroy so that none reaches a destroyed activity.
    private val loads = CompositeDisposable()

    // Builds a new five-entry list on each read. The pager uses only its size and positions, not
    // the values, so pages 0 to 4 are bound.
    private val dataItems: ArrayList<Int>
        get() {
            val dataItems = ArrayList<Int>()
            dataItems.add(1)
            dataItems.add(2)
            dataItems.add(3)
            dataItems.add(1)
            dataItems.add(2)
            return dataItems
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val my_toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(my_toolbar)

        MobileAds.initialize(this)
    
        // On a 1080 px wide screen this gives 1080 / 1.25 = 864 px.
        height = ((resources.displayMetrics.widthPixels / 1.25).toInt())
    
        val demoInfiniteAdapter = DemoInfiniteAdapter(this, dataItems, true)
        viewpager.adapter = demoInfiniteAdapter
    
        // Integer half of the screen width, for example 540 px on a 1080 px screen.
        val tempHeight = resources.displayMetrics.widthPixels / 2
    
        ivNutrientRichFoods.layoutParams.height = tempHeight
    
    
        menuMultipleActions = findViewById(R.id.multiple_actions)
    
        val cvBmiCalculator = findViewById<CardView>(R.id.cvBmiCalculator)
        cvBmiCalculator.setOnClickListener {
            val intent = Intent(this, BMICalculatorActivity::class.java)
            startActivity(intent)
        }
        fbRateUs.setOnClickListener(this)
        fbFeedback.setOnClickListener(this)
        fbMoreApps.setOnClickListener(this)
        fbShareApp.setOnClickListener(this)
    
        // If Utils.dipToPx(this, 20) gives 60 on a 1080 px screen, the height is (540 - 60) / 1.2
        // = 400 px, shared by the four tiles below.
        val imageResizeSecond = ((resources.displayMetrics.widthPixels / 2 - Utils.dipToPx(this, 20)) / 1.2).toInt()
    
        ivNutrientFoodList.layoutParams.height = imageResizeSecond
        ivNutrientAndPregnancy.layoutParams.height = imageResizeSecond
        ivNutrientDeficiencyList.layoutParams.height = imageResizeSecond
        ivNutrientFacts.layoutParams.height = imageResizeSecond
        
        val indicator = findViewById<PageIndicatorView>(R.id.rtlIndicatorView)
        // The dot count comes from the looping pager, so it matches the real pages rather than the
        // padded loop.
        indicator.count = viewpager.indicatorCount
        indicator.setAnimationType(AnimationType.THIN_WORM)
        viewpager.setIndicatorPageChangeListener(object : LoopingViewPager.IndicatorPageChangeListener {
            
            override fun onIndicatorProgress(selectingPosition: Int, progress: Float) {}
            
            override fun onIndicatorPageChange(newIndicatorPosition: Int) {
                indicator.selection = newIndicatorPosition
            }
        })
        
        // Starts the fetch now, so nutrient is usually ready before the user taps a button.
        loadNutrients()
        
        if (!preferences.getBoolean("is_remove_ads", false))
        {
            loadBannerAdaptive(adViewContainer)
            
            requestNewInterstitial()
        }
        else
        {
            // INVISIBLE keeps the banner's space in the layout, whereas GONE would let the content
            // shift up.
            adViewContainer.visibility = View.INVISIBLE
        }
    }
    
    // Shows the interstitial on every second click; the target screen opens once the ad is closed
    private fun showAds(v: View) {
        // The callback is set before any show call, so closing the ad or a failed show still opens
        // the requested screen.
        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG, "Ad was dismissed.")
                // The used ad is cleared before a new one is requested, which stops the same ad
                // from being shown twice.
                mInterstitialAd = null
                requestNewInterstitial()
                
                performClick(v)
            }
    
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(TAG, "Ad failed to show.")
                // The ad is kept after a failed show, so it can be tried again on the next ad
                // click.
                performClick(v)
            }
    
            override fun onAdShowedFullScreenContent() {
                Log.d(TAG, "Ad showed fullscreen content.")
            }
        }
        
        // clickCount starts at 1, so the first tap skips the ad and raises the count to 2. The
        // second tap shows the ad if one is loaded and raises the count to 3. The remove-ads
        // preference is checked again here as well.
        if (mInterstitialAd != null && clickCount % 2 == 0 && !preferences.getBoolean("is_remove_ads", false))
        {
            mInterstitialAd?.show(this)
        }
        else
        {
            performClick(v)
        }
        // The count goes up even when no ad is loaded, so the parity keeps moving with every tap.
        clickCount++
    }
    
    // When nutrient is missing but both checks pass, the tap does nothing and the first load is
    // left to finish.
    fun btnClick(v: View) {
        if (nutrient != null) {
            showAds(v)
        }
        else {
            // Because of short-circuiting, isNetworkConnected runs only after the DNS lookup
            // succeeds.
            if (!isInternetAvailable() || !isNetworkConnected())
            {
                Utils.showToastMessage(this, "Please check internet connectivity")
                
                // A retry happens only after a failed connectivity check. Each retry adds another
                // disposable to loads.
                loadNutrients()
            }
        }
    }
    
    // Any view id other than the four listed is ignored.
    private fun performClick(v: View) {
        when(v.id) {
            R.id.btnProteinRichFoodList -> {
                val intent = Intent(this, NutrientsListActivity::class.java)
                // The whole Nutrient goes along as the "PROTEIN" extra. The list, deficiency and
                // tips screens all use that key.
                intent.putExtra("PROTEIN", nutrient)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                logEvent("protein_rich_food_list")
            }
            
            R.id.btnProteinDeficiencyList -> {
                val intent = Intent(this, DeficiencyListActivity::class.java)
                intent.putExtra("PROTEIN", nutrient)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                logEvent("deficiency_list")
            }
            
            R.id.btnTips -> {
                val intent = Intent(this, TipsActivity::class.java)
                intent.putExtra("PROTEIN", nutrient)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                logEvent("tips")
            }
            
            R.id.btnOverview -> {
                val intent = Intent(this, OverViewActivity::class.java)
                // The !! does not throw on this path, because performClick is reached only through
                // showAds, which btnClick calls only when nutrient is non-null.
                intent.putExtra("OVERVIEW", nutrient!!.overview)
                intent.putExtra("NAME", nutrient!!.name)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                logEvent("overview")
            }
        }
    }
    
    // Both buttons close the activity. Only "Rate App" sets "rated", so "Ask Me Later" brings the
    // dialog back on the next back press.
    private fun showSweetDialog() {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Rate App")
                .setMessage("I am only developer working very hard to give you the best free application. Your 5 start review worth more than all money. Please write a nice review in Google Play Store to encourage me.")
                .setNegativeButton("Ask Me Later") { dialog, which ->
                    dialog.dismiss()
                    finish()
                }
                .setPositiveButton("Rate App")  { dialog, which ->
    
                    preferences.edit().putBoolean("rated", true).apply()
    
                    logEvent("rate_us_by_dialog")
    
                    // The market: scheme needs an app that handles it, and without one
                    // startActivity throws ActivityNotFoundException.
                    val uri = Uri.parse("market://details?id=" + packageName)
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(goToMarket)
                    }
                    catch (e: ActivityNotFoundException) {
                        Toast.makeText(this@MainActivity, "Couldn't launch the market", Toast.LENGTH_SHORT).show()
                    }
    
                    dialog.dismiss()
                    finish()
                }
                
        val noticeDialog1 = builder1.create()
        noticeDialog1.show()
    }
    
    // Until "rated" is true, pressing back never leaves directly and always goes through the
    // dialog, which calls finish.
    override fun onBackPressed() {
        if (!preferences.getBoolean("rated", false)) {
            showSweetDialog()
        }
        else {
            super.onBackPressed()
        }
    }
    
    // blockingGet holds the calling thread until the io-thread lookup returns or fails.
    private fun isInternetAvailable(): Boolean {
        var result = false
        // Any exception from the lookup, such as a failed DNS resolution, is swallowed and leaves
        // result false.
        try {
            // The lookup runs on an io thread: Android refuses network calls on the main thread.
            val address = Single.fromCallable { InetAddress.getByName("google.com") }
                    .subscribeOn(Schedulers.io()).blockingGet()
            result = !"".equals(address)
        } catch (e: Exception) {
        }
        
        return result
    }
    
    // This reports only that some active network exists. It does not prove the internet can be
    // reached.
    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null
    }
    
    // The network work runs on the io scheduler and the callbacks arrive on the main thread, so
    // they can touch views directly.
    private fun loadNutrients() {
        
        // Throws if ApiClient.getClient() is null.
        val apiService = ApiClient.getClient()!!.create(APIs::class.java)
        apiService.nutrient()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Nutrient> {
                override fun onSubscribe(d: Disposable) {
                    // If loads was already disposed in onDestroy, the composite disposes this
                    // subscription at once, so no callback runs.
                    loads.add(d)
                }
                override fun onSuccess(mProtein: Nutrient) {
        
                    // Once this is set, btnClick lets navigation proceed.
                    nutrient = mProtein
                    
                    progressBar.visibility = View.GONE
                    
                }
                override fun onError(e: Throwable) {
                    
                    Log.e("error", "" + e)
                    
                    // The spinner is hidden on failure too, and nutrient stays null, so the next
                    // tap goes back through the connectivity checks.
                    Utils.showErrorMessage(this@MainActivity, e)
                    
                    progressBar.visibility = View.GONE
    
                    logEvent("protein_data_load_fail")
                }
            })
    }
    
    inner class DemoInfiniteAdapter(context: Context, itemList: ArrayList<Int>, isInfinite: Boolean) :
            LoopingPagerAdapter<Int>(context, itemList, isInfinite) {
        
        override fun inflateView(viewType: Int, listPosition: Int): View {
            return LayoutInflater.from(context).inflate(R.layout.item_pager, null, false)
        }
    
        override fun bindView(convertView: View, listPosition: Int, viewType: Int) {
            
            val ivPagerImages: ImageView = convertView.findViewById(R.id.ivNutrientRichFoods)
            
            // Every page takes the screen-derived height set in onCreate.
            ivPagerImages.layoutParams.height = height
            
            // Image files are numbered from 1, so listPosition 0 loads image 1 and position 4
            // loads image 5.
            val imgurl = "https://cdn.example/wal_" + (listPosition + 1) + ".jpg"
            GlideApp.with(this@MainActivity).load(imgurl)
                    .placeholder(R.drawable.place_holder)
                    .into(ivPagerImages)
        }
    }
    
    private fun logEvent(key: String) {
        val bundle = Bundle()
        // An empty Bundle logs the event name with no parameters. This throws if called before
        // onCreate sets mFirebaseAnalytics.
        mFirebaseAnalytics!!.logEvent(key, bundle)
    }
    
    override fun onDestroy() {
        // Disposing before super.onDestroy means no load result arrives at a destroyed activity.
        loads.dispose()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        // The menu is inflated in full, and then this one item is hidden.
        menu.findItem(R.id.menu_item4).isVisible = false
        return true
    }
    
    override fun onPause() {
        super.onPause()
        // Collapsing without animation means the action menu is closed when the user returns.
        if (menuMultipleActions != null) {
            menuMultipleActions!!.collapseImmediately()
        }
    }
    
    // Each floating button collapses the action menu and logs its own event. The Rate Us button
    // also sets "rated", which turns off the back-press dialog.
    override fun onClick(view: View) {
        when (view.id) {
            R.id.fbRateUs -> {
                menuMultipleActions!!.collapse()
                AppPromo.rateUs(this)
                preferences.edit().putBoolean("rated", true).apply()
                logEvent("rate_us")
            }
            R.id.fbFeedback -> {
                menuMultipleActions!!.collapse()
                AppPromo.feedback(this, "feedback@example.com")
                logEvent("feedback")
            }
            R.id.fbMoreApps -> {
                AppPromo.getMoreApps(this)
                menuMultipleActions!!.collapse()
                logEvent("more_apps")
            }
            R.id.fbShareApp -> {
                AppPromo.shareApp(this)
                menuMultipleActions!!.collapse()
                logEvent("share_apps")
            }
        }
    }
    
    companion object {
        
        const val INTERSTITIAL_ADS_ID: String = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        
        /**
         * A single static counter shared by all instances, so its parity survives the activity
         * being recreated within the same process.
         */
        @JvmField
        var clickCount = 1
    }
}
