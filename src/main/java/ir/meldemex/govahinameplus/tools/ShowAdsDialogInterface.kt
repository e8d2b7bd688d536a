/*
 * Callback contract reporting success, failure, or closing with a boolean result.
 */
package ir.meldemex.govahinameplus.tools

interface ShowAdsDialogInterface {

        fun onSuccess()
        fun onFailed()
        fun onClosed(result:Boolean)
}
