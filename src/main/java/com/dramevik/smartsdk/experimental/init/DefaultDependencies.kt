/*
 * Builds the SDK's dependency set from an Android context. It resolves the content-provider
 * authority and derives a "templates" URI and a "users" URI from it. Each URI is wrapped in a
 * repository that shares the context's ContentResolver. A BioStoreRepository combining both
 * repositories, running on Dispatchers.IO, is registered under BioStoreDaoKey. The authority is
 * cached in SharedState.tag, so later calls reuse the first lookup.
 */
package com.dramevik.smartsdk.experimental.init

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import com.dramevik.capturesdk.ProviderAuthorityResolver
import com.dramevik.capturesdk.SharedState
import com.dramevik.smartsdk.experimental.api.biostore.BioStoreRepository
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.BiometricsDataRepository
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.UsersRepository
import kotlinx.coroutines.Dispatchers

internal object DefaultDependencies {

    fun create(ctx: Context): SDKDependencies {

        return SDKDependencies.configure {
            val authority = getContentProviderAuthority(ctx)
            val resolver = ctx.contentResolver
            var mBioTemplatesURI = Uri.parse("content://$authority")
            mBioTemplatesURI = Uri.withAppendedPath(mBioTemplatesURI, "templates")
            val mBioTemplatesListType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.$authority.templates"
            val mBioTemplateType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.$authority.templates"


            var mUserTemplatesURI = Uri.parse("content://$authority")
            mUserTemplatesURI = Uri.withAppendedPath(mUserTemplatesURI, "users")

            val mUserTemplatesListType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.$authority.users"
            val mUserTemplateType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.$authority.users"

            val templatesRepository = BiometricsDataRepository(mBioTemplatesURI, resolver)
            val usersRepository = UsersRepository(mUserTemplatesURI, resolver)
            add(DependencyKey.BioStoreDaoKey, BioStoreRepository(templatesRepository, usersRepository, Dispatchers.IO))
        }
    }
}

// Looks up the BioStore provider authority from the package's declared providers once and caches it.
private fun getContentProviderAuthority(ctx: Context): String {
    // A non-null SharedState.tag is returned as is; only when it is null is the package manager
    // queried.
    val tag = SharedState.tag ?: run {
        val applicationContext = ctx.applicationContext

        val authority: String
        try {

            // The authority is picked from the providers declared by this app's own package, which
            // is why GET_PROVIDERS is requested.
            authority = ProviderAuthorityResolver.findAuthority(ctx.applicationContext.packageManager.getPackageInfo(applicationContext.packageName, PackageManager.GET_PROVIDERS).providers)

        } catch (e: PackageManager.NameNotFoundException) {
                // The failure surfaces from create, so no repositories are built without an
                // authority.
                throw  RuntimeException("authority for BioStoreProvider not found")
        }
        // The result is stored before returning, so the next call takes the cached branch above.
        SharedState.tag = authority
        authority
    }
    return tag
}
