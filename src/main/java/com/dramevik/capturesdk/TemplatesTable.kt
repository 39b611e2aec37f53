/*
 * Provider table named "templates" under the given authority.
 */
package com.dramevik.capturesdk

class TemplatesTable(
    authority: String,
) : ProviderBase(authority, "templates")
