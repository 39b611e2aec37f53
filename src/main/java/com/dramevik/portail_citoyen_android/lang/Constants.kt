/*
 * Holds app-wide fixed values: face capture settings, fragment argument keys, a default color
 * resource, and the byte identifiers and tags used with UtilsNFC. The identifiers are computed
 * from hex strings once, when the object is first accessed, and are then shared by every caller.
 */
package com.dramevik.portail_citoyen_android.lang

import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.UtilsNFC

import java.util.Locale

object Constants {
    const val CAPTURE_TIMEOUT_SEC = 30L
    const val FACE_AUTH_THRESHOLD = 3500L
    val LOCALE_ARABIC = Locale("ar")

    /**
     * Bundle keys, visible only inside this module, so whoever writes and reads an error code or
     * result must use the same key.
     */
    internal const val ARG_ERROR = "errorCode"
    internal const val ARG_RESULT = "result"
    /**
     * active le mode passive liveness
     */
    const val FACE_CAPTURE_PASSIVE_MODE = true


    const val CR2D_POINTS = 3
    /**
     * couleur par defaut des boutons/texte/icone
     */
    @JvmField
    val DEFAULT_UI_COLOR =  R.color.colorPrimary

    /**
     * Each value here is computed by UtilsNFC.decodeHex from a four-digit hex string during
     * initialization of Constants, not on each access.
     */
    val idEfNcni= UtilsNFC.decodeHex("F000")
    val idMf= UtilsNFC.decodeHex("3F00")
    val idDfCinCse= UtilsNFC.decodeHex("1001")
    val idEfRsaAuthSecC= UtilsNFC.decodeHex("C002")
    val idEfIdtc= UtilsNFC.decodeHex("F001")
    val idEfIdsp= UtilsNFC.decodeHex("F002")
    val idEfPhot= UtilsNFC.decodeHex("F003")
    val idEfDesLectIdtcD= UtilsNFC.decodeHex("C003")
    val idEfDesLecD= UtilsNFC.decodeHex("C004")
    val idDesLectIdtcD= UtilsNFC.decodeHex("0102")
    val idDesLectD= UtilsNFC.decodeHex("0103")
    /**
     * These two values are kept as single Byte literals rather than decoded from strings.
     */
    val sfiDesLectIdtcD: Byte = 0x03
    val sfiDesLectD: Byte = 0x04

    val idIdtcLastname= UtilsNFC.decodeHex("5F20")
    val idIdtcFirstname= UtilsNFC.decodeHex("5F21")
    val idIdtcGender= UtilsNFC.decodeHex("5F35")
    val idIdtcDOB= UtilsNFC.decodeHex("5F2B")
    val idIdtcPOB= UtilsNFC.decodeHex("5F11")
    val idIdtcAdress= UtilsNFC.decodeHex("5F42")
    /**
     * Unlike its neighbours, this tag is decoded from a two-digit hex string.
     */
    val idIdtcExpiry= UtilsNFC.decodeHex("59")
    val idIdspFathername= UtilsNFC.decodeHex("5F62")
    val idIdspGPerePaternel= UtilsNFC.decodeHex("5F66")
    val idIdspMotherName= UtilsNFC.decodeHex("5F64")
    val idIdspGMereMaternel= UtilsNFC.decodeHex("5F68")
    val idIdspNEtatCivil= UtilsNFC.decodeHex("5F10")
    val idPhoto= UtilsNFC.decodeHex("5F43")

}
