/*
 * Lists the document types a capture configuration can be set to.
 */
package com.dramevik.capture.document.wrapper

enum class DocumentType {
    ID,
    ID1,
    ID2,
    ID3
}
