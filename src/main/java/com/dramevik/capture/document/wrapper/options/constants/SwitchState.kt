/*
 * ON is 2 and OFF is 3, unlike OnOffState, so the two enums' codes cannot be swapped.
 */
package com.dramevik.capture.document.wrapper.options.constants

enum class SwitchState(val code: Int) {
    ON(2), OFF(3);
}
