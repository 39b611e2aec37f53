/*
 * Implements IMorphoBioStoreDB by forwarding user and template operations to the user and
 * biometric-data repositories of an SdkComponents. It converts between the IUser and
 * IMorphoTemplate types and the repositories' User and biometric-data types. No method uses its
 * ContentResolver parameter, so all storage goes through the repositories read at construction.
 * getInstance builds one shared instance from BiometricsDataStore on its first call and returns
 * that instance afterwards.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

import com.dramevik.capturesdk.BiometricsDataStore
import com.dramevik.capturesdk.SdkComponents
import com.dramevik.capturesdk.UserMapper
import com.dramevik.smartsdk.experimental.api.biostore.User
import com.dramevik.smartsdk.experimental.api.biostore.toBiometricData
import com.dramevik.smartsdk.experimental.api.biostore.toTemplate
import com.dramevik.smartsdk.experimental.api.biostore.toTemplateCollection
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper.IUser
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality

import java.util.UUID

class MorphoBioStoreDB(sdkComponents: SdkComponents) : IMorphoBioStoreDB  {

    companion object {
        /**
         * Holds the instance that getInstance creates; it stays null until the first call.
         */
        private var instance :  IMorphoBioStoreDB? = null

        @JvmStatic
        fun getInstance(context : Context) : IMorphoBioStoreDB {
            // Only the first call, while instance is still null, builds the object under a lock on
            // the BiometricsDataStore class; later calls skip the lock and return the stored
            // instance.
            if (instance == null) {
                synchronized(BiometricsDataStore::class.java) {
                    instance =
                        MorphoBioStoreDB(
                            BiometricsDataStore.getInstance(
                                context
                            )
                        )

                }
            }
            return instance!!
        }
    }

    /**
     * Both repositories are read once from sdkComponents when the object is built and are used by
     * every method after that.
     */
    private val biometricsDataRepository = sdkComponents.biometricsDataRepository
    private val usersRepository = sdkComponents.usersRepository


    override fun addUser(
        appResolver: ContentResolver,
        user: IUser
    ): Uri? {
        // Builds the repository's User from the IUser's uuid and name, and returns the Uri that
        // the repository gives back.
        return usersRepository.addUser(User(user.uuid, user.name))
    }

    override fun getUser(
        appResolver: ContentResolver,
        uuid: UUID
    ): IUser {
        val user = usersRepository.getUser(uuid)
        // The helper User is written with its full name because the plain name User here refers to
        // the imported biostore User.
        return com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper.User().apply {
            this.uuid = user.id
            this.name = user.name
        }
    }

    override fun updateUser(
        appResolver: ContentResolver,
        user: IUser
    ): Int {
        return usersRepository.updateUser(User(user.uuid, user.name))
    }

    override fun addTemplate(
        appResolver: ContentResolver,
        template: IMorphoTemplate
    ): Uri? {
        return biometricsDataRepository.addBiometricsData(toBiometricData(template))
    }

    /**
     * Biometric data is cleared before users, and the method returns true whatever happens; a
     * failure can only surface as an exception thrown by a repository.
     */
    override fun clear(appResolver: ContentResolver) : Boolean {
        biometricsDataRepository.clear()
        usersRepository.clear()
        return true
    }

    override fun getTemplate(
        appResolver: ContentResolver,
        id: UUID
    ): IMorphoTemplate {
        // Looks the data up by its own id and then converts it to an IMorphoTemplate.
        return toTemplate(biometricsDataRepository.getBiometricData(id))
    }

    override fun getTemplate(
        appResolver: ContentResolver,
        userId: UUID,
        biometricModality: BiometricModality,
        biometricLocation: BiometricLocation
    ): IMorphoTemplate {
        // No conversion is needed here, because this repository call already yields the
        // IMorphoTemplate type that this method returns.
        return biometricsDataRepository.getTemplate(userId, biometricModality, biometricLocation)
    }

    override fun listTemplates(
        appResolver: ContentResolver,
        userId: UUID
    ): List<IMorphoTemplate> {
        return toTemplateCollection(biometricsDataRepository.listBiometricsData(userId))
    }

    override fun listTemplates(
        appResolver: ContentResolver,
        userId: UUID,
        modality: BiometricModality
    ): List<IMorphoTemplate> {
        // Same as the per-user listing, but the repository also filters by modality before the
        // conversion.
        return toTemplateCollection(biometricsDataRepository.listBiometricsData(userId, modality))
    }

    override fun listUsers(appResolver: ContentResolver): List<IUser> {
        return UserMapper.toIUsers(usersRepository.listUsers())
    }

    override fun removeTemplate(
        appResolver: ContentResolver,
        id: UUID
    ) {
        biometricsDataRepository.removeTemplate(id)
    }

    override fun removeTemplateByUserId(
        appResolver: ContentResolver,
        id: UUID
    ) : Int {
        return biometricsDataRepository.removeTemplateByUserId(id)
    }

    override fun removeUser(
        appResolver: ContentResolver,
        userId: UUID
    ) {
        // The user's templates are removed before the user itself, and the Int result of that
        // removal is discarded.
        biometricsDataRepository.removeTemplateByUserId(userId)
        usersRepository.removeUser(userId)
    }

    override fun updateTemplate(
        appResolver: ContentResolver,
        template: IMorphoTemplate
    ): Int {
        // Converts the template back to biometric data and returns the repository's Int result
        // unchanged.
        return biometricsDataRepository.updateBiometricsData(toBiometricData(template))
    }
}
