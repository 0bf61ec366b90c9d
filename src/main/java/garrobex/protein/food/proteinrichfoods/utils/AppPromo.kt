package garrobex.protein.food.proteinrichfoods.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * The floating menu's actions: the store page, feedback by e-mail, the developer's other apps and
 * sharing the app.
 */
object AppPromo {

    private const val STORE_WEB = "https://play.google.com/store/"

    // The developer's store name is not part of this source.
    private const val DEVELOPER = "example"

    fun rateUs(context: Context) {
        openStore(context, "details?id=" + context.packageName)
    }

    fun feedback(context: Context, address: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + context.applicationInfo.loadLabel(context.packageManager))
        context.startActivity(Intent.createChooser(intent, "Send feedback"))
    }

    fun getMoreApps(context: Context) {
        openStore(context, "search?q=pub:$DEVELOPER")
    }

    fun shareApp(context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, STORE_WEB + "apps/details?id=" + context.packageName)
        context.startActivity(Intent.createChooser(intent, "Share via"))
    }

    // The Play Store app when there is one, the store's web page otherwise.
    private fun openStore(context: Context, query: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://$query")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB + "apps/" + query)))
        }
    }
}
