/*
 * Splits a string into tokens separated by any character of a delimiter set, and exposes them as
 * an Enumeration. hasMoreTokens skips delimiters from position and caches the result in
 * nextTokenStart. nextToken uses that cached start instead of scanning again, then clears it.
 * maxDelimiterChar lets both scans accept a character above every delimiter without calling
 * indexOf.
 */
package unnamed;

import java.util.Enumeration;

public final class Tokenizer implements Enumeration {
    private int position;
    private int nextTokenStart;
    private int length;
    private String text;
    private String delimiters;
    private boolean returnDelims;
    private boolean hasPeeked;
    // Characters above this value can never be delimiters
    private char maxDelimiterChar;

    /**
     * Stores the largest delimiter character. For example, ", ;" gives ';'.
     */
    private void computeMaxDelimiter() {
        if (this.delimiters == null) {
            this.maxDelimiterChar = '\0';
            return;
        }
        char c = '\0';
        for (int i = 0; i < this.delimiters.length(); ++i) {
            final char ch = this.delimiters.charAt(i);
            if (c < ch) {
                c = ch;
            }
        }
        this.maxDelimiterChar = c;
    }

    private Tokenizer(final String text, final String delimiters, final boolean returnDelims) {
        this.position = 0;
        this.nextTokenStart = -1;
        this.hasPeeked = false;
        this.text = text;
        this.length = text.length();
        this.delimiters = delimiters;
        this.returnDelims = false;
        this.computeMaxDelimiter();
    }

    public Tokenizer(final String text, final String delimiters) {
        this(text, delimiters, false);
    }

    /**
     * Returns the index of the first non-delimiter at or after i, or length if only delimiters
     * remain.
     */
    private int skipDelimiters(int i) {
        if (this.delimiters == null) {
            throw new NullPointerException();
        }
        while (!this.returnDelims && i < this.length) {
            final char ch;
            if ((ch = this.text.charAt(i)) > this.maxDelimiterChar || this.delimiters.indexOf(ch) < 0) {
                break;
            }
            ++i;
        }
        return i;
    }

    public final boolean hasMoreTokens() {
        // The cached start is used by the next nextToken call, which avoids a second scan.
        this.nextTokenStart = this.skipDelimiters(this.position);
        if (this.nextTokenStart < this.length) {
            return true;
        }
        return false;
    }

    public final String nextToken() {
        // Example: with "a,,b" and ",", the first call returns "a" and leaves position 1, and the
        // second call skips to 3 and returns "b".
        this.position = ((this.nextTokenStart < 0) ? this.skipDelimiters(this.position) : this.nextTokenStart);
        this.hasPeeked = false;
        this.nextTokenStart = -1;
        // Returns null instead of throwing when no token remains.
        if (this.position >= this.length) {
            return null;
        }
        final int start = this.position;
        int i = start;
        while (i < this.length) {
            final char ch;
            if ((ch = this.text.charAt(i)) > this.maxDelimiterChar || this.delimiters.indexOf(ch) < 0) {
                ++i;
            } else {
                char delimiter;
                if (this.returnDelims && start == i && (delimiter = this.text.charAt(i)) <= this.maxDelimiterChar && this.delimiters.indexOf(delimiter) >= 0) {
                    ++i;
                }
                this.position = i;
                return this.text.substring(start, this.position);
            }
        }
        // The last token runs to the end of the text.
        this.position = i;
        return this.text.substring(start, this.position);
    }

    public final boolean hasMoreElements() {
        return this.hasMoreTokens();
    }

    public final Object nextElement() {
        return this.nextToken();
    }
}
