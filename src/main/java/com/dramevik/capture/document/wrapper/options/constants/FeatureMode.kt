/*
 * Codes 0, 1 and 2 follow the declaration order.
 */
package com.dramevik.capture.document.wrapper.options.constants

enum class FeatureMode(val code: Int) {
    DISABLED(0), ENABLED(1), MANDATORY(2);
}
