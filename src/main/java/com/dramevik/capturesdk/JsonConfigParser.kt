/*
 * Gson parses the JSON into a FileConfiguration once, at construction.
 */
package com.dramevik.capturesdk

import com.google.gson.Gson

class JsonConfigParser(json: String) {

    val parsedConfig = Gson().fromJson(json, FileConfiguration::class.java)
}
