/*
 * Collects the text of a markup comment token whose base type code is 4. The first string appended
 * is held by reference in pendingText and moves into the buffer only when more text follows, so a
 * one-piece comment never touches the builder. toString wraps the text in comment delimiters.
 */
package app.core;

public final class CommentToken extends ScannerToken {
    public final StringBuilder buffer = new StringBuilder();
    public String pendingText;

    public CommentToken() {
        super(4);
    }

    @Override
    public final void reset() {
        ScannerToken.clear(this.buffer);
        this.pendingText = null;
    }

    public final void appendChar(char c) {
        String str = this.pendingText;
        StringBuilder sb = this.buffer;
        // Flushes the held string first so characters stay in order.
        if (str != null) {
            sb.append(str);
            this.pendingText = null;
        }
        sb.append(c);
    }

    public final void appendText(String str) {
        String previous = this.pendingText;
        StringBuilder sb = this.buffer;
        if (previous != null) {
            sb.append(previous);
            this.pendingText = null;
        }
        // The first piece is kept as-is until more text arrives.
        if (sb.length() == 0) {
            this.pendingText = str;
        } else {
            sb.append(str);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("<!--");
        String str = this.pendingText;
        // Only one of pendingText and a non-empty buffer holds text at a time, so either source is
        // the whole comment.
        if (str == null) {
            str = this.buffer.toString();
        }
        return ComposeUtils.appendTwoStrings(sb, str, "-->");
    }
}
