/*
 * Splits a byte buffer into tokens on one separator, copying the buffer in setData and keeping a
 * read position. Every setData and nextToken ends with skipSeparators, so the position is past any
 * run of separators and hasMore only compares it with the length.
 */
package com.hp.mobile.components;

/**
 * Splits a byte buffer into tokens separated by a single character.
 * Consecutive separators are skipped.
 * 
 */
public final class Tokenizer {

    private final char separator;

    private byte[] data;

    private int pos;

    public Tokenizer(final char separator) {
        this.separator = separator;
    }

    public Tokenizer(final byte[] data, final char separator) {
        this.separator = separator;
        setData(data);
    }

    public final void setData(final byte[] data) {
        this.data = null;

        if (null != data) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }

        this.pos = 0;
        skipSeparators();
    }

    public final boolean hasMore() {
        return pos < data.length;
    }

    public final String nextToken() {
        String result = null;

        // n counts the token's bytes. For "ab,c" with ',', the first call stops at i=2 and returns
        // "ab". The next call starts at pos=3, where i=3 is the last byte, and adds it to return
        // "c".
        for (int i = pos, n = 0; i < data.length; i++, n++) {
            if (data[i] == separator || i + 1 >= data.length) {
                // the last byte belongs to the token unless it is a separator
                result = new String(data, pos, n + (i + 1 >= data.length && data[i] != separator ? 1 : 0));
                pos = i;

                if (i + 1 >= data.length) {
                    // end
                    pos = data.length;
                }

                break;
            }
        }

        skipSeparators();
        return result;
    }

    private final void skipSeparators() {
        while (pos < data.length && data[pos] == separator) {
            pos++;
        }
    }
}
