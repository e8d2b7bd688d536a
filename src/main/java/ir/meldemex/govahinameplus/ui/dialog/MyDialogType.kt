/*
 * Picks which layout MyDialog inflates and which content setter it needs.
 */
package ir.meldemex.govahinameplus.ui.dialog

enum class MyDialogType {
    Message,
    Loading,
    LongText,
    Statistic
}
