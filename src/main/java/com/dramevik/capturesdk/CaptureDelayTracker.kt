/*
 * Keeps a history of capture attempts in an encrypted file and turns it into a wait time and a
 * count of attempts left. Each entry is a type letter and a millisecond timestamp: S parses to
 * TimeSpan.Millis and counts as a success, and F parses to TimeSpan.Seconds and counts as a
 * failure. Construction opens the file and drops stale entries. The two getters then read the
 * attempts after the last success and apply the attempt limit and delays in config.
 */
package com.dramevik.capturesdk

import android.content.Context
import androidx.security.crypto.MasterKey
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class CaptureDelayTracker(private val context: Context) {
    private var config = CaptureDelayConfiguration()
    private var cache: StringListHolder? = null

    /**
     * The order matters: initCache assigns cache through createCache, and syncCache returns early
     * while cache is still null.
     */
    init {
        initCache()
        syncCache()
    }

    /**
     * Reading items forces a decrypt, and an IOException there deletes the file so that the next
     * read starts empty.
     */
    fun initCache() {
        try {
            val cache = createCache()
            if (cache != null) {
                cache.items
            }
        } catch (e: IOException) {
            // delete the file in case it got corrupted
            val cacheFilePath = context.noBackupFilesDir.path + "/capture_delay_attempts.txt"
            File(cacheFilePath).delete()
        }
    }

    /**
     * Rewrites the file only when entries older than five days or unparseable entries were
     * dropped. An empty file reads as one blank entry, so it is rewritten too.
     */
    fun syncCache() {
        val cache = this.cache ?: return
        val current = cache.items
        val sortedRecordedAttempts = parseEntries(current).filterRecent()
        val updated = sortedRecordedAttempts.toEntryStrings()
        // save cache if expired values were dropped
        if (updated != current) cache.items = updated
    }

    /**
     * An entry must split on '-' into exactly two parts with a numeric second part. For example,
     * "F-1700" gives TimeSpan.Seconds(1700), while "X-1" or "S-abc" is dropped.
     */
    fun parseEntries(entries: List<String>): List<TimeSpan> = entries.map { item ->
        item.split("-")
    }.mapNotNull { record ->
        if (record.size != 2) {
            null
        } else {
            val value = record[1].toLongOrNull() ?: return@mapNotNull null
            when (record[0]) {
                "S" -> TimeSpan.Millis(value)
                "F" -> TimeSpan.Seconds(value)
                else -> null
            }
        }
    }

    /**
     * Keeps entries younger than 432000000 ms (five days), measured from their stored timestamp.
     */
    fun List<TimeSpan>.filterRecent() = filter {
        val elapsedTime = System.currentTimeMillis() - it.value
        elapsedTime < MAX_ENTRY_AGE_SECONDS * 1000
    }

    fun List<TimeSpan>.endsWithSuccess(): Boolean = lastOrNull() is TimeSpan.Millis

    /**
     * Without any success the whole list counts. For example, [F, S, F, F] gives the last two Fs.
     */
    fun List<TimeSpan>.getAttemptsAfterLastSuccess(): List<TimeSpan> =
        findLast { it is TimeSpan.Millis }?.let { lastSuccess ->
            subList(indexOf(lastSuccess) + 1, size)
        } ?: this

    fun List<TimeSpan>.toEntryStrings(): List<String> = map {
        val type = when (it) {
            is TimeSpan.Millis -> "S"
            is TimeSpan.Seconds -> "F"
        }
        "$type-${it.value}"
    }

    fun createCache(): EncryptedFileCache? {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        return try {
            val encryptedFile = File(context.noBackupFilesDir.path + "/capture_delay_attempts.txt")
            EncryptedFileCache(context, masterKey, encryptedFile).also {
                cache = it
            }
        } catch (e: IOException) {
            null
        }
    }

    fun recordAttempt(message: String) {
        val attemptRecord = "$message-${System.currentTimeMillis()}"
        cache?.addItem(attemptRecord)
    }

    /**
     * A limit of zero or less turns delays off, so getWaitSeconds returns 0 and
     * getRemainingAttempts returns Int.MAX_VALUE.
     */
    fun setAttemptLimit(value: Int) {
        config = config.copy(maxCapturesBeforeDelay = value)
    }

    /**
     * An empty list, or one with a negative value, is ignored and the previous delays stay.
     */
    fun setDelays(timeCaptureDelayArray: List<Long>) {
        if (timeCaptureDelayArray.isNotEmpty() && timeCaptureDelayArray.none { it < 0 }) {
            config = config.copy(timeCaptureDelayArray = timeCaptureDelayArray)
        }
    }

    // Counts the attempts after the last success regardless of their age.
    fun getRemainingAttempts() = cache?.items
        ?.let {
            parseEntries(it).getAttemptsAfterLastSuccess().size
        }.let {
            // With a limit of 3, one attempt since the last success and no wait, this returns 2.
            // At or above the limit with the wait over, it returns 1.
            when {
                it == null -> Int.MAX_VALUE
                config.maxCapturesBeforeDelay <= 0 -> Int.MAX_VALUE
                getWaitSeconds() > 0 -> 0
                it < config.maxCapturesBeforeDelay -> config.maxCapturesBeforeDelay - it
                else -> 1
            }
        }

    fun getWaitSeconds(): Long {
        val cache = cache ?: return 0
        val current = cache.items
        val mappedList = parseEntries(current).filterRecent()
        if (config.maxCapturesBeforeDelay <= 0) return 0
        val failures = mappedList.filterIsInstance<TimeSpan.Seconds>()
        val attemptsAfterLastSuccess = mappedList.getAttemptsAfterLastSuccess()
        val lastAttemptSuccess = mappedList.endsWithSuccess()
        // Past this check the list is never empty. Reaching it needs as many attempts since the
        // last success as the limit, which is at least 1 here, or 25 recent failures, so last()
        // has an element.
        if (lastAttemptSuccess || (config.maxCapturesBeforeDelay > attemptsAfterLastSuccess.size &&
                failures.size < MAX_FAILURE_HISTORY)
        ) {
            return 0
        }

        val remainingDelaySeconds = computeRemainingDelay(
            recordedAttempts = mappedList,
            failures = failures,
            attemptsAfterLastSuccess = attemptsAfterLastSuccess
        )
        return remainingDelaySeconds
    }

    fun computeRemainingDelay(
        recordedAttempts: List<TimeSpan>,
        failures: List<TimeSpan>,
        attemptsAfterLastSuccess: List<TimeSpan>
    ): Long {
        val attemptSituationTimestamp = recordedAttempts.last().value
        val waitTime = getDelaySeconds(
            failureCount = failures.size,
            attemptPosition = attemptsAfterLastSuccess.size
        )
        val currentTime = System.currentTimeMillis()
        // Counts from the newest entry. For example, a 60 s delay with the newest entry 15.5 s old
        // leaves 44500 ms, which divides down to 44.
        return (attemptSituationTimestamp + waitTime * 1000 - currentTime)
            .coerceAtLeast(0L) / 1000
    }

    fun getDelaySeconds(
        failureCount: Int,
        attemptPosition: Int
    ): Long =
        if (failureCount >= MAX_FAILURE_HISTORY) {
            DEFAULT_DELAY_SECONDS
        } else {
            // delays are indexed from the attempt limit on, the last one repeats
            config.timeCaptureDelayArray.getOrNull(attemptPosition - config.maxCapturesBeforeDelay)
                ?: config.timeCaptureDelayArray.last()
        }

    companion object {
        internal val MAX_ENTRY_AGE_SECONDS: Long = TimeUnit.DAYS.toSeconds(5)
        internal val DEFAULT_DELAY_SECONDS: Long = TimeUnit.HOURS.toSeconds(1)
        internal const val MAX_FAILURE_HISTORY = 25
    }
}
