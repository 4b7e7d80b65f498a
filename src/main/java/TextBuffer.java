/*
 * A byte-per-character text buffer, together with the static machinery that fills such buffers
 * with localized messages. init creates a pool of seven 2048-byte scratch buffers. It reads a
 * string index to size per-section byte arrays for four locales, picks the locale from the app
 * property or the device locale, and loads the sections it needs. Strings are read by calling
 * loadIndex, then loadStrings in ascending section order, then unloadIndex. formatMessage expands
 * a zero-terminated string from a loaded section, inserting the arguments added through the
 * add*Arg methods since the last resetArgs. wrap, width and lineCount then lay the text out and
 * measure it in fixed seven-unit cells.
 */
import java.io.IOException;
import java.io.InputStream;

public final class TextBuffer
{
    /**
     * Holds one character per byte, keeping only the low 8 bits of each char; the capacity is
     * fixed at construction and nothing here grows it, so callers must keep length within it.
     */
    private byte[] data;
    /**
     * Number of bytes in use; every method reads and writes only data[0..length), and callers may
     * set it directly.
     */
    public int length = 0;

    // Characters at which a line may be wrapped
    private static char[] breakChars;

    // Shared scratch buffers; usage is tracked as a bit mask in poolUsed
    private static TextBuffer[] pool;
    /**
     * Bit i set means pool[i] is handed out; only bits 0 to 6 are used.
     */
    private static int poolUsed;

    /**
     * All formatting arguments are stored back to back in this one 1024-byte buffer; argEnds[k] is
     * the end offset of argument k, and its start is argEnds[k-1], or 0 for k = 0.
     */
    private static TextBuffer argBuffer;
    private static short[] argEnds;
    public static int argCount;
    /**
     * True when no forced or device locale matched, in which case locale falls back to 0.
     */
    public static boolean noLocale;

    /**
     * Selects one of four locales; stays -1 until init resolves it, and findLocale returns this
     * value when nothing matches.
     */
    public static int locale;
    /**
     * Largest size of each of the 17 sections across all four locales, so a section's array can be
     * reloaded in any locale without reallocating.
     */
    private static int[] maxSectionSizes;
    private static int[] sectionCounts;
    /**
     * A null entry marks a section as not loaded; formatMessage fails on it and setLocale skips
     * it.
     */
    private static byte[][] sectionData;
    /**
     * Start offset of each zero-terminated string within the matching sectionData entry, indexed
     * by string id.
     */
    private static short[][] sectionOffsets;
    /**
     * Triples of (file number, byte offset, byte size) per locale and section, at (section +
     * locale * 17) * 3; non-null only between loadIndex and unloadIndex.
     */
    private static int[] index;
    /**
     * Last section loaded since loadIndex; loadStrings refuses a lower one because the stream only
     * moves forward.
     */
    private static int lastSection;
    /**
     * Bytes already consumed from the open stream, used to skip forward to the next section's
     * offset.
     */
    private static int filePosition;
    /**
     * File number the stream is open on; -1 forces loadStrings to open a file.
     */
    private static int currentFile;

    private static InputStream stream;

    /**
     * Shared result array of glyphInfo, overwritten on every call, so callers must read it before
     * the next call.
     */
    private static final int[] glyph;

    static
    {
        TextBuffer.breakChars = new char[] { '|', '\n', '-', ' ' };
        // The seven slots stay null until init fills them, so acquire before init hands out null.
        TextBuffer.pool = new TextBuffer[7];
        TextBuffer.poolUsed = 0;
        TextBuffer.argBuffer = new TextBuffer(1024);
        TextBuffer.argEnds = new short[50];
        TextBuffer.argCount = 0;
        TextBuffer.noLocale = false;
        TextBuffer.locale = -1;
        TextBuffer.maxSectionSizes = new int[17];
        TextBuffer.sectionCounts = new int[17];
        TextBuffer.sectionData = new byte[17][];
        TextBuffer.sectionOffsets = new short[17][];
        TextBuffer.filePosition = 0;
        glyph = new int[6];
    }

    /**
     * Must run before any pooled buffer or string is used. Failures while reading are reported
     * with code 666, and the method still returns true.
     */
    public static final boolean init() {
        TextBuffer.pool[0] = new TextBuffer(2048);
        TextBuffer.pool[1] = new TextBuffer(2048);
        TextBuffer.pool[2] = new TextBuffer(2048);
        TextBuffer.pool[3] = new TextBuffer(2048);
        TextBuffer.pool[4] = new TextBuffer(2048);
        TextBuffer.pool[5] = new TextBuffer(2048);
        TextBuffer.pool[6] = new TextBuffer(2048);

        try
        {
            // Sizes each section's offsets array. Each count must exceed the number of zero bytes
            // in that section, because loadStrings stores the leading 0 plus one offset per zero
            // byte.
            TextBuffer.sectionCounts[0] = 57;
            TextBuffer.sectionCounts[1] = 208;
            TextBuffer.sectionCounts[2] = 200;
            TextBuffer.sectionCounts[3] = 13;
            TextBuffer.sectionCounts[4] = 8;
            TextBuffer.sectionCounts[5] = 324;
            TextBuffer.sectionCounts[6] = 122;
            TextBuffer.sectionCounts[7] = 79;
            TextBuffer.sectionCounts[8] = 65;
            TextBuffer.sectionCounts[9] = 102;
            TextBuffer.sectionCounts[10] = 2;
            TextBuffer.sectionCounts[11] = 71;
            TextBuffer.sectionCounts[12] = 70;
            TextBuffer.sectionCounts[13] = 63;
            TextBuffer.sectionCounts[14] = 62;
            TextBuffer.sectionCounts[15] = 3;
            TextBuffer.sectionCounts[16] = 3;
            
            loadIndex();
            // Size each section's buffer for the largest of the four locales
            for (int locale = 0; locale < 4; ++locale) {
                for (int section = 0; section < 17; ++section) {
                    // Reads the size element of each triple; for example, section 2 of locale 1
                    // reads index[(2 + 17) * 3 + 2] = index[59].
                    TextBuffer.maxSectionSizes[section] = Math.max(TextBuffer.maxSectionSizes[section], TextBuffer.index[(section + locale * 17) * 3 + 2]);
                }
            }
            
            // The index is released before the section arrays are allocated and is read again
            // later for the actual loading.
            unloadIndex();
            // Only sections 0, 1, 2, 4, 5 and 16 get arrays now; the rest stay null until
            // reloadStrings is called for them.
            allocateBuffers(0);
            allocateBuffers(1);
            allocateBuffers(2);
            allocateBuffers(4);
            allocateBuffers(5);
            allocateBuffers(16);
            // A non-empty property is lowercased. "menu" leaves the locale unresolved, and any
            // value starting with "auto-", or no property at all, defers to the device locale.
            String forced = App.midlet.getAppProperty("Force-Locale");
            if (null != forced && 0 != forced.length()) {
                forced = forced.toLowerCase();
            }
            if (null != forced && !forced.startsWith("auto-")) {
                if (forced.equals("menu")) {
                    TextBuffer.locale = -1;
                }
                else {
                    TextBuffer.locale = findLocale(forced);
                }
            }
            else {
                // Tried first as given; if that fails and the device value starts with "auto-",
                // those five characters are stripped and the rest is tried.
                final String phone = System.getProperty("microedition.locale").toLowerCase();
                TextBuffer.locale = findLocale(phone);
                if (TextBuffer.locale == -1 && phone.startsWith("auto-")) {
                    TextBuffer.locale = findLocale(phone.substring(5));
                }
            }
            // At this point locale is still -1 unless a lookup matched, because findLocale returns
            // the current value on a miss.
            TextBuffer.noLocale = (TextBuffer.locale == -1);
            if (TextBuffer.noLocale) {
                TextBuffer.locale = 0;
            }
            // Called after the locale is final and before the strings are loaded for it.
            App.onLocaleReady();
            // Sections are loaded in ascending order as loadStrings requires; section 16 is
            // reloaded here because findLocale left another locale's data in it.
            loadIndex();
            loadStrings(TextBuffer.locale, 0);
            loadStrings(TextBuffer.locale, 1);
            loadStrings(TextBuffer.locale, 2);
            loadStrings(TextBuffer.locale, 4);
            loadStrings(TextBuffer.locale, 5);
            loadStrings(TextBuffer.locale, 16);
            unloadIndex();
        }
        catch (IOException ex) {
            App.reportError(ex, 666);
        }
        // Starts with an empty argument list so the first formatted message numbers its arguments
        // from 1.
        resetArgs();
        return true;
    }

    public TextBuffer(final int capacity) {
        this.data = new byte[capacity];
    }

    public final void setLength(final int newLength) {
        // Negative values clamp to 0; bytes past the new length are left in place and capacity is
        // not checked.
        this.length = Math.max(newLength, 0);
    }

    public final TextBuffer deleteChar(final int index) {
        return this.delete(index, 1);
    }

    public final TextBuffer delete(final int start, final int count) {
        // Shifts the tail left over the removed range, which requires start + count <= length; for
        // example, deleting 1 at index 1 of "abc" gives "ac" with length 2.
        System.arraycopy(this.data, start + count, this.data, start, this.length - (start + count));
        this.length -= count;
        return this;
    }

    public final char charAt(final int index) {
        return (char)(this.data[index] & 0xFF);
    }

    public final TextBuffer append(final char c) {
        this.data[this.length++] = (byte)c;
        return this;
    }

    /**
     * Goes through insertInt at the end, so the digits come out in order without a temporary
     * buffer.
     */
    public final TextBuffer appendInt(final int value) {
        this.insertInt(value, this.length);
        return this;
    }

    /**
     * arg is zero-based, while the message text uses 1-based %NN; argument 0 starts at offset 0 of
     * argBuffer.
     */
    public final void appendArg(final int arg) {
        short start = 0;
        final short end = TextBuffer.argEnds[arg];
        if (arg > 0) {
            start = TextBuffer.argEnds[arg - 1];
        }
        TextBuffer.argBuffer.copyTo(this, start, end - start);
    }

    public final TextBuffer append(final TextBuffer textBuffer) {
        return this.append(textBuffer, 0, textBuffer.length);
    }

    public final TextBuffer append(final TextBuffer textBuffer, final int start) {
        return this.append(textBuffer, start, textBuffer.length - start);
    }

    public final TextBuffer append(final TextBuffer textBuffer, final int start, final int count) {
        if (count > 0) {
            // A zero or negative count appends nothing.
            System.arraycopy(textBuffer.data, start, this.data, this.length, count);
            this.length += count;
        }
        return this;
    }

    public final TextBuffer append(final String s) {
        return this.append(s, 0, s.length());
    }

    public final TextBuffer append(final String s, final int start, final int count) {
        for (int i = start; i < start + count; ++i) {
            // Each char is narrowed to its low 8 bits.
            this.data[this.length++] = (byte)s.charAt(i);
        }
        return this;
    }

    public final TextBuffer insert(final char c, final int index) {
        // Opens a one-byte gap at index; index must lie in 0..length.
        System.arraycopy(this.data, index, this.data, index + 1, this.length - index);
        this.data[index] = (byte)c;
        ++this.length;
        return this;
    }

    /**
     * For -42 at index 0, '-' is inserted and index becomes 1, then '2' and '4' are each inserted
     * at index 1, giving "-42". Zero still yields "0" because the loop body runs once.
     */
    public final TextBuffer insertInt(int value, int index) {
        if (value < 0) {
            this.insert('-', index);
            ++index;
            value = -value;
        }
        // Digits are inserted at the same position, so they end up in order
        do {
            this.insert((char)('0' + value % 10), index);
        } while ((value /= 10) != 0);
        return this;
    }

    public final TextBuffer insert(final String s, final int index) {
        return this.insert(s, 0, s.length(), index);
    }

    public final TextBuffer insert(final String s, int start, int count, int index) {
        // Opens a gap of count bytes at index, then copies s[start .. start+count) into it.
        System.arraycopy(this.data, index, this.data, index + count, this.length - index);
        this.length += count;
        while (--count >= 0) {
            this.data[index++] = (byte)s.charAt(start++);
        }
        return this;
    }

    public final int indexOf(final char c, final int from) {
        for (int i = from; i < this.length; ++i) {
            if (this.data[i] == c) {
                return i;
            }
        }
        return -1;
    }

    public final int indexOfAny(final char[] chars, final int from) {
        for (int i = from; i < this.length; ++i) {
            for (int j = 0; j < chars.length; ++j) {
                if (this.data[i] == chars[j]) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final int indexOf(final String s) {
        return this.indexOf(s, 0);
    }

    /**
     * On a mismatch the scan restarts one past the previous start. Searching "ab" in "aab": the
     * first 'a' matches, the second 'a' fails against 'b', and the retry from 1 matches at 1. An
     * empty pattern returns -1.
     */
    public final int indexOf(final String s, final int from) {
        int matched = 0;
        int start = from;
        if (s.length() == 0) {
            return -1;
        }
        int i = from;
        while (i < this.length) {
            if (this.data[i] != s.charAt(matched)) {
                start++;
                i = start;
                matched = 0;
                continue;
            }
            ++matched;
            if (matched == s.length()) {
                return start;
            }
            ++i;
        }
        return -1;
    }

    public final int lastIndexOf(final char c, int end) {
        // Searches strictly before end, moving backwards.
        while (--end >= 0) {
            if (this.data[end] == c) {
                return end;
            }
        }
        return -1;
    }

    public final int lastIndexOfAny(final char[] chars) {
        return this.lastIndexOfAny(chars, this.length);
    }

    public final int lastIndexOfAny(final char[] chars, int end) {
        // end must be at most length; a larger end stops the loop at once and returns -1.
        while (--end >= 0 && end < this.length) {
            for (int j = 0; j < chars.length; ++j) {
                if (this.data[end] == chars[j]) {
                    return end;
                }
            }
        }
        return -1;
    }

    public final void copyTo(final TextBuffer textBuffer, final int start) {
        this.copyTo(textBuffer, start, this.length - start);
    }

    public final void copyTo(final TextBuffer textBuffer, final int start, final int count) {
        // Appends to the target's current end and advances its length; the target's capacity is
        // not checked.
        for (int i = start; i < start + count; ++i) {
            textBuffer.data[textBuffer.length++] = this.data[i];
        }
    }

    public final void removeHyphens() {
        this.removeHyphens(0, this.length);
    }

    /**
     * Removes the hyphens in [start, start+count), adjusting the window as deletions shift text
     * left.
     */
    public final void removeHyphens(final int start, final int count) {
        int from = start;
        int remaining = count;
        int hyphen;
        // A hyphen directly following a removed one is kept
        while ((hyphen = this.indexOf('-', from)) != -1 && hyphen < from + remaining) {
            this.deleteChar(hyphen);
            // The window shrinks by the bytes scanned before the hyphen, the hyphen itself, and
            // the byte now at its place, which is skipped. "a-b-c" with count 5 loses the hyphen
            // at 1 (remaining 2, from 2), then the one at 2 (remaining 0), leaving "abc".
            remaining -= hyphen - from + 2;
            from = hyphen + 1;
        }
    }

    public final void trim() {
        this.trim(true, true);
    }

    public final void trim(final boolean leading, final boolean trailing) {
        if (leading) {
            // Each removal shifts the whole buffer left, so the cost grows with the number of
            // leading spaces.
            while (this.length > 0 && this.data[0] == ' ') {
                this.deleteChar(0);
            }
        }
        if (trailing) {
            while (this.length > 0 && this.data[this.length - 1] == ' ') {
                this.deleteChar(this.length - 1);
            }
        }
    }

    public final int wrap(final int width) {
        // Wraps the whole text with no line limit and marks breaks with '|'.
        return this.wrap(0, width, -1, '|');
    }

    public final int wrap(final int width, final char breakChar) {
        return this.wrap(0, width, -1, breakChar);
    }

    public final int wrap(final int width, final int maxLines, final char breakChar) {
        return this.wrap(0, width, maxLines, breakChar);
    }

    // Breaks the text into lines of at most the given width, replacing break points
    // with the given character; stops after maxLines lines when maxLines is positive.
    // A word longer than the width keeps a line to itself
    public final int wrap(int position, final int width, final int maxLines, final char breakChar) {
        // Returned when every line fit, so the caller can tell that all the text was laid out.
        final int originalLength = this.length;
        // Source characters on lines already closed by a break; returned when maxLines cuts the
        // text.
        int consumed = 0;
        int column = 0;
        int lines = 0;
        int lineStart = position;
        // The break character just passed, or '\0' at the start of a line.
        char previous = '\0';
        // Set when "--" was passed; that pair keeps one visible hyphen, while a lone hyphen is
        // removed unless a line ends on it.
        int doubleHyphen = 0;
        int breakAt;
        while ((breakAt = this.indexOfAny(TextBuffer.breakChars, position)) != -1) {
            // Adds the width of the word just scanned.
            column += breakAt - position;
            if (doubleHyphen == 0 && previous == '-') {
                // Takes back the column counted for a lone hyphen, since removeHyphens will delete
                // it.
                --column;
            }
            // The word stays on the line if it fits, with one extra column when the break is a
            // hyphen that would remain visible. It also stays if the line so far spans at most one
            // byte, so an overlong word gets a line of its own. A preceding '|' or '\n' always
            // forces a break.
            if ((column + ((this.data[breakAt] == '-') ? 1 : 0) <= width || position - lineStart <= 1) && previous != '|' && previous != '\n') {
                doubleHyphen = 0;
                previous = (char)this.data[breakAt];
                position = breakAt + 1;
                ++column;
                // For "--", position skips the second hyphen so the pair is treated as one break
                // point.
                if (previous == '-' && this.data[position] == '-') {
                    doubleHyphen = 1;
                    ++position;
                }
                continue;
            }
            consumed += position - lineStart;
            if (doubleHyphen != 0) {
                // Steps back so breakLine sees the first hyphen of a "--" pair.
                --position;
            }
            // position - 1 is the break character just passed; breakLine returns the first index
            // of the new line.
            position = (lineStart = this.breakLine(lineStart, position - 1, breakChar)) + 1;
            ++lines;
            // Further explicit breaks directly after this one each count as a line. Because lines
            // is never negative, this runs only when maxLines is positive.
            while (position < this.length && lines < maxLines && (this.data[position - 1] == '|' || this.data[position - 1] == '\n')) {
                ++lines;
                ++position;
                ++lineStart;
            }
            // The new line already holds the byte at lineStart, since position is one past it.
            column = 1;
            previous = '\0';
            doubleHyphen = 0;
            if (maxLines > 0 && lines == maxLines) {
                // Cuts the buffer at the start of the line that would exceed maxLines and reports
                // how much source text was used.
                this.length = lineStart;
                return consumed;
            }
        }
        // Width of the final stretch after the last break point, which has no break character
        // after it.
        int lastWidth = column + (this.length - position);
        if (doubleHyphen == 0 && previous == '-') {
            --lastWidth;
        }
        // The same test as inside the loop, applied to the text after the last break point.
        if ((lastWidth > width && position - lineStart > 1) || previous == '|' || previous == '\n') {
            final int finalConsumed = consumed + (position - lineStart);
            if (doubleHyphen != 0) {
                --position;
            }
            lineStart = this.breakLine(lineStart, position - 1, breakChar);
            ++lines;
            if (maxLines > 0 && lines == maxLines) {
                this.length = lineStart;
                return finalConsumed;
            }
        }
        // The last line keeps no lone hyphens; earlier lines were cleaned by breakLine.
        this.removeHyphens(lineStart, this.length - lineStart);
        return originalLength;
    }

    /**
     * Turns the break character at at into a line break and returns the index after it. A hyphen
     * stays visible: breakChar replaces its doubled partner or is inserted after it. "ab-cd"
     * broken at 2 becomes "ab-|cd" and returns 4.
     */
    private int breakLine(int lineStart, int at, final char breakChar) {
        if (this.data[at] == '-') {
            ++at;
            if (this.data[at] == '-') {
                this.data[at] = (byte)breakChar;
            }
            else {
                this.insert(breakChar, at);
            }
        }
        else {
            this.data[at] = (byte)breakChar;
        }
        // Hyphens removed earlier in the line shift the break left, so the returned index is
        // reduced by that many bytes.
        final int before = this.length;
        this.removeHyphens(lineStart, at - lineStart - 1);
        return at - (before - this.length) + 1;
    }

    public final int width() {
        return this.width(0, this.length, true);
    }

    public final int width(final boolean allLines) {
        return this.width(0, this.length, allLines);
    }

    /**
     * Every visible character counts 7 units, and '|' or '\n' start a new line. end -1 or end past
     * length means up to the text's end; a start outside the range gives 0. With allLines false
     * only the first line is measured.
     */
    public final int width(int start, int end, final boolean allLines) {
        int widest = 0;
        int lineWidth = 0;
        if (end == -1 || end >= this.length) {
            end = this.length;
        }
        if (start >= 0 && start < end) {
            while (start < end) {
                final char c;
                if ((c = (char)this.data[start]) != '\n' && c != '|') {
                    if (c == ' ') {
                        lineWidth += 7;
                    }
                    else {
                        lineWidth += 7;
                    }
                }
                else {
                    if (!allLines) {
                        break;
                    }
                    if (lineWidth > widest) {
                        widest = lineWidth;
                    }
                    lineWidth = 0;
                }
                ++start;
            }
        }
        if (lineWidth > widest) {
            widest = lineWidth;
        }
        return widest;
    }

    public final int lineCount() {
        // One line plus one per '|' or '\n', so an empty buffer still counts as one line.
        int n = 1;
        for (int i = 0; i < this.length; ++i) {
            final char c;
            if ((c = (char)this.data[i]) == '\n' || c == '|') {
                ++n;
            }
        }
        return n;
    }

    public final String toString() {
        return "Unsupported";
    }

    /**
     * Frees only buffers that belong to the pool, clearing their length; any other buffer is left
     * untouched.
     */
    public final void release() {
        for (int i = 0; i < 7; ++i) {
            if (TextBuffer.pool[i] == this) {
                TextBuffer.poolUsed &= ~(1 << i);
                this.setLength(0);
                return;
            }
        }
    }

    /**
     * Scans from slot 6 downward, so it tends to take slots that acquire reaches last; returns
     * null when all seven are taken.
     */
    public static final TextBuffer acquireLast() {
        for (int i = 6; i >= 0; --i) {
            if ((TextBuffer.poolUsed & 1 << i) == 0x0) {
                TextBuffer.poolUsed |= 1 << i;
                return TextBuffer.pool[i];
            }
        }
        return null;
    }

    /**
     * Returns the lowest free slot, or null when all seven are in use.
     */
    public static final TextBuffer acquire() {
        for (int i = 0; i < 7; ++i) {
            if ((TextBuffer.poolUsed & 1 << i) == 0x0) {
                TextBuffer.poolUsed |= 1 << i;
                return TextBuffer.pool[i];
            }
        }
        return null;
    }

    public static final void releaseAll() {
        // Marks every slot free, including any that callers still hold.
        TextBuffer.poolUsed = 0;
        for (int i = 0; i < 7; ++i) {
            TextBuffer.pool[i].setLength(0);
        }
    }

    public static final void allocateBuffers(final int section) {
        // Sized to the largest locale so setLocale can reload into the same arrays.
        TextBuffer.sectionData[section] = new byte[TextBuffer.maxSectionSizes[section]];
        TextBuffer.sectionOffsets[section] = new short[TextBuffer.sectionCounts[section]];
    }

    public static final void freeBuffers(final int section) {
        if (TextBuffer.sectionData[section] != null) {
            TextBuffer.sectionData[section] = null;
            TextBuffer.sectionOffsets[section] = null;
            // Only runs when something was actually dropped.
            System.gc();
        }
    }

    // Looks the locale code up in each locale's list of codes (string 1 of section 16)
    public static final int findLocale(final String code) {
        // Keeps the current locale when nothing matches; init relies on that value being -1 to
        // detect a miss.
        int found = TextBuffer.locale;
        if (code == null) {
            return found;
        }
        try {
            String languageEntry = "";
            // For a code such as "en-gb", the language alone is also tried as ",en,". Otherwise
            // languageEntry stays empty, and indexOf returns -1 for an empty pattern, so only the
            // full code can match.
            if (code.length() > 3 && code.charAt(2) == '-') {
                languageEntry = "," + code.substring(0, 2) + ",";
            }
            final String codeEntry = "," + code + ",";
            // Holds one pool slot for the whole search and frees it before returning normally.
            final TextBuffer codes = acquireLast();
            loadIndex();
            for (int candidate = 0; candidate < 4; ++candidate) {
                // Loads each candidate's section 16 into the same array, so that array must be
                // allocated beforehand and reloaded for the chosen locale afterwards. Repeating
                // section 16 passes the ascending-order check.
                loadStrings(candidate, 16);
                codes.setLength(0);
                formatMessage((short)16, (short)1, codes);
                // Commas around the list let the first and last codes match the comma-wrapped
                // pattern too.
                codes.insert(',', 0);
                codes.append(',');
                if (codes.indexOf(codeEntry) != -1 || codes.indexOf(languageEntry) != -1) {
                    found = candidate;
                    break;
                }
            }
            unloadIndex();
            codes.release();
            return found;
        }
        catch (IOException ex) {
            App.reportError(ex, 666);
        }
        return found;
    }

    /**
     * Reloads only sections that currently have arrays; the ascending loop satisfies loadStrings.
     */
    public static final void setLocale(final int newLocale) {
        try {
            TextBuffer.locale = newLocale;
            loadIndex();
            for (int i = 0; i < 17; ++i) {
                if (TextBuffer.sectionData[i] != null) {
                    loadStrings(TextBuffer.locale, i);
                }
            }
            unloadIndex();
            Localization.apply(newLocale);
        }
        catch (IOException ex) {
            App.reportError(ex, 666);
        }
    }

    public static final void loadIndex() throws IOException {
        // Resetting lastSection and currentFile lets the next loadStrings start from any section
        // and open a file.
        TextBuffer.index = Store.loadTable("/strings.idx");
        TextBuffer.lastSection = -1;
        TextBuffer.currentFile = -1;
    }

    public static final void unloadIndex() throws IOException {
        TextBuffer.index = null;
        // Also closes the strings file that loadStrings left open.
        if (TextBuffer.stream != null) {
            TextBuffer.stream.close();
        }
        TextBuffer.stream = null;
    }

    // Sections have to be loaded in ascending order, since the file is read forward only
    public static final void loadStrings(final int locale, final int section) {
        // Any failure, including an out-of-order section, is reported with code 88 rather than
        // thrown.
        try {
            if (section < TextBuffer.lastSection) {
                App.fail(87);
            }
            TextBuffer.lastSection = section;
            final int file = TextBuffer.index[(section + locale * 17) * 3];
            final int offset = TextBuffer.index[(section + locale * 17) * 3 + 1];
            final int size = TextBuffer.index[(section + locale * 17) * 3 + 2];
            // Successive sections in the same file reuse the open stream; a different file reopens
            // and restarts counting at 0.
            if (TextBuffer.currentFile != file) {
                if (TextBuffer.stream != null) {
                    TextBuffer.stream.close();
                }
                TextBuffer.stream = App.openResource("/strings" + file + ".bin");
                TextBuffer.filePosition = 0;
                TextBuffer.currentFile = file;
            }
            if (offset != TextBuffer.filePosition) {
                // Skips forward only; offset is assumed to be at or past the current position.
                Store.readChunked(TextBuffer.stream, offset - TextBuffer.filePosition, false);
                TextBuffer.filePosition = offset;
            }
            Store.readBytes(TextBuffer.stream, TextBuffer.sectionData[section], 0, size);
            TextBuffer.filePosition += size;
            final short[] offsets = TextBuffer.sectionOffsets[section];
            final byte[] data = TextBuffer.sectionData[section];
            int count = 0;
            // Each zero byte ends a string and starts the next; for data "ab\0cd\0" the offsets
            // are 0, 3, 6.
            offsets[count++] = 0;
            for (int i = 0; i < size; ++i) {
                if (data[i] == 0) {
                    offsets[count++] = (short)(i + 1);
                }
            }
        }
        catch (Exception ex) {
            App.reportError(ex, 88);
        }
    }

    /**
     * Allocates a fresh array and reads the index on its own, so it can be called for any section
     * at any time.
     */
    public static final void reloadStrings(final int section) {
        try {
            allocateBuffers(section);
            loadIndex();
            loadStrings(TextBuffer.locale, section);
            unloadIndex();
        }
        catch (IOException ex) {
            App.reportError(ex, 666);
        }
    }

    public static final void resetArgs() {
        // Must precede building the arguments of a new message, since %NN counts from the first
        // stored argument.
        TextBuffer.argCount = 0;
        TextBuffer.argBuffer.setLength(0);
    }

    public static final void addCharArg(final char c) {
        // The check allows at most 49 arguments before reporting an error.
        if (TextBuffer.argCount + 1 >= 50) {
            App.reportError(new Exception("Added too many String Args"), 50);
        }
        TextBuffer.argBuffer.append(c);
        TextBuffer.argEnds[TextBuffer.argCount++] = (short)TextBuffer.argBuffer.length;
    }

    public static final void addIntArg(final int value) {
        if (TextBuffer.argCount + 1 >= 50) {
            App.reportError(new Exception("Added too many String Args"), 50);
        }
        TextBuffer.argBuffer.appendInt(value);
        TextBuffer.argEnds[TextBuffer.argCount++] = (short)TextBuffer.argBuffer.length;
    }

    public static final void addBufferRangeArg(final TextBuffer textBuffer, final int start, final int end) {
        if (TextBuffer.argCount + 1 >= 50) {
            App.reportError(new Exception("Added too many String Args"), 50);
        }
        textBuffer.copyTo(TextBuffer.argBuffer, start, end - start);
        TextBuffer.argEnds[TextBuffer.argCount++] = (short)TextBuffer.argBuffer.length;
    }

    public static final void addBufferArg(final TextBuffer textBuffer) {
        if (TextBuffer.argCount + 1 >= 50) {
            App.reportError(new Exception("Added too many String Args"), 50);
        }
        TextBuffer.argBuffer.append(textBuffer);
        TextBuffer.argEnds[TextBuffer.argCount++] = (short)TextBuffer.argBuffer.length;
    }

    public static final void addStringArg(final String s) {
        if (TextBuffer.argCount + 1 >= 50) {
            App.reportError(new Exception("Added too many String Args"), 50);
        }
        TextBuffer.argBuffer.append(s);
        TextBuffer.argEnds[TextBuffer.argCount++] = (short)TextBuffer.argBuffer.length;
    }

    /**
     * The section sits in bits 10 to 14 and the id in the low 10 bits, as packId builds them.
     */
    public static final void addMessage(final short packed) {
        addMessage((short)(packed >> 10 & 0x1F), (short)(packed & 0x3FF));
    }

    public static final void addMessage(final short section, final short id) {
        // The message is formatted into a scratch slot, then copied into argBuffer as a new
        // argument; it may itself use the arguments already stored.
        final TextBuffer buffer = acquire();
        formatMessage(section, id, buffer);
        addBufferArg(buffer);
        buffer.release();
    }

    public static final int packId(final short section, final short id) {
        // For example, section 5 and id 3 give 5 << 10 | 3 = 5123.
        return section << 10 | id;
    }

    public static final void formatPacked(final int packed, final TextBuffer textBuffer) {
        formatMessage((short)(packed >> 10 & 0x1F), (short)(packed & 0x3FF), textBuffer);
    }

    // Appends string id of the section; "\%" and "\n" are escapes, "%NN" inserts argument NN (1-based)
    public static final void formatMessage(final short section, final short id, final TextBuffer textBuffer) {
        final byte[] strings;
        if ((strings = TextBuffer.sectionData[section]) == null) {
            App.fail(85);
        }
        if (id < 0 || id > TextBuffer.sectionOffsets[section].length) {
            App.fail(84);
        }
        // Starts at the byte offset that loadStrings recorded for this id.
        short position = TextBuffer.sectionOffsets[section][id];
        int ch = strings[position] & 0xFF;
        while (ch != 0) {
            if (ch == '\\') {
                final byte escaped;
                if ((escaped = strings[++position]) == '%') {
                    textBuffer.append((char)escaped);
                }
                else if (escaped == 'n') {
                    textBuffer.append('\n');
                }
                else {
                    textBuffer.append('\\');
                    textBuffer.append((char)escaped);
                }
            }
            else if (ch == '%') {
                final byte tens = strings[++position];
                final byte units = strings[++position];
                // Two ASCII digits give a 1-based number; "%02" gives 2, which becomes index 1
                // after the decrement.
                int arg = (tens - '0') * 10 + (units - '0');
                if (--arg < 0 || arg >= TextBuffer.argCount) {
                    App.fail(86);
                }
                // Copies that argument's bytes from argBuffer into the output.
                textBuffer.appendArg(arg);
            }
            else {
                textBuffer.append((char)ch);
            }
            ch = (strings[++position] & 0xFF);
        }
    }

    public static final void formatUnpacked(final int packed, final TextBuffer textBuffer) {
        // Unlike formatPacked, the section is not masked to 5 bits, so every bit above the low 10
        // becomes part of the section number.
        formatMessage((short)(packed >> 10), (short)(packed & 0x3FF), textBuffer);
    }

    // Maps a character to its font glyph; element 3 holds an accent glyph to draw over it
    public static final int[] glyphInfo(final char c) {
        // Any character without a case below maps to c - 33; for example, 'A' (65) gives 32.
        int cell = c - 33;
        int accent = 0;
        // Clears the entries this method does not otherwise set, so values from the previous call
        // don't carry over.
        TextBuffer.glyph[5] = 0;
        TextBuffer.glyph[4] = 0;
        TextBuffer.glyph[2] = 0;
        TextBuffer.glyph[1] = 0;
        switch (c) {
            case '\u0085': {
                cell = 94;
                break;
            }
            case '\u008b': {
                cell = 101;
                break;
            }
            case '\u008c': {
                cell = 142;
                break;
            }
            case '\u008d': {
                cell = 100;
                break;
            }
            case '\u0099': {
                cell = 107;
                break;
            }
            case '\u009c': {
                cell = 143;
                break;
            }
            case '\u00a1': {
                cell = 120;
                break;
            }
            case '\u00a2': {
                cell = 127;
                break;
            }
            case '\u00a6': {
                cell = 124;
                break;
            }
            case '\u00a9': {
                cell = 106;
                break;
            }
            case '\u00aa': {
                cell = 135;
                TextBuffer.glyph[2] = -3;
                break;
            }
            case '\u00b0': {
                cell = 126;
                break;
            }
            case '\u00ba': {
                cell = 63;
                break;
            }
            case '\u00bc':
            case '\u00bd':
            case '\u00be': {
                cell = c - 188 + 108;
                break;
            }
            case '\u00bf': {
                cell = 119;
                break;
            }
            case '\u00c0':
            case '\u00c1':
            case '\u00c2':
            case '\u00c3':
            case '\u00c4':
            case '\u00c5': {
                accent = 121 + (c - 192);
                cell = 128;
                break;
            }
            case '\u00c8':
            case '\u00c9':
            case '\u00ca':
            case '\u00cb': {
                accent = 121 + (c - 200);
                if (c == '\u00cb') {
                    accent++;
                }
                cell = 129;
                break;
            }
            case '\u00cc':
            case '\u00cd':
            case '\u00ce':
            case '\u00cf': {
                accent = 121 + (c - 204);
                if (c == '\u00cf') {
                    accent++;
                }
                cell = 130;
                break;
            }
            case '\u00d1': {
                cell = 134;
                accent = 124;
                break;
            }
            case '\u00d2':
            case '\u00d3':
            case '\u00d4':
            case '\u00d5':
            case '\u00d6': {
                accent = 121 + (c - 210);
                cell = 131;
                break;
            }
            case '\u00d8': {
                cell = 46;
                accent = 14;
                break;
            }
            case '\u00d9':
            case '\u00da':
            case '\u00db':
            case '\u00dc': {
                accent = 121 + (c - 217);
                if (c == '\u00dc') {
                    accent++;
                }
                cell = 132;
                break;
            }
            case '\u00dd': {
                cell = 133;
                accent = 122;
                break;
            }
            case '\u00df': {
                cell = 117;
                break;
            }
            case '\u00e0':
            case '\u00e1':
            case '\u00e2':
            case '\u00e3':
            case '\u00e4':
            case '\u00e5': {
                accent = 121 + (c - 224);
                cell = 135;
                break;
            }
            case '\u00e7': {
                cell = 116;
                break;
            }
            case '\u00e8':
            case '\u00e9':
            case '\u00ea':
            case '\u00eb': {
                accent = 121 + (c - 232);
                if (c == '\u00eb') {
                    accent++;
                }
                cell = 136;
                break;
            }
            case '\u00ec':
            case '\u00ed':
            case '\u00ee':
            case '\u00ef': {
                accent = 121 + (c - 236);
                if (c == '\u00ef') {
                    accent++;
                }
                cell = 137;
                break;
            }
            case '\u00f0': {
                cell = 118;
                break;
            }
            case '\u00f1': {
                cell = 140;
                accent = 124;
                break;
            }
            case '\u00f2':
            case '\u00f3':
            case '\u00f4':
            case '\u00f5':
            case '\u00f6': {
                accent = 121 + (c - 242);
                cell = 138;
                break;
            }
            case '\u00f9':
            case '\u00fa':
            case '\u00fb':
            case '\u00fc': {
                accent = 121 + (c - 249);
                if (c == '\u00fc') {
                    accent++;
                }
                cell = 139;
                break;
            }
            case '\u00fd': {
                cell = 141;
                accent = 122;
                break;
            }
            case '\u00ff': {
                cell = 141;
                accent = 125;
                break;
            }
            default: {
                break;
            }
        }
        // The char cast keeps values in 0..65535; a character below 33, such as ' ', gives -1,
        // which becomes 65535.
        TextBuffer.glyph[0] = (char)cell;
        TextBuffer.glyph[3] = (char)accent;
        return TextBuffer.glyph;
    }
}
