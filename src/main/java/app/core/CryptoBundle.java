/*
 * Plain holder grouping a text, its bytes and a label in public fields.
 */
package app.core;

public final class CryptoBundle {
    public String text;
    public byte[] bytes;
    public String label;

    public CryptoBundle() {}

    public CryptoBundle(String text, byte[] bytes, String label) {
        this.text = text;
        this.bytes = bytes;
        this.label = label;
    }
}
