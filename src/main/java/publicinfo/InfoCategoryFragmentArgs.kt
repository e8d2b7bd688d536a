/*
 * InfoCategoryFragmentArgs is ContentArgs, so this screen's only argument is a title.
 */
package publicinfo

typealias InfoCategoryFragmentArgs = ui.exam.base.ContentArgs
