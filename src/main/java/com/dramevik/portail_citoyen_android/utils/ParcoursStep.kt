package com.dramevik.portail_citoyen_android.utils

/**
 * étape du parcours du [ParcoursType.INSCRIPTION]
 *
 * @property INFO                   Panneau d'information introductif
 * @property INFO2                  Information vous allez créer votre dossier Cnie
 * @property DETECTION              Scan et lecture de la puce de votre Cnie ou authentification
 * @property DEROULEMENT            Panneau d'information déroulement
 * @property PDFNFC                 Panneau d'information la puce ne semble pas valide
 * @property VALIDATION_V1          Fenêtre OTP
 * @property RECO_FACIALE_V1        Reconaissance faciale
 * @property DEMANDE                Confirmation de vos informations
 * @property SCC                    Panneau d’information génération des certificats
 * @property FINISH_V1              Panneau d'information transaction terminée
 * @property ACCUEIL                Accueil cnie noir avec le contour de la cnie blanche
 * @property SELECT_PIN             Sélection du pin
 * @property SPLASH                 Page d'accueil de l'application avec le logo
 * @property OPERATION              Demande du code opération cnie puis accueil
 */
enum class ParcoursStep {
    /**
     * Declaration order defines ordinal values, so reordering changes any comparison or storage
     * based on ordinals; VALIDATION_V2, FINISH_V2, QR_CODE, NOTIF, TUTO_CNIEV2 and CLUF are also
     * steps.
     */
    INFO, INFO2, DETECTION, DEROULEMENT, PDFNFC, VALIDATION_V1, VALIDATION_V2, RECO_FACIALE_V1, DEMANDE, SCC, FINISH_V1, FINISH_V2, QR_CODE, ACCUEIL, SELECT_PIN, SPLASH, OPERATION, NOTIF, TUTO_CNIEV2, CLUF
}
