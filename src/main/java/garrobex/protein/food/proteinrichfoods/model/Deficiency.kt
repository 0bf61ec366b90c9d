package garrobex.protein.food.proteinrichfoods.model

import java.io.Serializable

/**
 * One sign of protein deficiency. name and description may hold HTML.
 */
class Deficiency : Serializable {
    var name: String? = null
    var image: String? = null
    var description: String? = null
}
