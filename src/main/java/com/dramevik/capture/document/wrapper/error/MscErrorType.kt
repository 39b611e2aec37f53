package com.dramevik.capture.document.wrapper.error

/**
 * The engine's error types, with the negative status code that the engine returns for each
 * (UNKNOWN stands for any code not listed).
 */
enum class MscErrorType(val code: Int) {
    INVALID_PARAMETERS(-1),
    UNKNOWN_PARAMETER(-2),
    MEMORY_ALLOCATION(-3),
    INITIALIZATION(-4),
    GRAPH_INITIALIZATION(-5),
    PARAMETER_NOT_FOUND(-6),
    PARAMETER_SIZE(-7),
    TYPE_MISMATCH(-8),
    INVALID_HANDLE(-9),
    LICENSE(-10),
    APP_NOT_AVAILABLE(-11),
    PROFILE_NOT_AVAILABLE(-12),
    SUBPROFILE_NOT_AVAILABLE(-13),
    UNKNOWN_ERROR(-14),
    INVALID_OPERATION(-15),
    INCOMPATIBLE_API(-16),
    CAMERA(-17),
    WRONG_TYPE(-18),
    PARAMETER_NOT_SET(-19),
    INCOMPATIBLE_COTS_VERSION(-20),
    NOT_EXECUTED(-1000),
    LIBS_NOT_FOUND(-1001),
    NO_CONTEXT_SET(-1002),
    UNKNOWN(0)
}
