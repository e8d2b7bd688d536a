package event

import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import kotlin.reflect.KClass

/**
 * A failed request, tagged with the type of what was asked for.
 */
class ResultEvent<T : Any>(clazz: KClass<T>, val error: ErrorJson?) {
    val type = clazz
}
