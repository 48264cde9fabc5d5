// Stand-in for com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker (the
// MaterialNumberPicker library, which no reachable registry serves), written from its callers:
// layout addtable, databinding/AddtableBinding.java and AddTableDialog.kt, which inflate it and
// read its value. It is the platform NumberPicker; the range and start value come from the
// layout's mnpMinValue, mnpMaxValue and mnpValue attributes when they are given.
package com.github.stephenvinouze.materialnumberpickercore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {
    public MaterialNumberPicker(Context context) {
        this(context, null);
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) return;
        int value = getValue();
        // Read by name, so the attributes need no styleable of their own.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            switch (attrs.getAttributeName(i)) {
                case "mnpMinValue": setMinValue(attrs.getAttributeIntValue(i, getMinValue())); break;
                case "mnpMaxValue": setMaxValue(attrs.getAttributeIntValue(i, getMaxValue())); break;
                case "mnpValue": value = attrs.getAttributeIntValue(i, value); break;
                default: break;
            }
        }
        // Set last, so the range is known whatever order the attributes come in.
        setValue(value);
    }
}
