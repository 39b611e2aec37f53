/*
 * Abstract event base; the marker constructor takes only null, ignored.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

internal abstract class Event() {
    constructor(marker: Nothing?) : this()
}
