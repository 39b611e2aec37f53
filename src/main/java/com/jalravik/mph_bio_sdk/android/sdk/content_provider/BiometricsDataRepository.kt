/*
 * Keeps biometric templates as rows behind a content provider, reached through a ContentResolver
 * at one content URI, and serves them as BiometricsStore data. Incoming BiometricsData is turned
 * into a template with toTemplate and written as ContentValues. Reads build SqlQuery selections
 * from the companion helpers, walk the cursor, rebuild each row with readTemplate and convert the
 * result back to BiometricsData. Single-row reads throw when nothing matches. List reads return an
 * empty list on any error. Adding checks that no row exists for the same modality, location and
 * user before it inserts.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.dramevik.capturesdk.BiometricsStore
import com.dramevik.capturesdk.SqlQuery
import com.dramevik.capturesdk.deleteRows
import com.dramevik.capturesdk.exists
import com.dramevik.capturesdk.mapStringColumn
import com.dramevik.capturesdk.queryCursor
import com.dramevik.capturesdk.readStringFromColumn
import com.dramevik.capturesdk.updateRows
import com.dramevik.smartsdk.experimental.api.biostore.BiometricsData
import com.dramevik.smartsdk.experimental.api.biostore.toBiometricData
import com.dramevik.smartsdk.experimental.api.biostore.toBiometricDataCollection
import com.dramevik.smartsdk.experimental.api.biostore.toTemplate
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper.TemplateType
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.MorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.TemplateSource
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.face.IMorphoFaceTemplate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.face.MorphoFaceTemplate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.face.MorphoFaceTemplateFormat
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.finger.IMorphoFingerTemplate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.finger.MorphoFingerTemplate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.finger.MorphoFingerTemplateFormat
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import java.util.UUID

/**
 * Every insert, query, update and delete goes to contentUri. The only state is this URI and the
 * resolver, so the provider decides how rows persist.
 */
class BiometricsDataRepository constructor(
    private val contentUri: Uri,
    private val resolver: ContentResolver
) : BiometricsStore {

    companion object {

        private const val TAG = "BiometricsDataRepository"

        /**
         * Enums are matched by their name, the same form addTemplate writes. The order of args
         * must follow the order of the placeholders in the selection.
         */
        fun selectionByModalityLocationUser(
            modality: BiometricModality, location: BiometricLocation, userId: UUID
        ): SqlQuery {
            return SqlQuery(
                selection = "biometric_modality = ? AND biometric_location = ? AND uuid_user = ?",
                args = arrayOf(modality.name, location.name, userId.toString())
            )
        }

        fun selectionByTemplateId(templateId: UUID): SqlQuery {
            return SqlQuery(
                selection = "uuid = ?",
                args = arrayOf(templateId.toString())
            )
        }

        fun selectionByUserId(userId: UUID): SqlQuery {
            return SqlQuery(
                selection = "uuid_user = ?",
                args = arrayOf(userId.toString())
            )
        }

    }

    @Throws(Exception::class)
    private fun Cursor.readTemplate(): MorphoTemplate {
        val type =
            this.mapStringColumn(
                "type",
                TemplateType::valueOf
            )
        val format = this.readStringFromColumn("format")
        val biometricLocation =
            this.mapStringColumn(
                "biometric_location",
                BiometricLocation::valueOf
            )
        val biometricModality =
            this.mapStringColumn(
                "biometric_modality",
                BiometricModality::valueOf
            )
        val source =
            this.mapStringColumn("source", TemplateSource::valueOf)
        val userId =
            this.mapStringColumn("uuid_user", UUID::fromString)
        val templateId =
            this.mapStringColumn("uuid", UUID::fromString)
        val buffer = this.readBlobFromColumn("template")
        val template = when (type) {
            TemplateType.FACE -> MorphoFaceTemplate.empty().apply {
                this.format = MorphoFaceTemplateFormat.valueOf(format)
            }
            TemplateType.FINGER -> MorphoFingerTemplate.empty().apply {
                this.format = MorphoFingerTemplateFormat.valueOf(format)
            }
            TemplateType.UNKNOWN -> MorphoTemplate.unknown()
        }
        return template.apply {
            this.biometricLocation = biometricLocation
            this.biometricModality = biometricModality
            this.source = source
            this.uuidUser = userId
            this.uuid = templateId
            this.buffer = buffer
        }
    }

    /**
     * Only modality and user filter the rows, so templates at every location for that modality
     * come back.
     */
    override fun listBiometricsData(user: UUID, biometricModality: BiometricModality): List<BiometricsData> {
        val selection =
            SqlQuery(
                selection = "biometric_modality = ? AND uuid_user = ?",
                args = arrayOf(biometricModality.name, user.toString())
            )

        return toBiometricDataCollection(queryForTemplates(selection))
    }

    /**
     * Only face and finger templates carry a format. Any other template gets an empty string,
     * which readTemplate never parses because such rows are typed UNKNOWN.
     */
    private fun IMorphoTemplate.getFormat(): String {
        return when (this) {
            is IMorphoFaceTemplate -> this.format.name
            is IMorphoFingerTemplate -> this.format.name
            else -> ""
        }
    }

    private fun IMorphoTemplate.getType(): TemplateType {
        return when (this) {
            is IMorphoFaceTemplate -> TemplateType.FACE
            is IMorphoFingerTemplate -> TemplateType.FINGER
            else -> TemplateType.UNKNOWN
        }
    }

    /**
     * Every matching row is read, and the last one is returned. A null cursor or no rows leaves
     * the list empty and leads to NoSuchElementException. That exception is thrown outside the
     * try, so it is not wrapped. Read or parse failures are wrapped in a RuntimeException that
     * names the query.
     */
    private fun queryForSingleTemplate(query: SqlQuery): IMorphoTemplate {
        val found = try {
            val templates = mutableListOf<IMorphoTemplate>()
            resolver.queryCursor(contentUri, query)?.use {
                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {
                        val template = it.readTemplate()
                        templates.add(template)
                        it.moveToNext()
                    }
                }
            }
            templates.lastOrNull()
        } catch (e: Exception) {
            throw RuntimeException("Error when getting single template for query : $query", e)
        }
        return found ?: throw NoSuchElementException("Template not found for query : $query")
    }

    @Suppress("TooGenericExceptionCaught")
    private fun queryForTemplates(query: SqlQuery): List<IMorphoTemplate> {
        return try {
            val templates = mutableListOf<IMorphoTemplate>()
            resolver.queryCursor(contentUri, query)?.use {
                if (it.moveToFirst()) {
                    while (!it.isAfterLast) {
                        templates.add(it.readTemplate())
                        it.moveToNext()
                    }
                }
            }
            templates
        } catch (e: Exception) {
            listOf()
        }
    }

    /**
     * The existing row's uuid is copied onto newTemplate, which changes the caller's object, so
     * that the id-based update hits that row. The returned URI is contentUri with that uuid
     * appended as a path segment. If no row matches the selection, NoSuchElementException comes
     * from queryForSingleTemplate.
     */
    private fun updateOldTemplate(
        selectionForModalityLocationTemplate: SqlQuery, newTemplate: IMorphoTemplate
    ): Uri {
        val oldTemplate = queryForSingleTemplate(selectionForModalityLocationTemplate)
        newTemplate.uuid = oldTemplate.uuid
        updateTemplate(newTemplate)
        return Uri.withAppendedPath(
            contentUri,
            newTemplate.uuid.toString()
        )
    }

    /**
     * Only the buffer, format and source are rewritten. Type, modality, location and user stay as
     * stored. The result is the count of updated rows, 0 when the uuid is not stored.
     */
    private fun updateTemplate(template: IMorphoTemplate): Int {
        val selection = selectionByTemplateId(
            template.uuid
        )
        val values = ContentValues().apply {
            put("template", template.buffer)
            put("format", template.getFormat())
            put("source", template.source.name)
        }
        return resolver.updateRows(contentUri, values, selection)
    }

    /**
     * Add new biometric data to the database.
     * Fails if data for the same modality, location and user already exists.
     *
     * @param newData
     * @return the uri of the created row
     */
    override fun addBiometricsData(newData: BiometricsData): Uri {
        val template = toTemplate(newData)
        val selection = selectionByModalityLocationUser(
            template.biometricModality,
            template.biometricLocation,
            template.uuidUser
        )
        // Duplicates are decided by modality, location and user, not by template uuid. A second
        // template for the same finger of the same user is rejected.
        if (resolver.exists(contentUri, selection)) {
            throw com.dramevik.smartsdk.error.IllegalArgumentException("Biometrics data already exists for user: ${newData.userId}")
        }
        return addTemplate(template)
    }

    /**
     * The same column names are read back by readTemplate. Type and format both come from the
     * template's runtime class. The !! turns a null result from insert into a
     * NullPointerException.
     */
    fun addTemplate(template: IMorphoTemplate): Uri {
        val values = ContentValues().apply {
            put("uuid", template.uuid.toString())
            put("uuid_user", template.uuidUser.toString())
            put("biometric_location", template.biometricLocation.name)
            put("biometric_modality", template.biometricModality.name)
            put("template", template.buffer)
            put("source", template.source.name)
            put("type", template.getType().name)
            put("format", template.getFormat())
        }
        return resolver.insert(contentUri, values)!!
    }

    /**
     * clear all biometric data stored
     */
    override fun clear() {
        // No selection and no args are passed, so the provider is asked to delete every row under
        // contentUri.
        resolver.delete(contentUri, null, null)
    }

    override fun getBiometricData(templateId: UUID): BiometricsData {
        // This throws NoSuchElementException when no row has this uuid, unlike the list methods,
        // which return an empty list.
        return toBiometricData(queryForSingleTemplate(
            selectionByTemplateId(
                templateId
            )
        ))
    }

    fun getTemplate(
        user: UUID, biometricModality: BiometricModality, biometricLocation: BiometricLocation
    ): IMorphoTemplate {
        // If several rows match, the last one from the cursor is returned.
        return queryForSingleTemplate(
            selectionByModalityLocationUser(
                biometricModality,
                biometricLocation,
                user
            )
        )
    }

    /**
     * List all biometric data for a user.
     *
     * @param user the unique id of the user
     * @return all the biometric data ever registered
     */

    override fun listBiometricsData(user: UUID): List<BiometricsData> {
        return toBiometricDataCollection(
            queryForTemplates(
                selectionByUserId(
                    user
                )
            )
        )
    }

    /**
     * remove template from the database.
     *
     * @param templateId the unique id of the template
     */
    override fun removeTemplate(templateId: UUID) {
        val selection = selectionByTemplateId(
            templateId
        )
        // Deleting nothing counts as an error here. removeTemplateByUserId instead returns the
        // count without throwing.
        val itemRemoved = resolver.deleteRows(contentUri, selection)
        if (itemRemoved == 0) throw NoSuchElementException("Template not found for this id: $templateId")
    }

    /**
     * remove all templates for a user.
     *
     * @param userId the unique id of the user
     */
    override fun removeTemplateByUserId(userId: UUID): Int {
        val selection = selectionByUserId(
            userId
        )
        // This returns the number of deleted rows, 0 when the user has none.
        return resolver.deleteRows(contentUri, selection)
    }

    /**
     * Update given BiometricsData
     */
    override fun updateBiometricsData(data: BiometricsData): Int {
        // The target row is chosen by the uuid carried in data. As in updateTemplate, only buffer,
        // format and source change, and 0 means no row had that uuid.
        val template = toTemplate(data)
        val selection = selectionByTemplateId(
            template.uuid
        )
        val values = ContentValues().apply {
            put("template", template.buffer)
            put("format", template.getFormat())
            put("source", template.source.name)
        }
        return resolver.updateRows(contentUri, values, selection)
    }

}
