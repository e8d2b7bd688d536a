/*
 * Three fixed kinds of topic content: summary, bookmark and search.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

enum class TopicContentType { summary, bookmark, search }
