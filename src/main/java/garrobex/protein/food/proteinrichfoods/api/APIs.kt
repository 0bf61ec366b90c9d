/*
 * Retrofit endpoint that fetches protein.json relative to the base URL as one Nutrient.
 */
package garrobex.protein.food.proteinrichfoods.api

import io.reactivex.Single
import garrobex.protein.food.proteinrichfoods.model.Nutrient
import retrofit2.http.GET

interface APIs {

    @GET("protein.json")
    fun nutrient() : Single<Nutrient>
}
