/*
 * Converts the Textile markup passed in the "Note" argument to HTML with the Mylyn WikiText parser
 * and shows it in a zoomable WebView. In system night mode it uses a dark stylesheet and, where
 * supported, forces the WebView into dark rendering. onViewCreated sets the dark flag before
 * calling refreshPreview, which reads it to pick the stylesheet.
 */
package com.briderio.trenotes

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.briderio.utility.BaseDialogFragment
import com.google.android.material.appbar.MaterialToolbar
import java.io.InputStreamReader
import java.io.StringWriter
import org.eclipse.mylyn.wikitext.core.parser.MarkupParser
import org.eclipse.mylyn.wikitext.core.parser.builder.HtmlDocumentBuilder
import org.eclipse.mylyn.wikitext.textile.core.TextileLanguage

class TextilePreviewFragment:BaseDialogFragment() {
    private val model: ListViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ListViewModel::class.java)
    }
    override fun getResultKey(): String {
        return "ResultKey"
    }
    override fun getLayoutID(): Int {
        return R.layout.textilepreview
    }

    /**
     * Must be set before refreshPreview runs, since it selects between the light and dark raw
     * stylesheets.
     */
    private var darkMode=false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(R.string.preview)
            setNavigationOnClickListener { dismiss() }
        }
        val settings = requireView().findViewById<WebView>(R.id.editView).settings
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        // uiMode packs several fields together, so it is masked to test only the night bit.
        if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
            darkMode=true
            // Without FORCE_DARK support, only the dark stylesheet applies, so content the CSS
            // doesn't cover keeps the WebView's default colors.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
            }
        }
        refreshPreview()
    }

    private fun refreshPreview()
    {
        val sw = StringWriter()
        // The builder writes the generated HTML document, including the stylesheet from the raw
        // resource, into the StringWriter read below.
        val builder = HtmlDocumentBuilder(sw)
        builder.addCssStylesheet(HtmlDocumentBuilder.Stylesheet(InputStreamReader(resources.openRawResource(
            if (darkMode) R.raw.textiledark else R.raw.textile))))
        val markupParser=MarkupParser(TextileLanguage(),builder)
        markupParser.parse(requireArguments().getString("Note"))
        var data=sw.toString()
        // Right-to-left layouts need the direction set on the generated body
        if (resources.configuration.layoutDirection==View.LAYOUT_DIRECTION_RTL) {
            data = data.replace("<body>", "<body dir=rtl>")
        }
        // Loads the HTML as a string with no base URL and a UTF-8 encoding.
        requireView().findViewById<WebView>(R.id.editView).loadDataWithBaseURL(null,data,"text/html","UTF-8",null)
    }
}
