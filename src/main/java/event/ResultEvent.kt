package event

import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import kotlin.reflect.KClass

/**
 * A failed request, tagged with the type of what was asked for.
 */
data class ResultEvent<T : Any>(val type: KClass<T>, val error: ErrorJson?)
