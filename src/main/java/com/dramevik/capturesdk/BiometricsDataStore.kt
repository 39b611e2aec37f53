/*
 * Lazily builds one process-wide store that hands out the templates and users tables and their
 * repositories through the SdkComponents accessors. getInstance first resolves the
 * content-provider authority: it reuses SharedState.tag when set, otherwise it reads the providers
 * declared in the app's own package and caches the found authority back into SharedState.tag. That
 * authority then builds both tables, and each repository is wired to its table's content URI and
 * the context's ContentResolver. The accessors only return the values given to the constructor.
 */
package com.dramevik.capturesdk

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager

import com.jalravik.mph_bio_sdk.android.sdk.content_provider.BiometricsDataRepository
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.UsersRepository

class BiometricsDataStore(
    resolver: ContentResolver,
    private val biometricsRepository: BiometricsDataRepository,
    private val usersRepository: UsersRepository,
    val templatesTable: TemplatesTable,
    val usersTable: UsersTable,
    val authority: String,
) : SdkComponents {
    override fun getPreferences(): TemplatesTable = templatesTable

    override fun getUsersRepository(): UsersRepository = usersRepository

    override fun getLocalStore(): UsersTable = usersTable

    override fun getAppId(): String = authority

    override fun getBiometricsDataRepository(): BiometricsDataRepository = biometricsRepository

    companion object Provider {
        private var instance: BiometricsDataStore? = null

        @Suppress("ThrowsCount")
        @JvmStatic
        @Synchronized
        fun getInstance(ctx: Context): BiometricsDataStore {
            // Because of the lock, concurrent first calls build at most one instance; later calls
            // skip straight to the return.
            if (instance == null) {
                val authority =
                    SharedState.tag ?: try {
                        val packageName = ctx.applicationContext.packageName
                        val provider =
                            ctx.applicationContext.packageManager
                                .getPackageInfo(packageName, PackageManager.GET_PROVIDERS)
                        ProviderAuthorityResolver
                            .findAuthority(provider.providers)
                            .also { SharedState.tag = it }
                    } catch (e: PackageManager.NameNotFoundException) {
                        // A missing package is rethrown unchecked, so callers of getInstance see a
                        // RuntimeException rather than a checked exception.
                        throw RuntimeException("authority for BioStoreProvider not found")
                    }

                val resolver = ctx.contentResolver
                val templatesTable = TemplatesTable(authority)
                val usersTable = UsersTable(authority)
                instance =
                    BiometricsDataStore(
                        resolver,
                        BiometricsDataRepository(templatesTable.uris.contentUri, resolver),
                        UsersRepository(usersTable.uris.contentUri, resolver),
                        templatesTable,
                        usersTable,
                        authority,
                    )
            }
            // instance is a mutable property, so Kotlin cannot smart-cast it after the null check;
            // the elvis throws if it is still null here.
            return instance
                ?: throw RuntimeException("Static dependencies were erased externally")
        }
    }
}
