/*
 * One keypad entry holding a base64 image, a numeric value and an optional label; control keys use
 * value -1.
 */
package com.mivero.cardsdkandroid.keyboard.model

class Key(
    val img: String,
    val value: Int,
    val text: String? = null,
)
