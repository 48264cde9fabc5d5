/*
 * Edit handler for Markwon's editor that re-applies bold styling while the user types. For each
 * strong-emphasis span found in the parsed markdown, it finds the delimited text in the raw input
 * and marks it with a reused Bold span.
 */
package com.briderio.trenotes.markdown

import android.text.Editable
import android.text.Spanned
import io.noties.markwon.core.spans.StrongEmphasisSpan
import io.noties.markwon.editor.AbstractEditHandler
import io.noties.markwon.editor.MarkwonEditorUtils
import io.noties.markwon.editor.PersistedSpans

class BoldEditHandler : AbstractEditHandler<StrongEmphasisSpan>() {

    /**
     * Persisted spans are kept between edits and handed back through PersistedSpans, so no new
     * Bold object is needed each time.
     */
    override fun configurePersistedSpans(builder: PersistedSpans.Builder) {
        builder.persistSpan(
            Bold::class.java
        ) { Bold() }
    }

    override fun handleMarkdownSpan(
        persistedSpans: PersistedSpans,
        editable: Editable,
        input: String,
        span: StrongEmphasisSpan,
        spanStart: Int,
        spanTextLength: Int
    ) {
        val start = spanStart
        // Looks from spanStart for text wrapped in either ** or __. The span covers the delimiters
        // too, and nothing is applied when no closed pair is found.
        val match = MarkwonEditorUtils.findDelimited(input, start, "**", "__")
        if (match != null) {
            editable.setSpan(
                persistedSpans[Bold::class.java],
                match.start(),
                match.end(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    public override fun markdownSpanType(): Class<StrongEmphasisSpan> {
        return StrongEmphasisSpan::class.java
    }
}
