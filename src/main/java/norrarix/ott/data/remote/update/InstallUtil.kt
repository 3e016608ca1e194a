package norrarix.ott.data.remote.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException

import app.core.pp

object InstallUtil {

    fun promptInstall(context: Context, apkFile: File) {
        val strategy = FileProvider.c(context, 0, "${context.packageName}.fileprovider")
        val canonicalPath = try {
            apkFile.canonicalPath
        } catch (e: IOException) {
            throw IllegalArgumentException("Failed to resolve canonical path for $apkFile")
        }
        // Pick the most specific configured root that contains the file
        var mostSpecific: Map.Entry<String, File>? = null
        for (root in (strategy.b as Map<String, File>).entries) {
            val rootPath = root.value.path
            if (pp.a(canonicalPath, rootPath) &&
                (mostSpecific == null || rootPath.length > mostSpecific.value.path.length)
            ) {
                mostSpecific = root
            }
        }
        val entry = mostSpecific
            ?: throw IllegalArgumentException("Failed to find configured root that contains $canonicalPath")
        val rootPath = entry.value.path
        val relativePath = if (rootPath.endsWith("/")) {
            canonicalPath.substring(rootPath.length)
        } else {
            canonicalPath.substring(rootPath.length + 1)
        }
        val encodedPath = Uri.encode(entry.key) + "/" + Uri.encode(relativePath, "/")
        val uri = Uri.Builder().scheme("content").authority(strategy.a).encodedPath(encodedPath).build()
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(intent)
    }

    @Suppress("DEPRECATION")
    fun canInstallPackages(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()

    fun requestInstallPermission(context: Context) {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
            data = Uri.parse("package:${context.packageName}")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
