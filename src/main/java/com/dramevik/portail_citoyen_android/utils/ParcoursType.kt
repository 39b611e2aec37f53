package com.dramevik.portail_citoyen_android.utils

/**
 * Définit une valeur constante pour chaque type de parcours
 *
 * @property INSCRIPTION        parcours d'inscription
 * @property CHANGE_MAIL_TEL    parcours de changement de mail et de téléphone
 * @property CHANGE_MDP         parcours de changement de mot de passe
 * @property AUTHENT            parcours d'authentification
 * @property CODE_OPERATION     parcours de génération d'un code opération
 * @property CREATE_PIN         parcours de création du code PIN de votre Cnie
 * @property CHANGE_PIN         parcours de changement du code PIN de votre Cnie (seuleument pour la v2)
 * @property DEMANDE            parcours de demande de documents aux autorités
 * @property TUTO               parcours guidée
 */
enum class ParcoursType {
    /**
     * NOT_INITIALISED means no journey has been chosen yet; new values should be appended so
     * existing ordinals stay the same.
     */
    INSCRIPTION, CHANGE_MAIL_TEL, CHANGE_MDP, AUTHENT, CODE_OPERATION, CREATE_PIN, CHANGE_PIN, NOT_INITIALISED, DEMANDE, TUTO
}
