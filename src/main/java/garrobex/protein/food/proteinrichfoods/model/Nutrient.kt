package garrobex.protein.food.proteinrichfoods.model

import java.io.Serializable

/**
 * The whole body of protein.json, filled by Gson and passed between screens as the "PROTEIN" extra.
 */
class Nutrient : Serializable {
    var name: String? = null
    var overview: Overview? = null
    var foods: ArrayList<Food>? = null
    var deficiencies: ArrayList<Deficiency>? = null
    var tips: ArrayList<String>? = null
}
