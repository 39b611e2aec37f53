/*
 * String and Snackbar helpers that Java sees as the class UtilsKt. indexesOf gives the start index
 * of every regex match in a string. The View extension form of showSnackbar forwards to the
 * top-level one.
 */
@file:JvmName("UtilsKt")

package com.dramevik.portail_citoyen_android.utils

import android.view.View

import com.google.android.material.snackbar.Snackbar

/**
 * Example: "a.b".indexesOf(".") gives [0, 1, 2] because "." matches any character, and
 * "abAB".indexesOf("a") gives [0, 2] with the default ignoreCase.
 */
fun String?.indexesOf(
    substr: String,
    ignoreCase: Boolean = true
): List<Int> {
    // A null receiver returns an empty list instead of throwing.
    return this?.let { text ->
        //         RegularExpression
        //                  |
        //                  V
        val regex = when {
            // substr is compiled as a regex, so characters like '.' or '+' in the mask act as
            // patterns unless they are escaped.
            ignoreCase -> substr.toRegex(RegexOption.IGNORE_CASE)
            else -> substr.toRegex()
        }

        // findAll does not return overlapping matches, so "aaa".indexesOf("aa") gives only [0].
        regex.findAll(text)
            .map {
                //     The range of indices in the original string where match was captured.
                //                      |
                //                      V
                it.range.first
            }
            .toList()
    } ?: emptyList()
}

//La possibilité d'action à partir de la snackbar
 fun showSnackbar(view: View, msg: String, length: Int, actionMessage: CharSequence?, action: (View) -> Unit){
     // length is passed as is to Snackbar, for example Snackbar.LENGTH_LONG.
     val snack = Snackbar.make(view, msg, length)
     // Without an action label, the snackbar is shown with no button and action is never called.
     if (actionMessage != null){
         snack.setAction(actionMessage){
             //executes only when action button is pressed
             action(view)
         }.show()

     } else {
         snack.show()
     }
 }

@JvmName("showSnackbarOn")
fun View.showSnackbar(msg: String, length: Int, actionMessage: CharSequence?, action: (View) -> Unit) =
    showSnackbar(this, msg, length, actionMessage, action)
