/*
 * Buffers written characters and sends each completed line to Log.d; flush and close send any
 * unterminated remainder.
 */
package logging;

import android.util.Log;

import java.io.Writer;

/**
 * Writer that sends each written line to Log.d under the given tag.
 */
@Deprecated
public class LogWriter extends Writer {

    private final String tag;
    private StringBuilder buffer;

    public LogWriter(String tag) {
        buffer = new StringBuilder(128);
        this.tag = tag;
    }

    private void flushLine() {
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        for (int i = 0; i < len; i++) {
            char c = cbuf[off + i];
            // The newline itself is not logged, and empty lines log nothing. For example, "a\n\nb"
            // logs "a" and keeps "b" until the next newline, flush or close.
            if (c == '\n') {
                flushLine();
            } else {
                buffer.append(c);
            }
        }
    }
}
