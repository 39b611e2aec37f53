package com.dramevik.capturesdk

import android.net.Uri

class ProviderUris(authority: String, tableName: String) {

    /**
     * Base URI. (content://yourauthority)
     */
    val baseUri: Uri = Uri.parse("content://$authority")

    /**
     * Table content URI. (content://yourauthority/yourtable)
     */
    val contentUri: Uri = Uri.withAppendedPath(baseUri, tableName)

    /**
     * Table MIME type (can be a list of entries). (vnd.android.cursor.dir/vnd.yourauthority.yourtable)
     */
    val directoryType: String = "vnd.android.cursor.dir/vnd.$authority.$tableName"

    /**
     * Table MIME type (single item). (vnd.android.cursor.item/vnd.yourauthority.yourtable)
     */
    val itemType: String = "vnd.android.cursor.item/vnd.$authority.$tableName"
}
