/*
 * Exports the app's private files as a zip and stores pictures and form data as files under the
 * app's internal files directory. backupDatabase first copies the database file into
 * filesDir/database, then zips the whole filesDir tree and writes the zip through the content
 * resolver to a URI. The copy has to come first so that the fresh snapshot ends up in the archive.
 * savePicture and saveAction return paths relative to filesDir, and readFile and deleteFile
 * resolve paths the same way.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.dordevia.socodevi.utils.StorageUtils
import io.reactivex.Completable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.sql.Timestamp
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class BackupManager(val context: Context) {
    private val actionsPath = "actions/"
    private val picturesPath = "pictures/"

    private val actionsDirectory get() = File(context.filesDir, actionsPath)
    private val picturesDirectory get() = File(context.filesDir, picturesPath)

    /**
     * Returns a cold Completable, so nothing is copied or zipped until it is subscribed. Either
     * step failing ends in onError with the same message, and success ends in onComplete.
     */
    fun backupDatabase(databasePath: String, databaseFileName: String, backupLocation: Uri?): Completable {
        return Completable.create { emitter ->
            var exportPath = backupLocation
            // With no location given, a zip file in the app-specific external files directory is
            // used.
            if (exportPath == null) {
                val backupDestination = context.getExternalFilesDir(null)
                exportPath = Uri.fromFile(File(backupDestination, "socodevi_backup.zip"))
            }

            // The copy runs before zipping so that the snapshot under filesDir/database is
            // included in the archive built next.
            if (!copyDatabaseFile(databasePath, databaseFileName)) {
                emitter.onError(Error("Not able to export DB"))
                return@create
            }

            // The whole filesDir is zipped, so the actions/ and pictures/ folders go into the
            // backup along with the database copy.
            if (!writeZipToUri(context, context.filesDir, exportPath)) {
                emitter.onError(Error("Not able to export DB"))
                return@create
            }
            emitter.onComplete()
        }
    }

    /**
     * Returns false when a storage check fails, when the backup directory cannot be created or
     * when the copy throws IOException. Otherwise it returns true. Each call overwrites
     * filesDir/database/fieldapp_database.db.
     */
    private fun copyDatabaseFile(databasePath: String, databaseFileName: String): Boolean {
        if (!StorageUtils.isStorageReadable()) {
            AppLogger.warn("External storage is not readable")
            return false
        }
        if (!StorageUtils.isStorageMounted()) {
            AppLogger.warn("External storage is not writable")
            return false
        }

        // The two parts are joined by plain concatenation, so databasePath must end with a
        // separator.
        val currentDB = File(databasePath + databaseFileName)
        val backupDB = File(context.filesDir, "database")

        if (!backupDB.exists()) {
            if (!backupDB.mkdirs()) {
                AppLogger.warn("Not able to create backup directory on internal storage")
                return false
            }
        }

        val backupFile = File(backupDB, "fieldapp_database.db")

        var source: FileChannel? = null
        var destination: FileChannel? = null
        try {
            source = FileInputStream(currentDB).channel
            destination = FileOutputStream(backupFile).channel

            // Copies from position 0 for the full source size into a file that FileOutputStream
            // has just truncated, so no bytes from an older copy remain.
            destination.transferFrom(source, 0, source.size())
        } catch (exception: IOException) {
            AppLogger.error(exception, "Not able to copy db file")

            return false
        } finally {
            // The finally block closes both channels on the success path and on the early false
            // return.
            source?.close()
            destination?.close()
        }
        return true
    }

    @Throws(IOException::class)
    private fun addToZip(file: File, entryName: String, stream: ZipOutputStream) {
        if (file.isDirectory) {
            if (entryName.endsWith("/")) {
                stream.putNextEntry(ZipEntry(entryName))
            } else {
                stream.putNextEntry(ZipEntry("$entryName/"))
            }
            stream.closeEntry()

            for (child in file.listFiles()!!) {
                // A child's entry name is its parent's entry name, then "/", then its own file
                // name, so entries mirror the folder layout.
                addToZip(child, entryName + "/" + child.name, stream)
            }
        } else {
            val fileInput = FileInputStream(file)
            stream.putNextEntry(ZipEntry(entryName))
            val buffer = ByteArray(1024)
            var len: Int
            // Copies the file in 1024-byte chunks until read returns -1 at end of stream.
            do {
                len = fileInput.read(buffer)
                if (len > -1) {
                    stream.write(buffer, 0, len)
                }
            } while (len >= 0)
            fileInput.close()
        }
    }

    /**
     * Returns false when folder is a plain file or when zipping throws IOException.
     */
    private fun writeZipToUri(context: Context, folder: File, uri: Uri?): Boolean {
        if (folder.isFile) {
            AppLogger.warn("source and destination must be folders")
            return false
        }

        context.contentResolver.openFileDescriptor(uri!!, "w")?.use {
            val fos = FileOutputStream(it.fileDescriptor)
            val zipOutputStream = ZipOutputStream(fos)
            try {
                // Archive entries are rooted at folder.name, which is the last path segment of the
                // folder being zipped.
                addToZip(folder, folder.name, zipOutputStream)
            } catch (e: IOException) {
                AppLogger.error(e, "Not able to create zip file")

                return false
            } finally {
                // Closing the zip stream writes the archive's central directory. It happens before
                // fos closes, and use closes the descriptor afterwards.
                zipOutputStream.close()
                fos.close()

            }
        }

        return true
    }

    /**
     * filePath is relative to filesDir, such as a path returned by saveAction. Returns false if
     * the file is missing or if delete fails.
     */
    fun deleteFile(filePath: String): Boolean {
        val file = File(context.filesDir, filePath)

        if (!file.exists()) {
            AppLogger.warn("File not found at $filePath. Not able to delete it.")

            return false
        }

        return file.delete()
    }

    /**
     * Returns null on any IOException, which includes a missing file, because
     * FileNotFoundException is an IOException.
     */
    fun readFile(filePath: String): String? {
        val file = File(context.filesDir, filePath)
        var content: String?

        try {
            content = file.readText()
        } catch (exception: IOException) {
            AppLogger.error(exception, "An exception occurred while reading file at $filePath")
            content = null
        }

        return content
    }

    /**
     * Throws MessageException if the directory cannot be created, and write errors propagate. On
     * success it returns a path such as "pictures/fieldapp_picture_<millis>.b64webp".
     */
    fun savePicture(bitmap: Bitmap): String {
        // Timestamp.time gives back the same millisecond value it was built from.
        val now = Timestamp(System.currentTimeMillis()).time
        val pictureFilename = "fieldapp_picture_$now.b64webp"

        if (!picturesDirectory.exists()) {
            if (!picturesDirectory.mkdirs()) throw MessageException("Not able to create picture directory")
        }

        val photoBase64 = PhotoFiles.encodeToBase64(bitmap)
        val photoFile = File(picturesDirectory, pictureFilename)
        photoFile.writeText(photoBase64)

        return picturesPath + pictureFilename
    }

    /**
     * Reports failure by returning null instead of throwing. On success it returns
     * "actions/fieldapp_action_<millis>.json".
     */
    fun saveAction(formData: String): String? {
        val now = Timestamp(System.currentTimeMillis()).time
        val actionFileName = "fieldapp_action_$now.json"

        if (!actionsDirectory.exists()) {
            if (!actionsDirectory.mkdirs()) {
                AppLogger.warn("Not able to create action directory")

                return null
            }
        }

        try {
            val actionFile = File(actionsDirectory, actionFileName)
            actionFile.writeText(formData)
        } catch (exception: IOException) {
            AppLogger.error(exception, "An exception occurred while writing action $actionFileName")

            return null
        }

        return actionsPath + actionFileName
    }
}
