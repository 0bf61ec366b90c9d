package garrobex.protein.food.proteinrichfoods.model

import java.io.Serializable

/**
 * One protein-rich food. image is a file name under the image host.
 */
class Food : Serializable {
    var name: String? = null
    var image: String? = null
    var description: String? = null
}
