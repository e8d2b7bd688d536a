package params

/**
 * A request body: its keys and values are sent as one JSON object.
 */
class FormParams : HashMap<String, Any?>()
