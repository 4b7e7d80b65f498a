import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public final class TextBuffer
{
    private byte[] data;
    public int length = 0;

    // Characters at which a line may be wrapped
    private static char[] breakChars;

    // Shared scratch buffers; usage is tracked as a bit mask in poolUsed
    private static TextBuffer[] pool;
    private static int poolUsed;

    private static TextBuffer argBuffer;
    private static short[] argEnds;
    public static int argCount;
    public static boolean noLocale;

    public static int locale;
    private static int[] maxSectionSizes;
    private static int[] sectionCounts;
    private static byte[][] sectionData;
    private static short[][] sectionOffsets;
    private static int[] index;
    private static int lastSection;
    private static int filePosition;
    private static int currentFile;

    private static InputStream stream;

    private static final int[] glyph;

    static
    {
        TextBuffer.breakChars = new char[] { '|', '\n', '-', ' ' };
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
            final int[] maxSizes = TextBuffer.maxSectionSizes;
            final int[] index = TextBuffer.index;
            // Size each section's buffer for the largest of the four locales
            for (int n = 0; n < 4; ++n) {
                for (int n2 = 0; n2 < 17; ++n2) {
                    maxSizes[n2] = Math.max(maxSizes[n2], index[(n2 + n * 17) * 3 + 2]);
                }
            }
            
            unloadIndex();
            allocateBuffers(0);
            allocateBuffers(1);
            allocateBuffers(2);
            allocateBuffers(4);
            allocateBuffers(5);
            allocateBuffers(16);
            String s = ((MIDlet)App.midlet).getAppProperty("Force-Locale");
            if (null != s && 0 != s.length()) {
                s = s.toLowerCase();
            }
            if (null != s && !s.startsWith("auto-")) {
                if (s.equals("menu")) {
                    TextBuffer.locale = -1;
                }
                else {
                    TextBuffer.locale = findLocale(s);
                }
            }
            else {
                final String s2 = System.getProperty("microedition.locale").toLowerCase();
                TextBuffer.locale = findLocale(s2);
                if (TextBuffer.locale == -1 && s2.startsWith("auto-")) {
                    TextBuffer.locale = findLocale(s2.substring(5));
                }
            }
            TextBuffer.noLocale = (TextBuffer.locale == -1);
            if (TextBuffer.noLocale) {
                TextBuffer.locale = 0;
            }
            App.onLocaleReady();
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
        resetArgs();
        return true;
    }

    public TextBuffer(final int n) {
        this.data = new byte[n];
    }

    public final void setLength(final int n) {
        this.length = Math.max(n, 0);
    }

    public final TextBuffer deleteChar(final int n) {
        return this.delete(n, 1);
    }

    public final TextBuffer delete(final int n, final int n2) {
        System.arraycopy(this.data, n + n2, this.data, n, this.length - (n + n2));
        this.length -= n2;
        return this;
    }

    public final char charAt(final int n) {
        return (char)(this.data[n] & 0xFF);
    }

    public final TextBuffer append(final char c) {
        this.data[this.length++] = (byte)c;
        return this;
    }

    public final TextBuffer appendInt(final int n) {
        this.insertInt(n, this.length);
        return this;
    }

    public final void appendArg(final int n) {
        short start = 0;
        final short end = TextBuffer.argEnds[n];
        if (n > 0) {
            start = TextBuffer.argEnds[n - 1];
        }
        TextBuffer.argBuffer.copyTo(this, start, end - start);
    }

    public final TextBuffer append(final TextBuffer textBuffer) {
        return this.append(textBuffer, 0, textBuffer.length);
    }

    public final TextBuffer append(final TextBuffer textBuffer, final int n) {
        return this.append(textBuffer, n, textBuffer.length - n);
    }

    public final TextBuffer append(final TextBuffer textBuffer, final int n2, final int n3) {
        if (n3 > 0) {
            System.arraycopy(textBuffer.data, n2, this.data, this.length, n3);
            this.length += n3;
        }
        return this;
    }

    public final TextBuffer append(final String s) {
        return this.append(s, 0, s.length());
    }

    public final TextBuffer append(final String s, final int n2, final int n3) {
        for (int i = n2; i < n2 + n3; ++i) {
            this.data[this.length++] = (byte)s.charAt(i);
        }
        return this;
    }

    public final TextBuffer insert(final char c, final int n) {
        System.arraycopy(this.data, n, this.data, n + 1, this.length - n);
        this.data[n] = (byte)c;
        ++this.length;
        return this;
    }

    public final TextBuffer insertInt(int n, int n2) {
        if (n < 0) {
            this.insert('-', n2);
            ++n2;
            n = -n;
        }
        // Digits are inserted at the same position, so they end up in order
        do {
            this.insert((char)(48 + n % 10), n2);
        } while ((n /= 10) != 0);
        return this;
    }

    public final TextBuffer insert(final String s, final int n) {
        return this.insert(s, 0, s.length(), n);
    }

    public final TextBuffer insert(final String s, int n2, int n3, int n4) {
        System.arraycopy(this.data, n4, this.data, n4 + n3, this.length - n4);
        this.length += n3;
        while (--n3 >= 0) {
            this.data[n4++] = (byte)s.charAt(n2++);
        }
        return this;
    }

    public final int indexOf(final char c, final int n) {
        for (int i = n; i < this.length; ++i) {
            if (this.data[i] == c) {
                return i;
            }
        }
        return -1;
    }

    public final int indexOfAny(final char[] array, final int n) {
        for (int i = n; i < this.length; ++i) {
            for (int j = 0; j < array.length; ++j) {
                if (this.data[i] == array[j]) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final int indexOf(final String s) {
        return this.indexOf(s, 0);
    }

    public final int indexOf(final String s, final int n) {
        int n2 = 0;
        int n3 = n;
        if (s.length() == 0) {
            return -1;
        }
        int i = n;
        while (i < this.length) {
            if (this.data[i] != s.charAt(n2)) {
                n3++;
                i = n3;
                n2 = 0;
                continue;
            }
            ++n2;
            if (n2 == s.length()) {
                return n3;
            }
            ++i;
        }
        return -1;
    }

    public final int lastIndexOf(final char c, int n) {
        while (--n >= 0) {
            if (this.data[n] == c) {
                return n;
            }
        }
        return -1;
    }

    public final int lastIndexOfAny(final char[] array) {
        return this.lastIndexOfAny(array, this.length);
    }

    public final int lastIndexOfAny(final char[] array, int n) {
        while (--n >= 0 && n < this.length) {
            for (int j = 0; j < array.length; ++j) {
                if (this.data[n] == array[j]) {
                    return n;
                }
            }
        }
        return -1;
    }

    public final void copyTo(final TextBuffer textBuffer, final int n) {
        this.copyTo(textBuffer, n, this.length - n);
    }

    public final void copyTo(final TextBuffer textBuffer, final int n, final int n2) {
        for (int i = n; i < n + n2; ++i) {
            textBuffer.data[textBuffer.length++] = this.data[i];
        }
    }

    public final void removeHyphens() {
        this.removeHyphens(0, this.length);
    }

    public final void removeHyphens(final int n, final int n2) {
        int d = n;
        int n3 = n2;
        int a;
        // A hyphen directly following a removed one is kept
        while ((a = this.indexOf('-', d)) != -1 && a < d + n3) {
            this.deleteChar(a);
            n3 -= a - d + 2;
            d = (a = a + 1);
        }
    }

    public final void trim() {
        this.trim(true, true);
    }

    public final void trim(final boolean b, final boolean b2) {
        if (b) {
            while (this.length > 0 && this.data[0] == 32) {
                this.deleteChar(0);
            }
        }
        if (b2) {
            while (this.length > 0 && this.data[this.length - 1] == 32) {
                this.deleteChar(this.length - 1);
            }
        }
    }

    public final int wrap(final int n) {
        return this.wrap(0, n, -1, '|');
    }

    public final int wrap(final int n, final char c) {
        return this.wrap(0, n, -1, c);
    }

    public final int wrap(final int n, final int n2, final char c) {
        return this.wrap(0, n, n2, c);
    }

    // Breaks the text into lines of at most the given width, replacing break points
    // with the given character; stops after maxLines lines when maxLines is positive.
    // A word longer than the width keeps a line to itself
    public final int wrap(int n, final int i, final int n2, final char c) {
        final int b = this.length;
        int consumed = 0;
        int column = 0;
        int lines = 0;
        int lineStart = n;
        char previous = '\0';
        int doubleHyphen = 0;
        final byte[] a = this.data;
        int a2;
        while ((a2 = this.indexOfAny(TextBuffer.breakChars, n)) != -1) {
            column += a2 - n;
            if (doubleHyphen == 0 && previous == '-') {
                --column;
            }
            if ((column + ((a[a2] == 45) ? 1 : 0) <= i || n - lineStart <= 1) && previous != '|' && previous != '\n') {
                doubleHyphen = 0;
                previous = (char)a[a2];
                n = a2 + 1;
                ++column;
                if (previous == '-' && a[n] == 45) {
                    doubleHyphen = 1;
                    ++n;
                }
                continue;
            }
            consumed += n - lineStart;
            if (doubleHyphen != 0) {
                --n;
            }
            n = (lineStart = this.breakLine(lineStart, n - 1, c)) + 1;
            ++lines;
            while (n < this.length && lines < n2 && (a[n - 1] == 124 || a[n - 1] == 10)) {
                ++lines;
                ++n;
                ++lineStart;
            }
            column = 1;
            previous = '\0';
            doubleHyphen = 0;
            if (n2 > 0 && lines == n2) {
                this.length = lineStart;
                return consumed;
            }
        }
        int n9 = column + (this.length - n);
        if (doubleHyphen == 0 && previous == '-') {
            --n9;
        }
        if ((n9 > i && n - lineStart > 1) || previous == '|' || previous == '\n') {
            final int n10 = consumed + (n - lineStart);
            if (doubleHyphen != 0) {
                --n;
            }
            lineStart = this.breakLine(lineStart, n - 1, c);
            ++lines;
            if (n2 > 0 && lines == n2) {
                this.length = lineStart;
                return n10;
            }
        }
        this.removeHyphens(lineStart, this.length - lineStart);
        return b;
    }

    private int breakLine(int a, int n, final char c) {
        if (this.data[n] == 45) {
            ++n;
            if (this.data[n] == 45) {
                this.data[n] = (byte)c;
            }
            else {
                this.insert(c, n);
            }
        }
        else {
            this.data[n] = (byte)c;
        }
        final int b = this.length;
        this.removeHyphens(a, n - a - 1);
        a = n - (b - this.length) + 1;
        return a;
    }

    public final int width() {
        return this.width(0, this.length, true);
    }

    public final int width(final boolean b) {
        return this.width(0, this.length, b);
    }

    public final int width(int i, int n, final boolean b) {
        int n2 = 0;
        int n3 = 0;
        if (n == -1 || n >= this.length) {
            n = this.length;
        }
        if (i >= 0 && i < n) {
            while (i < n) {
                final char c;
                if ((c = (char)this.data[i]) != '\n' && c != '|') {
                    if (c == ' ') {
                        n3 += 7;
                    }
                    else {
                        n3 += 7;
                    }
                }
                else {
                    if (!b) {
                        break;
                    }
                    if (n3 > n2) {
                        n2 = n3;
                    }
                    n3 = 0;
                }
                ++i;
            }
        }
        if (n3 > n2) {
            n2 = n3;
        }
        return n2;
    }

    public final int lineCount() {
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

    public final void release() {
        for (int i = 0; i < 7; ++i) {
            if (TextBuffer.pool[i] == this) {
                TextBuffer.poolUsed &= ~(1 << i);
                this.setLength(0);
                return;
            }
        }
    }

    public static final TextBuffer acquireLast() {
        for (int i = 6; i >= 0; --i) {
            if ((TextBuffer.poolUsed & 1 << i) == 0x0) {
                TextBuffer.poolUsed |= 1 << i;
                return TextBuffer.pool[i];
            }
        }
        return null;
    }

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
        TextBuffer.poolUsed = 0;
        for (int i = 0; i < 7; ++i) {
            TextBuffer.pool[i].setLength(0);
        }
    }

    public static final void allocateBuffers(final int n) {
        TextBuffer.sectionData[n] = new byte[TextBuffer.maxSectionSizes[n]];
        TextBuffer.sectionOffsets[n] = new short[TextBuffer.sectionCounts[n]];
    }

    public static final void freeBuffers(final int n) {
        if (TextBuffer.sectionData[n] != null) {
            TextBuffer.sectionData[n] = null;
            TextBuffer.sectionOffsets[n] = null;
            System.gc();
        }
    }

    // Looks the locale code up in each locale's list of codes (string 1 of section 16)
    public static final int findLocale(final String s) {
        int n = TextBuffer.locale;
        if (s == null) {
            return n;
        }
        try {
            String s2 = "";
            if (s.length() > 3 && s.charAt(2) == '-') {
                s2 = "," + s.substring(0, 2) + ",";
            }
            final String string = "," + s + ",";
            final TextBuffer buffer = acquireLast();
            loadIndex();
            for (int n2 = 0; n2 < 4; ++n2) {
                loadStrings(n2, 16);
                buffer.setLength(0);
                formatMessage((short)16, (short)1, buffer);
                buffer.insert(',', 0);
                buffer.append(',');
                if (buffer.indexOf(string) != -1 || buffer.indexOf(s2) != -1) {
                    n = n2;
                    break;
                }
            }
            unloadIndex();
            buffer.release();
            return n;
        }
        catch (IOException ex) {
            App.reportError(ex, 666);
        }
        return n;
    }

    public static final void setLocale(final int b) {
        try {
            TextBuffer.locale = b;
            loadIndex();
            for (int i = 0; i < 17; ++i) {
                if (TextBuffer.sectionData[i] != null) {
                    loadStrings(TextBuffer.locale, i);
                }
            }
            unloadIndex();
            Localization.apply(b);
        }
        catch (IOException ex) {
            App.reportError(ex, 666);
        }
    }

    public static final void loadIndex() throws IOException {
        TextBuffer.index = Store.loadTable("/strings.idx");
        TextBuffer.lastSection = -1;
        TextBuffer.currentFile = -1;
    }

    public static final void unloadIndex() throws IOException {
        TextBuffer.index = null;
        if (TextBuffer.stream != null) {
            TextBuffer.stream.close();
        }
        TextBuffer.stream = null;
    }

    // Sections have to be loaded in ascending order, since the file is read forward only
    public static final void loadStrings(final int p2, final int p3) {
        try {
            if (p3 < TextBuffer.lastSection) {
                App.fail(87);
            }
            TextBuffer.lastSection = p3;
            final int n = TextBuffer.index[(p3 + p2 * 17) * 3];
            final int n2 = TextBuffer.index[(p3 + p2 * 17) * 3 + 1];
            final int n3 = TextBuffer.index[(p3 + p2 * 17) * 3 + 2];
            if (TextBuffer.currentFile != n) {
                if (TextBuffer.stream != null) {
                    TextBuffer.stream.close();
                }
                TextBuffer.stream = App.openResource("/strings" + n + ".bin");
                TextBuffer.filePosition = 0;
                TextBuffer.currentFile = n;
            }
            if (n2 != TextBuffer.filePosition) {
                Store.readChunked(TextBuffer.stream, n2 - TextBuffer.filePosition, false);
                TextBuffer.filePosition += n2 - TextBuffer.filePosition;
            }
            Store.readBytes(TextBuffer.stream, TextBuffer.sectionData[p3], 0, n3);
            TextBuffer.filePosition += n3;
            final short[] array = TextBuffer.sectionOffsets[p3];
            final byte[] array2 = TextBuffer.sectionData[p3];
            int n5 = 0;
            array[n5++] = 0;
            for (int n6 = 0; n6 < n3; ++n6) {
                if (array2[n6] == 0) {
                    array[n5++] = (short)(n6 + 1);
                }
            }
        }
        catch (Exception ex) {
            App.reportError(ex, 88);
        }
    }

    public static final void reloadStrings(final int n) {
        try {
            allocateBuffers(n);
            loadIndex();
            loadStrings(TextBuffer.locale, n);
            unloadIndex();
        }
        catch (IOException ex) {
            App.reportError(ex, 666);
        }
    }

    public static final void resetArgs() {
        TextBuffer.argCount = 0;
        TextBuffer.argBuffer.setLength(0);
    }

    public static final void addCharArg(final char c) {
        if (TextBuffer.argCount + 1 >= 50) {
            App.reportError(new Exception("Added too many String Args"), 50);
        }
        TextBuffer.argBuffer.append(c);
        TextBuffer.argEnds[TextBuffer.argCount++] = (short)TextBuffer.argBuffer.length;
    }

    public static final void addIntArg(final int n) {
        if (TextBuffer.argCount + 1 >= 50) {
            App.reportError(new Exception("Added too many String Args"), 50);
        }
        TextBuffer.argBuffer.appendInt(n);
        TextBuffer.argEnds[TextBuffer.argCount++] = (short)TextBuffer.argBuffer.length;
    }

    public static final void addBufferRangeArg(final TextBuffer textBuffer, final int n, final int n2) {
        if (TextBuffer.argCount + 1 >= 50) {
            App.reportError(new Exception("Added too many String Args"), 50);
        }
        textBuffer.copyTo(TextBuffer.argBuffer, n, n2 - n);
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

    public static final void addMessage(final short n) {
        addMessage((short)(n >> 10 & 0x1F), (short)(n & 0x3FF));
    }

    public static final void addMessage(final short n, final short n2) {
        final TextBuffer buffer = acquire();
        formatMessage(n, n2, buffer);
        addBufferArg(buffer);
        buffer.release();
    }

    public static final int packId(final short n, final short n2) {
        return n << 10 | n2;
    }

    public static final void formatPacked(final int n, final TextBuffer textBuffer) {
        formatMessage((short)(n >> 10 & 0x1F), (short)(n & 0x3FF), textBuffer);
    }

    // Appends string n2 of section n; "\%" and "\n" are escapes, "%NN" inserts argument NN (1-based)
    public static final void formatMessage(final short n, final short n2, final TextBuffer textBuffer) {
        final byte[] array2;
        if ((array2 = TextBuffer.sectionData[n]) == null) {
            App.fail(85);
        }
        if (n2 < 0 || n2 > TextBuffer.sectionOffsets[n].length) {
            App.fail(84);
        }
        short n3 = TextBuffer.sectionOffsets[n][n2];
        int n4 = array2[n3] & 0xFF;
        while (n4 != 0) {
            if (n4 == 92) {
                final byte b;
                if ((b = array2[++n3]) == 37) {
                    textBuffer.append((char)b);
                }
                else if (b == 110) {
                    textBuffer.append('\n');
                }
                else {
                    textBuffer.append('\\');
                    textBuffer.append((char)b);
                }
            }
            else if (n4 == 37) {
                final byte b3 = array2[++n3];
                final byte b2 = array2[++n3];
                int n6 = (b3 - 48) * 10 + (b2 - 48);
                if (--n6 < 0 || n6 >= TextBuffer.argCount) {
                    App.fail(86);
                }
                textBuffer.appendArg(n6);
            }
            else {
                textBuffer.append((char)n4);
            }
            n4 = (array2[++n3] & 0xFF);
        }
    }

    public static final void formatUnpacked(final int n, final TextBuffer textBuffer) {
        formatMessage((short)(n >> 10), (short)(n & 0x3FF), textBuffer);
    }

    // Maps a character to its font glyph; element 3 holds an accent glyph to draw over it
    public static final int[] glyphInfo(final char c) {
        int n7 = c - 33;
        int n2 = 0;
        final int[] t = TextBuffer.glyph;
        t[5] = 0;
        t[4] = 0;
        t[2] = 0;
        t[1] = 0;
        switch (c) {
            case '\u0085': {
                n7 = 94;
                break;
            }
            case '\u008b': {
                n7 = 101;
                break;
            }
            case '\u008c': {
                n7 = 142;
                break;
            }
            case '\u008d': {
                n7 = 100;
                break;
            }
            case '\u0099': {
                n7 = 107;
                break;
            }
            case '\u009c': {
                n7 = 143;
                break;
            }
            case '\u00a1': {
                n7 = 120;
                break;
            }
            case '\u00a2': {
                n7 = 127;
                break;
            }
            case '\u00a6': {
                n7 = 124;
                break;
            }
            case '\u00a9': {
                n7 = 106;
                break;
            }
            case '\u00aa': {
                n7 = 135;
                TextBuffer.glyph[2] = -3;
                break;
            }
            case '\u00b0': {
                n7 = 126;
                break;
            }
            case '\u00ba': {
                n7 = 63;
                break;
            }
            case '\u00bc':
            case '\u00bd':
            case '\u00be': {
                n7 = c - 188 + 108;
                break;
            }
            case '\u00bf': {
                n7 = 119;
                break;
            }
            case '\u00c0':
            case '\u00c1':
            case '\u00c2':
            case '\u00c3':
            case '\u00c4':
            case '\u00c5': {
                n2 = 121 + (c - 192);
                n7 = 128;
                break;
            }
            case '\u00c8':
            case '\u00c9':
            case '\u00ca':
            case '\u00cb': {
                n2 = 121 + (c - 200);
                if (c == '\u00cb') {
                    n2++;
                }
                n7 = 129;
                break;
            }
            case '\u00cc':
            case '\u00cd':
            case '\u00ce':
            case '\u00cf': {
                n2 = 121 + (c - 204);
                if (c == '\u00cf') {
                    n2++;
                }
                n7 = 130;
                break;
            }
            case '\u00d1': {
                n7 = 134;
                n2 = 124;
                break;
            }
            case '\u00d2':
            case '\u00d3':
            case '\u00d4':
            case '\u00d5':
            case '\u00d6': {
                n2 = 121 + (c - 210);
                n7 = 131;
                break;
            }
            case '\u00d8': {
                n7 = 46;
                n2 = 14;
                break;
            }
            case '\u00d9':
            case '\u00da':
            case '\u00db':
            case '\u00dc': {
                n2 = 121 + (c - 217);
                if (c == '\u00dc') {
                    n2++;
                }
                n7 = 132;
                break;
            }
            case '\u00dd': {
                n7 = 133;
                n2 = 122;
                break;
            }
            case '\u00df': {
                n7 = 117;
                break;
            }
            case '\u00e0':
            case '\u00e1':
            case '\u00e2':
            case '\u00e3':
            case '\u00e4':
            case '\u00e5': {
                n2 = 121 + (c - 224);
                n7 = 135;
                break;
            }
            case '\u00e7': {
                n7 = 116;
                break;
            }
            case '\u00e8':
            case '\u00e9':
            case '\u00ea':
            case '\u00eb': {
                n2 = 121 + (c - 232);
                if (c == '\u00eb') {
                    n2++;
                }
                n7 = 136;
                break;
            }
            case '\u00ec':
            case '\u00ed':
            case '\u00ee':
            case '\u00ef': {
                n2 = 121 + (c - 236);
                if (c == '\u00ef') {
                    n2++;
                }
                n7 = 137;
                break;
            }
            case '\u00f0': {
                n7 = 118;
                break;
            }
            case '\u00f1': {
                n7 = 140;
                n2 = 124;
                break;
            }
            case '\u00f2':
            case '\u00f3':
            case '\u00f4':
            case '\u00f5':
            case '\u00f6': {
                n2 = 121 + (c - 242);
                n7 = 138;
                break;
            }
            case '\u00f9':
            case '\u00fa':
            case '\u00fb':
            case '\u00fc': {
                n2 = 121 + (c - 249);
                if (c == '\u00fc') {
                    n2++;
                }
                n7 = 139;
                break;
            }
            case '\u00fd': {
                n7 = 141;
                n2 = 122;
                break;
            }
            case '\u00ff': {
                n7 = 141;
                n2 = 125;
                break;
            }
            default: {
                break;
            }
        }
        TextBuffer.glyph[0] = (char)n7;
        TextBuffer.glyph[3] = (char)n2;
        return TextBuffer.glyph;
    }
}
