/*
 * Names three content sources; the constants are lowercase, so valueOf must be given lowercase
 * names.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

enum class PIContentType {
    category,
    slider,
    search
}
