package com.elrino.view.helpers

import com.elrino.brightbooking.display.special.EnhancedTLSSocketFactory
import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.models.usage.UsageDataSourceExecutionResource
import com.elrino.view.services.FileService
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

object FileHelper {
    @Throws(IOException::class)
    fun downloadDataSourceExecutionResource(
        resource: UsageDataSourceExecutionResource,
        writeStream: OutputStream,
        skipCertificateValidation: Boolean,
        followRedirectsCounter: Int = 1
    ) {
        try {
            val connection = URL(resource.locationRemote).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            resource.locationRemoteHeaders?.forEach { (key: String, value: String) ->
                connection.setRequestProperty(key, value)
            }
            if (connection is HttpsURLConnection) {
                if (skipCertificateValidation) {
                    connection.sslSocketFactory = EnhancedTLSSocketFactory(true)

                    // Create all-trusting host name verifier
                    val allHostsValid = HostnameVerifier { hostname, session -> true }

                    // Install the all-trusting host verifier
                    connection.hostnameVerifier = allHostsValid
                }
            }
            connection.connect()
            var responseBytes: ByteArray
            if (connection.responseCode in 200..299) {
                try {
                    responseBytes = connection.inputStream.readBytes()
                } catch (ex: Throwable) {
                    Logger.error(
                        LogConstants.BackendGeneral,
                        "Could not download dataSourceExecutionResource at url: ${resource.locationRemote}",
                        ex
                    )
                    throw ex
                }
                writeStream.write(responseBytes)
                writeStream.flush()
                writeStream.close()
            } else if (connection.responseCode in 301..399) {
                val redirectLocation = connection.getHeaderField("Location")
                if (redirectLocation != null && followRedirectsCounter < 10) {
                    resource.locationRemote = redirectLocation
                    downloadDataSourceExecutionResource(resource, writeStream, skipCertificateValidation, followRedirectsCounter + 1)
                } else {
                    writeStream.close()
                }
            } else {
                Logger.error(
                    LogConstants.BackendGeneral,
                    "DatasourceExecutionResource could not be downloaded from: ${resource.locationRemote} with responsecode: ${connection.responseCode}",
                    null
                )
                writeStream.close()
                throw IOException("HTTP ${connection.responseCode} for ${resource.locationRemote}")
            }
        } catch (ex: Exception) {
            writeStream.close()
            throw ex
        }
    }


    fun directorySize(path: String, logSize: Boolean = true): Long {
        var size: Long = 0
        val file = File(path)
        if (file.isDirectory) {
            for (f in FileService.readDir(path)) {
                size += directorySize("$path/$f", false)
            }
        } else {
            size += file.length()
        }

        if (logSize) {
            val keepChars = 80
            val splits = path.split("\\", "/")
            var currentPath = ""
            var index = splits.size - 1
            while (currentPath.length < keepChars && index >= 0) {
                if (currentPath.isNotEmpty()) {
                    currentPath = "${splits[index]}/$currentPath"
                } else {
                    currentPath = splits[index]
                }
                index--
            }
            if (index >= 0) {
                currentPath = "../$currentPath"
            }
            Logger.verbose(
                LogConstants.BackendGeneral, "Directory size of $currentPath is ${
                    StringHelper.fileSizeToString(
                        size
                    )
                }"
            )
        }
        return size
    }
}
