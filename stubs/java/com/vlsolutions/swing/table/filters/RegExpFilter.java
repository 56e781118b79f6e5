/*
 * Stands in for com.vlsolutions.swing.table.filters.RegExpFilter of the VLSolutions table add-on
 * (vldocking 2.x), which no served vldocking version contains. Written from its callers only.
 */
package com.vlsolutions.swing.table.filters;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Column filter of a VLJTable: a cell passes when the regular expression typed in the filter header
 * is found in its text. An empty expression lets every cell pass; an expression that is not a valid
 * regular expression is taken literally.
 */
public class RegExpFilter {

    private final boolean ignoreCase;
    private Pattern pattern;

    public RegExpFilter(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public void setExpression(String expression) {
        if (expression == null || expression.isEmpty()) {
            pattern = null;
            return;
        }
        int flags = ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
        try {
            pattern = Pattern.compile(expression, flags);
        } catch (PatternSyntaxException e) {
            pattern = Pattern.compile(Pattern.quote(expression), flags);
        }
    }

    public boolean accept(Object value) {
        return pattern == null || pattern.matcher(value == null ? "" : value.toString()).find();
    }
}
