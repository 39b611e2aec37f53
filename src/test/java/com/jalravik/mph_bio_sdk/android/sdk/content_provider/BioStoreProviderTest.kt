/*
 * Checks a round trip through the biometric store: a user and a face template added through
 * BiometricsDataStore's repositories are read back with the same contents, which exercises
 * BioStoreProvider behind the content resolver.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import com.dramevik.capturesdk.BiometricsDataStore
import com.dramevik.smartsdk.experimental.api.biostore.User
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.TemplateSource
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.face.MorphoFaceTemplate
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The biometric store: a user and a face template written through the content resolver come back. */
@RunWith(RobolectricTestRunner::class)
class BioStoreProviderTest {
    @Test
    fun userAndTemplateComeBackThroughTheContentResolver() {
        // Registers the provider under this authority so that the store's resolver calls reach it;
        // it must run before the store is used.
        Robolectric.setupContentProvider(BioStoreProvider::class.java, "com.dramevik.portail_citoyen_android.biostore")
        val store = BiometricsDataStore.getInstance(RuntimeEnvironment.getApplication())
        val user = User(UUID.randomUUID(), "Anna O'Brien")
        store.getUsersRepository().addUser(user)
        assertEquals(user, store.getUsersRepository().getUser(user.id))

        // The template is tied to the user by uuidUser and marked with a source, so the read below
        // can check that both survive storage.
        val template = MorphoFaceTemplate(BiometricLocation.FACE_FRONTAL, BiometricModality.FACE, byteArrayOf(1, 2, 3)).apply {
            uuidUser = user.id
            source = TemplateSource.CAMERA
        }
        store.getBiometricsDataRepository().addTemplate(template)
        // Looks the template up by user, modality and location rather than by its own uuid, then
        // checks uuid, source and the three bytes.
        val read = store.getBiometricsDataRepository().getTemplate(user.id, BiometricModality.FACE, BiometricLocation.FACE_FRONTAL)
        assertEquals(template.uuid, read.uuid)
        assertEquals(TemplateSource.CAMERA, read.source)
        assertArrayEquals(byteArrayOf(1, 2, 3), read.buffer)
    }
}
