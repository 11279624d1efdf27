package com.ea.game;

/**
 * A text box: draws a text inside a rectangle with one font, broken into lines at spaces where a
 * line would be wider than the rectangle.
 */
final class k {
    private final TextRenderer font;
    private final unnamed.Text text;
    private final Helper area;

    /** The last five arguments are not used by this box. */
    k(TextRenderer font, unnamed.Text text, Helper area, Object unused, int unused1, int unused2, int unused3, int unused4) {
        this.font = font;
        this.text = text;
        this.area = area;
    }

    final void draw(GraphicsContext graphics) {
        String value = this.text.toString();
        int y = this.area.y;
        int start = 0;
        while (start < value.length()) {
            int end = value.length();
            // The end is pulled back to the last space before it until the line fits. With no
            // space after start, it drops one character at a time.
            while (end > start && this.font.measureAt(this.text, start, end - start) > this.area.width) {
                int space = value.lastIndexOf(' ', end - 1);
                end = space > start ? space : end - 1;
            }
            // A single character wider than the box is still drawn on its own line, so the loop
            // always advances.
            if (end == start) {
                end = start + 1;
            }
            this.font.drawTextClip(graphics, this.text, start, end - start, this.area.x, y);
            y += this.font.getLineHeight();
            start = end;
            // Spaces at a break are skipped, so no line begins with them.
            while (start < value.length() && value.charAt(start) == ' ') {
                ++start;
            }
        }
    }
}
