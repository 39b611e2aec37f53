package com.dramevik.portail_citoyen_android.utils

/**
 * parcours de la cnie v1 à la v2
 */
enum class ParcoursCnie {
    /**
     * NOT_INITIALISED marks that the card version has not yet been decided.
     */
    CNIE_V1, CNIE_V2, NOT_INITIALISED
}
