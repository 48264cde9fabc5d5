package com.briderio.trenotes.markdown

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Browser
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import androidx.core.content.FileProvider
import com.briderio.trenotes.R
import com.briderio.utility.AndroidFileUtility
import com.google.android.material.snackbar.Snackbar
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.LinkResolver
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonPlugin
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.core.spans.LinkSpan
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.ext.tasklist.TaskListPlugin
import io.noties.markwon.html.span.SubScriptSpan
import io.noties.markwon.html.span.SuperScriptSpan
import io.noties.markwon.image.ImageItem
import io.noties.markwon.image.ImagesPlugin
import io.noties.markwon.image.SchemeHandler
import io.noties.markwon.image.file.FileSchemeHandler
import io.noties.markwon.image.network.NetworkSchemeHandler
import io.noties.markwon.simple.ext.SimpleExtPlugin
import java.io.File
import java.util.Collections
import java.util.Locale
import org.commonmark.node.Link

// Black or white, whichever reads better on the given background colour
private fun getContrastColor(colour: Int): Int {
    // Weighted brightness on a 0–255 scale. Dividing by a Double keeps the fraction: for yellow
    // (255,255,0), (76245 + 149685) / 1000.0 = 225.93, which is at least 128, so black is chosen.
    val y = (299 * Color.red(colour) + 587 * Color.green(colour) + 114 * Color.blue(colour)) / 1000.toDouble()
    return if (y >= 128) Color.BLACK else Color.WHITE
}

fun createMarkwon(contextIn : Context, tnLinkAction : (Long)->Unit) : Markwon {
    val linkHandler = object : LinkResolver {
        override fun resolve(view: View, link: String) {
            Log.e("MarkdownNoteFragment", "Resolving link!")
            val uri = Uri.parse(link)
            val context = view.context
            val intent = Intent(Intent.ACTION_VIEW)
            // A URI without a scheme skips the when block and is sent to ACTION_VIEW as-is.
            var urilink = uri.scheme

            if (urilink != null) {
                when (urilink) {
                    "tnlink" -> {
                        var uriString = uri.toString()
                        uriString = uriString.substring("tnlink://".length)
                        uriString.toLongOrNull()?.let { tnLinkAction(it) }
                        return
                    }
                    "file" -> {
                        // The lowercased path is used only for the MIME lookup; the File below
                        // uses the original path, because file names can be case-sensitive.
                        val path = uri.path!!.lowercase(Locale.getDefault())
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION

                            try {
                                // getUriForFile throws IllegalArgumentException when the file lies
                                // outside the provider's configured roots, and the user then sees
                                // the invalid-file message.
                                val fileUri = FileProvider.getUriForFile(context, "com.briderio.trenotes.fileProvider", File(uri.path!!))
                                intent.setDataAndType(fileUri, AndroidFileUtility.getMimeType(path))
                            } catch (e: IllegalArgumentException) {
                                Snackbar.make(view, R.string.invalidfile, Snackbar.LENGTH_LONG).show()
                                return
                            }

                        } else {
                            intent.setDataAndType(uri, AndroidFileUtility.getMimeType(path))
                        }
                    }
                    else -> intent.data = uri
                }
            } else
                intent.data = uri

            // EXTRA_APPLICATION_ID lets a browser reuse the same window for links opened from this
            // app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
            try {
                // When no installed app can handle the intent, the user gets a snackbar instead of
                // a crash.
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.w("AnTreNotes", "Activity was not found for intent, $intent")
                Snackbar.make(view, R.string.cantopenfile, Snackbar.LENGTH_LONG).show()
            }

        }
    }

    val markwon = Markwon.builder(contextIn)
        .usePlugin(StrikethroughPlugin.create())
        .usePlugin(TablePlugin.create(contextIn))
        .usePlugin(object : AbstractMarkwonPlugin() {
            override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
                // Installs the resolver so every LinkSpan Markwon builds routes clicks through
                // linkHandler.
                builder.linkResolver(linkHandler)
            }
        })
        .usePlugin(ImagesPlugin.create())
        .usePlugin(object : AbstractMarkwonPlugin() {
            override fun configure(registry: MarkwonPlugin.Registry) {
                // require fetches the ImagesPlugin registered above so extra scheme handlers can
                // be added to it.
                registry.require(ImagesPlugin::class.java) {
                    it.addSchemeHandler(FileSchemeHandler.create())
                    it.addSchemeHandler(NetworkSchemeHandler.create())
                    it.addSchemeHandler(object : SchemeHandler() {
                        override fun handle(raw: String, uri: Uri): ImageItem {
                            // The return inside also leaves handle itself. A null stream from the
                            // content resolver turns into an IllegalStateException.
                            contextIn.contentResolver.openInputStream(uri).also { stream ->
                                if (stream != null) {
                                    return ImageItem.withDecodingNeeded(AndroidFileUtility.getMimeType(raw),stream)
                                }
                                else
                                    throw IllegalStateException("Unable to open URI in image plugin")
                            }

                        }

                        override fun supportedSchemes() = Collections.singleton("content")
                    })
                }
            }
        })
        .usePlugin(object : AbstractMarkwonPlugin() {
            override fun configureVisitor(builder: MarkwonVisitor.Builder) {
                // Replaces the default Link visitor. The length is read before the children are
                // visited, so the span covers exactly the link's text.
                builder.on(Link::class.java) { visitor, link ->

                    // A link whose destination is a hex colour colours its text instead
                    val length = visitor.length()
                    visitor.visitChildren(link)
                    // Accepts only #rrggbb or #rgb. For example, "#f80" is expanded to "#ff8800"
                    // before parsing, and "#ff8800cc" matches neither form, so it stays a link.
                    val pattern = "^#(([0-9a-fA-F]{2}){3}|([0-9a-fA-F]){3})$".toRegex()
                    if (link.destination != null && link.destination.matches(pattern)) {
                        // Color.parseColor does not accept the short #rgb form, so expand it
                        val colour = if (link.destination.length == 4)
                            "#" + link.destination.substring(1).map { "$it$it" }.joinToString("")
                        else link.destination
                        visitor.setSpans(
                            length,
                            ForegroundColorSpan(Color.parseColor(colour))
                        )
                    }
                    else {
                        // Any other destination, including null, becomes a clickable LinkSpan that
                        // uses the shared resolver.
                        visitor.setSpans(
                            length,
                            LinkSpan(
                                visitor.configuration().theme(),
                                link.destination,
                                linkHandler
                            )
                        )
                    }

                }
            }
        })
        .usePlugin(TaskListPlugin.create(contextIn))
        .usePlugin(SimpleExtPlugin.create { plugin ->
            plugin.addExtension(1, '^') { tag, content ->
                SuperScriptSpan()
            }
        })
        .usePlugin(SimpleExtPlugin.create { plugin ->
            plugin.addExtension(1, '~') { tag, content ->
                SubScriptSpan()
            }
        })
        .usePlugin(SimpleExtPlugin.create { plugin ->
            plugin.addExtension(2, '=') { tag, content ->
                val bgColour = Color.YELLOW
                // Text wrapped in == gets a yellow background with a black foreground, because
                // getContrastColor rates yellow at 225.93.
                arrayOf(BackgroundColorSpan(bgColour), ForegroundColorSpan(getContrastColor(bgColour)))
            }
        })
        .usePlugin(SimpleExtPlugin.create { plugin ->
            plugin.addExtension(2, '+') { tag, content ->
                UnderlineSpan()
            }
        })
        .build()
    return markwon
}
