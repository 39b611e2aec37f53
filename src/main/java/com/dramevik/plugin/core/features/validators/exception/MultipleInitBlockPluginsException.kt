package com.dramevik.plugin.core.features.validators.exception

/**
 * More than one matcher init block plugin is in the assets; only one may be.
 */
class MultipleInitBlockPluginsException : IllegalStateException("More than one init block plugin found")
