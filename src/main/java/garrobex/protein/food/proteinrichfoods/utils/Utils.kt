/*
 * Small helpers the screens share: HTML rendering of the data's text, dp-to-pixel conversion and
 * short toasts. showErrorMessage falls back to the throwable's toString when it has no message.
 */
package garrobex.protein.food.proteinrichfoods.utils

import android.content.Context
import android.text.Spanned
import android.util.TypedValue
import android.widget.Toast
import androidx.core.text.HtmlCompat

object Utils {

    /**
     * Renders the API's HTML text; null gives an empty text.
     */
    fun fromHtml(source: String?): Spanned {
        return HtmlCompat.fromHtml(source ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun dipToPx(context: Context, dip: Int): Int {
        // toInt truncates, so 10 dp at density 2.75 is 27.5 px, returned as 27.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

    fun showToastMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showErrorMessage(context: Context, e: Throwable) {
        showToastMessage(context, e.message ?: e.toString())
    }
}
