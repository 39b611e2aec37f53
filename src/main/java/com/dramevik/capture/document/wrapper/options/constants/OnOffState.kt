/*
 * ON is 1 and OFF is 0. createSession compares against ON to set shootStill.
 */
package com.dramevik.capture.document.wrapper.options.constants

enum class OnOffState(val code: Int) {
    ON(1), OFF(0);
}
