package garrobex.protein.food.proteinrichfoods.model

import java.io.Serializable

/**
 * The overview screen's content: a question with its answer, then the detail blocks. Text may hold
 * HTML.
 */
class Overview : Serializable {
    var question: String? = null
    var answer: String? = null
    var icon: String? = null
    var details: ArrayList<Detail>? = null
}

/**
 * One block of the overview: an optional title and description, then its bullet points.
 */
class Detail : Serializable {
    var title: String? = null
    var description: String? = null
    var points: ArrayList<String>? = null
}
