/*
 * Registers the admin GET routes and renders a server directory as an HTML listing page. serveDir
 * resolves an optional "path" parameter under a base directory and refuses any directory whose
 * normalized absolute path leaves rootDirectory. It reads stats for each entry through FileService
 * and builds a j2html table: a parent link, then folders, then files, each group sorted by path.
 * Folder links lead back to the same listing URL, file links point under /content/ or /files/, and
 * every row gets a Delete control that names a CONTENT or FILES target relative to the base.
 */
package com.elrino.view.api.player

import com.elrino.view.ViewApplication
import com.elrino.view.helpers.ApiHelper
import com.elrino.view.helpers.StringHelper
import com.elrino.view.services.FileService

import io.javalin.apibuilder.ApiBuilder
import io.javalin.http.Context

import j2html.TagCreator.*

import java.io.File
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat

class FileServer() {

  /**
   * ApiBuilder's static methods only work while a Javalin routes block is being built, so this
   * class must be constructed inside one. Each bare route has a {path} twin, which is why serveDir
   * allows the parameter to be missing.
   */
  init {
    ApiBuilder.get("admin/files", AdminFilesApi::getAdminFiles)
    ApiBuilder.get("admin/files/{path}", AdminFilesApi::getAdminFiles)
    ApiBuilder.get("admin/content", AdminContentApi::getAdminContent)
    ApiBuilder.get("admin/content/{path}", AdminContentApi::getAdminContent)
    ApiBuilder.get("admin/logs", AdminLogsApi::getLogs)
    ApiBuilder.get("admin/tasks", AdminTaskPageApi::getTaskPage)
  }

  companion object {
    @JvmStatic
    val rootDirectory = File(ViewApplication.device.directories.root)

    @JvmStatic
    fun serveDir(ctx: Context, baseServingDirPath: String, baseUrl: String) {
      var path = ""
      val baseDir = File(baseServingDirPath)
      // On the bare routes pathParam throws because there is no {path} segment, so path stays ""
      // and the base directory itself is listed.
      try {
        path = "" + ctx.pathParam("path")
      } catch (e: Throwable) {
      }

      // For example, base "/data/content" with path "img" gives "/data/content/img", and an empty
      // path gives "/data/content/".
      val dir = File(baseServingDirPath + "/" + path)
      val filePath = dir.toPath()
      // Only list directories that resolve inside the root directory
      if (filePath.toAbsolutePath().normalize().startsWith(rootDirectory.toPath().toAbsolutePath().normalize())) {
        // listFiles returns null for a non-directory or a read failure; orEmpty then yields an
        // empty table.
        val filesAlphabetical = File(dir.toPath().toString())
            .listFiles()
            .orEmpty()
            .map { it.path }
        val fileStats = FileService.readFilesWithStat(filesAlphabetical)

        val html = html()
        val head = head()
            .with(
                link()
                    .withRel("stylesheet")
                    .withHref("/admin/assets/file-browser.css"),
                script()
                    .withSrc("/admin/assets/jquery-3.3.1.min.js"),
                script()
                    .withSrc("/admin/assets/admin-panel.js")
            )
        val body = body()
        // Example: a relative path "img\a" becomes "~\img\a" and then shows as "~ / img / a"; an
        // empty relative path shows as "~ / ".
        val rawPath = dir.relativeTo(baseDir)
        val pathToDisplay = "~\\" + rawPath
        val displayPath = pathToDisplay.replace("\\", " / ")
        // Four widths for the four header cells below.
        val tableheader = colgroup(
                col().withStyle("width:70%"),
                col().withStyle("width:5%"),
                col().withStyle("width:15%"),
                col().withStyle("width:10%")
            )
        val table = tbody(
            tr(
                th("Name"),
                th("Size"),
                th("Modified"),
                th("Actions")
            )
        )
        // The whole "$path/.." is encoded as one segment, so "img" links to "/<baseUrl>/img%2F..",
        // which comes back as the single {path} value.
        if (path.isNotEmpty()) {
          table
              .with(
                  tr(
                      td(
                          img().withSrc("/icons/folder.png"),
                          a()
                              .withHref("/$baseUrl/" + URLEncoder.encode("$path/..", StandardCharsets.UTF_8.toString()))
                              .withText("..")
                      )
                  )
              )
        }

        // Created per call and formatted in the JVM's default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Folders come first; relativeTo(dir) leaves only the entry name.
        for (subDir in fileStats.filter { it.file.isDirectory }.sortedBy { it.file }) {
          val dirPath = subDir.file.relativeTo(dir)
          // Picks CONTENT only when the base string equals the content directory exactly.
          val filesOrContentParam = if(baseServingDirPath == ViewApplication.device.directories.content) "CONTENT" else "FILES"
          val delete = span()
          table
              .with(
                  tr(
                      td(
                          img().withSrc("/icons/folder.png"),
                          a()
                              .withHref("/$baseUrl/" + URLEncoder.encode("$path/$dirPath", StandardCharsets.UTF_8.toString()))
                              .withText("$dirPath")
                      ),
                      td(),
                      td(
                          span()
                              .withText(format.format(subDir.stats.lastModifiedTime.toMillis()))
                      ),
                      td(
                          delete.attr("onClick=deleteFile(\"$filesOrContentParam/${subDir.file.relativeTo(baseDir).toString().replace("\\", "/")}\")")
                              .withText("Delete").withClass("delete-button")
                      )
                  )
              )
        }
        for (file in fileStats.filter { it.file.isFile }.sortedBy { it.file }) {
          val filePath = file.file.relativeTo(dir)
          val filesOrContentUrlPart = if(baseServingDirPath == ViewApplication.device.directories.content) "/content/" else "/files/"
          val filesOrContentParam = if(baseServingDirPath == ViewApplication.device.directories.content) "CONTENT" else "FILES"
          val delete = span()
          table
              .with(
                  tr(
                      td(
                          img().withSrc("/icons/page.png"),
                          a()
                              .withHref("$filesOrContentUrlPart${file.file.relativeTo(baseDir)}")
                              .withText("$filePath")
                      ),
                      td(
                          span()
                              .withText(StringHelper.fileSizeToString(file.file.length()))
                      ),
                      td(
                          span()
                              .withText(format.format(file.stats.lastModifiedTime.toMillis()))
                      ),
                      td(
                          delete.attr("onClick=deleteFile(\"$filesOrContentParam/${file.file.relativeTo(baseDir).toString().replace("\\", "/")}\")")
                              .withText("Delete").withClass("delete-button")
                      )
                  )
              )
        }
        val t = table(tableheader, table)
        body
            .with(
                h1(displayPath),
                t
            )
        html.with(head, body)
        ApiHelper.newFixedLengthResponse(ctx, html.render())
      } else {
        // Any directory outside the root gets a plain "error" body instead of a listing.
        ApiHelper.newFixedLengthResponse(ctx, "error")
      }
    }
  }
}
