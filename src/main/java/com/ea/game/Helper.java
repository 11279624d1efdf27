package com.ea.game;

/**
 * A rectangle.
 */
public class Helper {
    public int x;
    public int y;
    public int width;
    public int height;

    public Helper() {
    }

    public Helper(int x, int y, int width, int height) {
        this.set(x, y, width, height);
    }

    public final void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Cuts this rectangle down to its overlap with other; no overlap leaves it 0 wide or tall. */
    public final void intersect(Helper other) {
        // Right and bottom are taken from both rectangles before x and y move. Example:
        // (0,0,10,10) with (5,5,10,10) gives (5,5,5,5).
        int right = Math.min(this.x + this.width, other.x + other.width);
        int bottom = Math.min(this.y + this.height, other.y + other.height);
        this.x = Math.max(this.x, other.x);
        this.y = Math.max(this.y, other.y);
        this.width = Math.max(0, right - this.x);
        this.height = Math.max(0, bottom - this.y);
    }
}
