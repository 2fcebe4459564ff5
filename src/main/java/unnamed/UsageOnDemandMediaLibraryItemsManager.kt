/*
 * Keeps on-demand media usage records in memory, loaded once from a JSON file in the device
 * content directory and written back after changes. Each public suspend call takes the one mutex,
 * loads the list on first use, then reads or edits it, so file access never overlaps.
 */
package unnamed

import com.elrino.brightbooking.display.IViewDevice
import com.elrino.view.ViewApplication
import com.elrino.view.constants.FileNameConstants
import com.elrino.view.models.usage.UsageOnDemandMediaLibraryItem
import com.elrino.view.services.FileService
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.time.LocalDateTime

object UsageOnDemandMediaLibraryItemsManager {
    private val device: IViewDevice = ViewApplication.device
    private val stateFilePath: String
        get() = device.directories.content.trimEnd('/') + "/" + FileNameConstants.usageOnDemandMediaLibraryItems
    private val fileAccessMutex = Mutex()

    // Lazily loaded from the state file; guarded by fileAccessMutex
    private var usageOnDemandMediaCache: MutableList<UsageOnDemandMediaLibraryItem>? = null

    suspend fun getState(): List<UsageOnDemandMediaLibraryItem> {
        return fileAccessMutex.withLock {
            ensureLoaded()
            // Returns a copy, so callers never see later edits made under the lock.
            usageOnDemandMediaCache!!.toList()
        }
    }

    suspend fun remove(fileNameWithExtension: String) {
        fileAccessMutex.withLock {
            ensureLoaded()
            // Removes every entry with that name, and rewrites the file only if something went.
            val removed = usageOnDemandMediaCache!!.removeIf {
                it.mediaLibraryItem == fileNameWithExtension
            }
            if (removed) {
                ensurePersisted()
            }
        }
    }

    suspend fun addOrUpdate(record: UsageOnDemandMediaLibraryItem) {
        fileAccessMutex.withLock {
            ensureLoaded()
            // A missing lastUsed becomes the current time; a new object is stored, not the
            // caller's.
            val normalized = UsageOnDemandMediaLibraryItem(
                record.lastUsed ?: LocalDateTime.now(),
                record.mediaLibraryItem,
                record.locationDisk
            )
            val index = usageOnDemandMediaCache!!.indexOfFirst {
                it.mediaLibraryItem == normalized.mediaLibraryItem
            }
            // Replacing in place keeps one entry per mediaLibraryItem.
            if (index >= 0) {
                usageOnDemandMediaCache!![index] = normalized
            } else {
                usageOnDemandMediaCache!!.add(normalized)
            }

            ensurePersisted()
        }
    }

    /**
     * Must run under the mutex; afterwards the cache is non-null, which the !! calls rely on. A
     * missing file or null read yields an empty list.
     */
    private suspend fun ensureLoaded() {
        if (usageOnDemandMediaCache != null) {
            return
        }
        if (!FileService.pathExists(stateFilePath)) {
            usageOnDemandMediaCache = mutableListOf()
            return
        }
        val jsonString = FileService.readFile(stateFilePath)
        val loaded = if (jsonString != null) {
            // The TypeToken carries the element type that generic erasure would otherwise lose.
            val listType = object : TypeToken<ArrayList<UsageOnDemandMediaLibraryItem>>() {}.type
            mainJsonBuilder.fromJson<ArrayList<UsageOnDemandMediaLibraryItem>>(jsonString, listType)
        } else {
            null
        }
        usageOnDemandMediaCache = loaded ?: mutableListOf()
    }

    private suspend fun ensurePersisted() {
        // Rewrites the whole list each time.
        FileService.writeJSON(stateFilePath, usageOnDemandMediaCache!!)
    }
}
