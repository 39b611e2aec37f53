package com.dramevik.plugin.core.features.validators.exception

/**
 * More than one face initialisation plugin is in the assets; only one may be.
 */
class MultipleFaceInitPluginsException : IllegalStateException("More than one face init plugin found")
