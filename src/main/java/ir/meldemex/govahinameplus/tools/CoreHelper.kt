/*
 * Process-wide holder for a function that supplies a Context.
 */
package ir.meldemex.govahinameplus.tools

import android.content.Context

object CoreHelper {


    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var contextGetter: () -> Context
}
