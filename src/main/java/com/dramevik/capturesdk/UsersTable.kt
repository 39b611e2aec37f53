/*
 * Provider table named "users" under the given authority.
 */
package com.dramevik.capturesdk

class UsersTable(
    authority: String,
) : ProviderBase(authority, "users")
