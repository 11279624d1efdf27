package unnamed;

/**
 * A piece of text. The text table fills the same Text again when it is reused, so a holder keeps
 * its object and sees the new words.
 */
public class Text {
    /**
     * Package-private so that TileLoader.fill can change the words in place.
     */
    String value;

    public Text() {
        this("");
    }

    public Text(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
