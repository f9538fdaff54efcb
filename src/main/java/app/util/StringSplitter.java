/*
 * Splits text on a regular-expression separator through String.split, then optionally trims items
 * and drops empty ones. Options are set by chaining calls after create.
 */
package app.util;

import java.util.LinkedList;
import java.util.List;

public class StringSplitter {
    private boolean skipEmpty;
    private boolean trimItems;
    private String separator;

    private StringSplitter(String separator) {
        this.separator = separator;
    }

    public static StringSplitter create(String separator) {
        return new StringSplitter(separator);
    }

    public StringSplitter enableTrim() {
        trimItems = true;
        return this;
    }

    public StringSplitter enableSkipEmpty() {
        skipEmpty = true;
        return this;
    }

    public List split(String string) {
        List result = new LinkedList();
        // The separator is a regex, so "." splits on every character, and String.split drops
        // trailing empty strings: "a,,b," on "," gives "a", "", "b".
        String[] split = string.split(separator);
        for (String s : split) {
            // Trimming runs before the empty check, so with both options " a, ,b" on "," gives "a"
            // and "b".
            if (trimItems) s = s.trim();
            if (skipEmpty && StringUtils.isNullOrEmpty(s)) continue;
            result.add(s);
        }

        return result;
    }
}
