package unnamed;

/**
 * Mutable text buffer used for every text the game shows (CLDC's StringBuffer is final and
 * cannot carry the game's own operations). Texts are plain chars; "{n}" in a text is a
 * placeholder that format fills with argument n.
 */
final class Frame {
    private char[] chars;
    private int count;

    Frame() {
        this(16, 0);
    }

    Frame(int capacity, int flag) {
        chars = new char[capacity > 0 ? capacity : 1];
    }

    Frame(char[] src, int offset, int length) {
        this(length, 0);
        System.arraycopy(src, offset, chars, 0, length);
        count = length;
    }

    int length() {
        return count;
    }

    char charAt(int index) {
        return chars[index];
    }

    void clear() {
        count = 0;
    }

    private void ensure(int size) {
        if (size > chars.length) {
            char[] grown = new char[Math.max(size, chars.length * 2)];
            System.arraycopy(chars, 0, grown, 0, count);
            chars = grown;
        }
    }

    void append(char c) {
        ensure(count + 1);
        chars[count++] = c;
    }

    void append(String s) {
        for (int i = 0; i < s.length(); i++) {
            append(s.charAt(i));
        }
    }

    void append(Frame f) {
        for (int i = 0; i < f.count; i++) {
            append(f.chars[i]);
        }
    }

    /** Appends the decimal form of a number. */
    void append(int value) {
        append(String.valueOf(value));
    }

    /** Sets a character; writing past the end extends the text with spaces. */
    void setCharAt(int index, char c) {
        ensure(index + 1);
        while (count <= index) {
            chars[count++] = ' ';
        }
        chars[index] = c;
    }

    /** A copy of the whole text. */
    Frame text() {
        return new Frame(chars, 0, count);
    }

    /** A copy of the characters from begin up to end. */
    Frame substring(int begin, int end) {
        return new Frame(chars, begin, end - begin);
    }

    /** A copy with each "{n}" replaced by args[n]; a missing argument leaves the placeholder empty. */
    Frame format(Frame[] args) {
        Frame out = new Frame(count, 0);
        for (int i = 0; i < count; i++) {
            int close = chars[i] == '{' ? indexOf('}', i + 1) : -1;
            if (close > i + 1) {
                int n = Integer.parseInt(new String(chars, i + 1, close - i - 1));
                if (args != null && n < args.length && args[n] != null) {
                    out.append(args[n]);
                }
                i = close;
            } else {
                out.append(chars[i]);
            }
        }
        return out;
    }

    private int indexOf(char c, int from) {
        for (int i = from; i < count && i < from + 3; i++) {
            if (chars[i] == c) {
                return i;
            }
            if (chars[i] < '0' || chars[i] > '9') {
                return -1;
            }
        }
        return -1;
    }

    public String toString() {
        return new String(chars, 0, count);
    }
}
