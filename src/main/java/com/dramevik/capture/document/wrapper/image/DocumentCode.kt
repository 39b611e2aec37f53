package com.dramevik.capture.document.wrapper.image

/**
 * The code values do not follow declaration order, so ordinal never equals code.
 */
enum class DocumentCode(val code: Int) {

    DOCUMENT_BIO_TEMPLATE(197891),

    DOCUMENT_QUALITY_SHARPNESS(213015),
    DOCUMENT_QUALITY_LIGHTING(213031),
    DOCUMENT_QUALITY_REFLECTION(213016),
    DOCUMENT_QUALITY_INTEGRITY(213017),
    DOCUMENT_CODED_MODE(213021),
    DOCUMENT_LEVEL(213020),

    DOCUMENT_IMAGE(197894),
    DOCUMENT_BUFFER(197896),
    DOCUMENT_LOCATION(197892),
    DOCUMENT_PART_IMAGE(212995),

    /**
     * The eight X/Y entries give four corner points, numbered 1 to 4, for one document region.
     */
    DOCUMENT_REGION_X1(213005),    // X value of document region 1
    DOCUMENT_REGION_Y1(213006),    // Y value of document region 1
    DOCUMENT_REGION_X2(213007),    // X value of document region 2
    DOCUMENT_REGION_Y2(213008),    // Y value of document region 2
    DOCUMENT_REGION_X3(213009),    // X value of document region 3
    DOCUMENT_REGION_Y3(213010),    // Y value of document region 3
    DOCUMENT_REGION_X4(213011),    // X value of document region 4
    DOCUMENT_REGION_Y4(213012),    // Y value of document region 4

    DOCUMENT_ESF_ANALYTICS(213032)

}
