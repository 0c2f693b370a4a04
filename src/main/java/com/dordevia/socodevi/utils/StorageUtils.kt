package com.dordevia.socodevi.utils

import android.os.Environment

/**
 * Utils for getting information about external storage.
 */
class StorageUtils {

    companion object StorageHelper {

        /**
         * Checks if the external storage is mounted, either
         * read-only or with write permissions.
         *
         * @return True if it is readable, false otherwise.
         */
        fun isStorageReadable(): Boolean {
            // Read-only media also counts as readable. Every other state, such as removed or
            // unmounted, returns false.
            return setOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY)
                .contains(Environment.getExternalStorageState())
        }

        /**
         * Checks if the storage is mounted with write permissions.
         *
         * @return true if it is writeable, false otherwise.
         */
        fun isStorageMounted(): Boolean =
            Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    }
}
