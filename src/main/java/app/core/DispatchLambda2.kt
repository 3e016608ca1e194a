/*
 * Builds a value on demand, choosing by kind what to make from elem. Each branch casts elem to the
 * type it expects, so a mismatched pair fails with a cast error. The classpath branch reads each
 * jar's zip central directory itself and keeps only entries that pass a shared filter. It returns
 * file-system roots followed by archive roots.
 */
package app.core

import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import java.io.IOException
import java.net.URI
import java.security.cert.X509Certificate
import java.util.Collections
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/** Lazy initializers; [kind] selects what is built from [elem]. */
class DispatchLambda2(@JvmField val elem: Any?, @JvmField val kind: Int) : Lambda<Any?>(0), Function0<Any?> {
  override fun invoke(): Any? = when (kind) {
    0 -> LazyOwnerValue(elem as LazyOwner)
    1 -> { val s = elem as DatabaseHelperConfig
      // The no-backup directory is used only when a name is given and the flag is set; otherwise
      // the name, possibly null, is passed through unchanged.
      val f: SQLiteOpenHelper = if (s.name != null && s.useNoBackupDirectory) {
        val path = File(s.context.noBackupFilesDir, s.name).absolutePath
        FrameworkDbHelper(s.context, path, ValueHolder(20), s.callback, s.allowDataLossOnRecovery)
      } else {
        FrameworkDbHelper(s.context, s.name, ValueHolder(20), s.callback, s.allowDataLossOnRecovery)
      }
      // Write-ahead logging is applied after construction, so both branches get the same setting.
      f.setWriteAheadLoggingEnabled(s.writeAheadLoggingEnabled)
      f
    }
    2 -> elem as List<*>
    // A peer verification failure from the supplied function yields an empty list; any other
    // exception propagates.
    3 -> try { (elem as Function0<*>).invoke() as List<*> } catch (e: SSLPeerUnverifiedException) { emptyList<Nothing>() }
    // Throws if there is no handshake; each peer certificate is cast to X509Certificate.
    4 -> ((elem as SecureConnection).handshake!!.peerCertificates() as Iterable<*>).map { it as X509Certificate }
    5 -> { val l = elem as ClasspathResources
      // Only directory resources with a file protocol become roots, each paired with the
      // configured file system.
      val fileRoots = Collections.list(l.classLoader.getResources("")).mapNotNull { u ->
        if (u.protocol == "file") l.fileSystem to PathFactory.fromFile(File(u.toURI())) else null
      }
      val jarRoots = Collections.list(l.classLoader.getResources("META-INF/MANIFEST.MF")).mapNotNull { u ->
        val s = u.toString()
        if (!s.startsWith("jar:file:")) return@mapNotNull null
        // A URL without the entry separator is skipped; for
        // jar:file:/a/b.jar!/META-INF/MANIFEST.MF the archive URI is file:/a/b.jar.
        val e = s.indexOf("!"); if (e == -1) return@mapNotNull null
        // Drop the "jar:" prefix and the entry part to get the archive's file URI.
        val p = PathFactory.fromFile(File(URI.create(s.substring(4, e))))
        val predicate = StaticLambdas.zipEntryFilter
        val l2 = l.fileSystem.openReadOnly(p)
        val archive = try {
          // Scanning starts 22 bytes before the end, so a 100-byte file starts at 78, and anything
          // under 22 bytes is rejected.
          var scanOffset = l2.size() - 22
          if (scanOffset < 0L) {
            throw IOException("not a zip: size=" + l2.size())
          }
          // The search reaches back at most 65536 bytes, clamped at zero, so from 78 it stops at
          // 0.
          val stopOffset = maxOf(scanOffset - 65536L, 0L)
          var end: CentralDirectoryEnd
          var commentLength: Int
          // Scan backwards for the end of central directory record.
          while (true) {
            val eocd = SourceBuffers.buffer(l2.sourceAt(scanOffset))
            try {
              if (eocd.readIntLe() == 101010256) {
                val disk = eocd.readShortLe().toInt() and 0xffff
                val dir = eocd.readShortLe().toInt() and 0xffff
                val ent = (eocd.readShortLe().toInt() and 0xffff).toLong()
                // Differing entry counts or nonzero disk numbers mean a multi-part archive, which
                // is refused.
                if (ent != (eocd.readShortLe().toInt() and 0xffff).toLong() || disk != 0 || dir != 0) {
                  throw IOException("unsupported zip: spanned")
                }
                eocd.skip(4L)
                val off = eocd.readIntLe().toLong() and 0xffffffffL
                commentLength = eocd.readShortLe().toInt() and 0xffff
                end = CentralDirectoryEnd(ent, off, commentLength)
                // Reads the trailing comment; its length is also kept for a zip64 replacement
                // record.
                eocd.readText(commentLength)
                break
              }
            } finally {
              eocd.close()
            }
            scanOffset -= 1L
            if (scanOffset < stopOffset) {
              throw IOException("not a zip: end of central directory signature not found")
            }
          }
          // A zip64 locator, if present, sits just before the end record.
          val locatorOffset = scanOffset - 20
          if (locatorOffset > 0L) {
            SourceBuffers.buffer(l2.sourceAt(locatorOffset)).use { locator ->
              if (locator.readIntLe() == 117853008) {
                val locatorDisk = locator.readIntLe()
                val zip64Offset = locator.readLongLe()
                if (locator.readIntLe() != 1 || locatorDisk != 0) {
                  throw IOException("unsupported zip: spanned")
                }
                SourceBuffers.buffer(l2.sourceAt(zip64Offset)).use { zip64 ->
                  val signature = zip64.readIntLe()
                  if (signature != 101075792) {
                    throw IOException("bad zip: expected " + ZipFormat.hex(101075792) + " but was " + ZipFormat.hex(signature))
                  }
                  zip64.skip(12L)
                  val disk = zip64.readIntLe()
                  val dir = zip64.readIntLe()
                  val ent = zip64.readLongLe()
                  if (ent != zip64.readLongLe() || disk != 0 || dir != 0) {
                    throw IOException("unsupported zip: spanned")
                  }
                  zip64.skip(8L)
                  val off = zip64.readLongLe()
                  // Zip64 values replace the count and offset but keep the comment length.
                  end = CentralDirectoryEnd(ent, off, commentLength)
                }
              }
            }
          }
          val entries = ArrayList<ZipEntryRecord>()
          SourceBuffers.buffer(l2.sourceAt(end.centralDirectoryOffset)).use { v ->
            for (index in 0L until end.entryCount) {
              val entry = ZipFormat.readEntry(v)
              // An entry whose local header lies at or after the directory start is treated as
              // corrupt.
              if (entry.localHeaderOffset >= end.centralDirectoryOffset) {
                throw IOException("bad zip: local file header offset >= central directory offset")
              }
              // Entries rejected by the shared filter are read but not indexed.
              if (predicate.invoke(entry) as Boolean) {
                entries.add(entry)
              }
            }
          }
          ZipArchiveFileSystem(p, l.fileSystem, ZipFormat.buildIndex(entries))
        } catch (t: Throwable) {
          try {
            l2.close()
          } catch (closeError: Throwable) {
            t.addSuppressed(closeError)
          }
          throw t
        }
        try {
          l2.close()
        } catch (ignored: Throwable) {
        }
        archive to ClasspathResources.root
      }
      // File roots come before archive roots in the result.
      fileRoots + jarRoots }
    // The query text is built first, then compiled on the statement's database.
    6 -> { val n = elem as SharedStatement; val sql = n.createQuery(); (n.database as StatementDatabase).compileStatement(sql) }
    else -> arrayOfNulls<FlowSlot>((elem as Array<ValueFlow>).size)
  }
}
