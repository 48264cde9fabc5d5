/*
 * Edit handler that keeps inline-code styling in the editor as the text changes. init takes the
 * theme from the Markwon configuration, the persisted CodeSpan is built from that theme, and each
 * parsed CodeSpan is mapped back to its backtick-delimited range in the raw input.
 */
package com.briderio.trenotes.markdown

import android.text.Editable
import android.text.Spanned
import io.noties.markwon.Markwon
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.spans.CodeSpan
import io.noties.markwon.editor.EditHandler
import io.noties.markwon.editor.MarkwonEditorUtils
import io.noties.markwon.editor.PersistedSpans

class CodeEditHandler : EditHandler<CodeSpan> {
    private var theme: MarkwonTheme? = null

    /**
     * init must run before configurePersistedSpans, because the span factory dereferences theme
     * with !! and would throw while theme is still null.
     */
    public override fun init(markwon: Markwon) {
        theme = markwon.configuration().theme()
    }

    public override fun configurePersistedSpans(builder: PersistedSpans.Builder) {
        builder.persistSpan(
            CodeSpan::class.java
        ) { CodeSpan(theme!!) }
    }

    public override fun handleMarkdownSpan(
        persistedSpans: PersistedSpans,
        editable: Editable,
        input: String,
        span: CodeSpan,
        spanStart: Int,
        spanTextLength: Int
    ) {
        // Only single backticks are searched, starting at the parsed span's offset; a null match
        // leaves that text unstyled.
        val match = MarkwonEditorUtils.findDelimited(input, spanStart, "`")
        if (match != null) {
            editable.setSpan(
                persistedSpans[CodeSpan::class.java],
                match.start(),
                match.end(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    public override fun markdownSpanType(): Class<CodeSpan> {
        return CodeSpan::class.java
    }
}
