package com.selberio.statscope.core.model;

import java.util.List;

/** The tooltip being assembled. */
public record TooltipModel(
        String template,
        List<TooltipLine> lines,
        boolean playerDependent,
        boolean attributesTakenOver) {

    /** Some non-dropped line has the given visibility. */
    public boolean hasContent(Visibility v) {
        for (var l : lines) {
            // Dropped lines never count, and a model without lines gives false.
            if (l.drop() == null && l.visibility() == v) return true;
        }
        return false;
    }
}
