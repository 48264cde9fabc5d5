/*
 * A span that switches text to the default typeface in bold. It applies this to both the draw and
 * measure paints, so measured widths match what is drawn.
 */
package com.briderio.trenotes.markdown

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class Bold : MetricAffectingSpan() {
    override fun updateDrawState(tp: TextPaint) {
        update(tp)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        update(textPaint)
    }

    private fun update(paint: TextPaint) {
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
}
