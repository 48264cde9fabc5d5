/*
 * Wraps zip4j to read and write single entries of a zip archive, using AES-256 when a password is
 * given. Every method builds its own ZipFile for the archive, so no state carries over between
 * calls. A wrong password shows up as a ZipException, which isBadPassword detects.
 */
package com.briderio.utility

import java.io.File

import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.AesKeyStrength
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod
import net.lingala.zip4j.model.enums.EncryptionMethod

object ZipFileOps {
    fun extractFile(
        archiveFile: File?,
        entryName: String?,
        password: String?,
        outFilePath: File
    ) {
        val zipFile = ZipFile(archiveFile)
        // A password is applied only when the archive reports encryption; a null password passes a
        // null char array.
        if (zipFile.isEncrypted) {
            zipFile.setPassword(password?.toCharArray())
        }
        // The entry is written into the directory of outFilePath under that path's file name.
        zipFile.extractFile(entryName, outFilePath.parent, outFilePath.name)
    }

    fun isEncrypted(archiveFile: File?): Boolean {
        val zipFile = ZipFile(archiveFile)

        return zipFile.isEncrypted
    }

    fun createFile(
        archiveFile: File?,
        entryName: String?,
        password: String?,
        sourceFile: File?
    ) {
        val parameters = ZipParameters()
        parameters.compressionMethod = CompressionMethod.DEFLATE
        parameters.compressionLevel = CompressionLevel.NORMAL
        parameters.fileNameInZip = entryName
        // Any non-null password, even an empty one, turns on AES-256 encryption for the entry.
        password?.let {
            parameters.isEncryptFiles = true
            parameters.encryptionMethod = EncryptionMethod.AES
            parameters.aesKeyStrength = AesKeyStrength.KEY_STRENGTH_256
        }

        // The same password is given to the ZipFile so it can encrypt the added entry.
        val zipFile: ZipFile =
            if (password != null) ZipFile(archiveFile, password.toCharArray()) else ZipFile(archiveFile)

        zipFile.addFile(sourceFile, parameters)
    }

    /**
     * Takes the same steps as createFile: the source file is added under entryName with the same
     * compression and encryption settings.
     */
    fun updateFile(
        archiveFile: File?,
        entryName: String?,
        password: String?,
        sourceFile: File?
    ) {
        val parameters = ZipParameters()
        parameters.compressionMethod = CompressionMethod.DEFLATE
        parameters.compressionLevel = CompressionLevel.NORMAL
        parameters.fileNameInZip = entryName
        password?.let {
            parameters.isEncryptFiles = true
            parameters.encryptionMethod = EncryptionMethod.AES
            parameters.aesKeyStrength = AesKeyStrength.KEY_STRENGTH_256
        }

        val zipFile: ZipFile =
            if (password != null) ZipFile(archiveFile, password.toCharArray()) else ZipFile(archiveFile)

        zipFile.addFile(sourceFile, parameters)
    }

    /**
     * Checks whether zip4j classified the failure as WRONG_PASSWORD.
     */
    fun isBadPassword(e: ZipException) = e.type == ZipException.Type.WRONG_PASSWORD
}
