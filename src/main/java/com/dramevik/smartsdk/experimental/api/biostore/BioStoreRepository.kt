/*
 * Gives suspend access to a biometrics store and a user repository. Every method switches to the
 * coroutine context passed to the constructor, calls one matching method on one of the two stores
 * (clear calls both) and returns that result unchanged. The two stores and the scope are set once
 * at construction and shared by all calls. Callers must run these methods from a coroutine.
 */
package com.dramevik.smartsdk.experimental.api.biostore

import android.net.Uri
import com.dramevik.capturesdk.BiometricsStore
import com.dramevik.capturesdk.UserRepository
import com.dramevik.smartsdk.error.IllegalArgumentException
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class BioStoreRepository(
  private val biometricsDataStore: BiometricsStore,
  private val usersRepository: UserRepository,
  coroutinesContext: CoroutineContext,
) {
  /**
   * Only this scope's coroutineContext is used, as the target of each withContext call; nothing is
   * launched in it.
   */
  private val asyncScope = CoroutineScope(coroutinesContext)

  /**
   * The declared exception is the SDK's own IllegalArgumentException type imported from its error
   * package, not the Kotlin or Java one.
   */
  @Throws(IllegalArgumentException::class)
  suspend fun addBiometricsData(data: BiometricsData): Uri {
    return withContext(asyncScope.coroutineContext) {
      return@withContext biometricsDataStore.addBiometricsData(data)
    }
  }

  suspend fun addUser(user: User): Uri {
    return withContext(asyncScope.coroutineContext) {
      return@withContext usersRepository.addUser(user)
    }
  }

  /**
   * Biometrics data is cleared before users, one after the other; if the first clear throws, the
   * user repository is not cleared.
   */
  suspend fun clear() {
    return withContext(asyncScope.coroutineContext) {
      biometricsDataStore.clear()
      usersRepository.clear()
    }
  }

  suspend fun getBiometricsData(dataId: UUID): BiometricsData? {
    return withContext(asyncScope.coroutineContext) {
      return@withContext biometricsDataStore.getBiometricData(dataId)
    }
  }

  suspend fun getUser(id: UUID): User? {
    return withContext(asyncScope.coroutineContext) {
      return@withContext usersRepository.getUser(id)
    }
  }

  suspend fun listBiometricData(userId: UUID, modality: BiometricModality): List<BiometricsData> {
    return withContext(asyncScope.coroutineContext) {
      return@withContext biometricsDataStore.listBiometricsData(userId, modality)
    }
  }

  /**
   * Unlike the overload above, this one passes only the user id to the store, with no modality.
   */
  suspend fun listBiometricData(userId: UUID): List<BiometricsData> {
    return withContext(asyncScope.coroutineContext) {
      return@withContext biometricsDataStore.listBiometricsData(userId)
    }
  }

  suspend fun listUsers(): List<User> {
    return withContext(asyncScope.coroutineContext) {
      return@withContext usersRepository.listUsers()
    }
  }

  /**
   * The store's removeTemplate is called with the data id, and nothing is returned to the caller.
   */
  suspend fun removeBiometricData(dataId: UUID) {
    return withContext(asyncScope.coroutineContext) {
      biometricsDataStore.removeTemplate(dataId)
    }
  }

  suspend fun removeBiometricsDataByUserId(userId: UUID): Int {
    return withContext(asyncScope.coroutineContext) {
      return@withContext biometricsDataStore.removeTemplateByUserId(userId)
    }
  }

  suspend fun removeUser(id: UUID) {
    return withContext(asyncScope.coroutineContext) {
      usersRepository.removeUser(id)
    }
  }

  /**
   * The Int comes straight from the store's updateBiometricsData.
   */
  suspend fun updateBiometricsData(data: BiometricsData): Int {
    return withContext(asyncScope.coroutineContext) {
      return@withContext biometricsDataStore.updateBiometricsData(data)
    }
  }

  suspend fun updateUser(user: User): Int {
    return withContext(asyncScope.coroutineContext) {
      return@withContext usersRepository.updateUser(user)
    }
  }
}
