/*
 * Holds a set of optional counts and flags, each null until assigned, and gets value equality,
 * copy and toString from its ten properties as a data class.
 */
package com.dramevik.portail_citoyen_android.utils

data class Pfcp (
    var maxconsecutivelyrepeating : Int? = null,
    var maxpwdlength : Int? = null,
    var minlowercase : Int? = null,
    var minnumerical : Int? = null,
    var minpwdlength : Int? = null,
    var minspecial : Int? = null,
    var minuppercase : Int? = null,
    var namepartofpwd : Boolean? = null,
    var preventdictionarypasswords : Boolean? = null,
    var useridpartofpwd : Boolean? = null,
)
