/*
 * Selects the kind of connection required for sending.
 */
package com.dramevik.logging.network

/**
 * The connection on which buffered events may be sent: any active one, or only WIFI.
 */
enum class Network {
    DEFAULT,
    WIFI
}
