/*
 * Lets the questions and subcategory screens use ContentArgs, the titled-page argument.
 */
package exam

typealias QuestionsArgs = ui.exam.base.ContentArgs
typealias SubcategoryArgs = ui.exam.base.ContentArgs
