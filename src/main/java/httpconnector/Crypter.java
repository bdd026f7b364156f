/*
 * Encodes a string's default-charset bytes as pairs of output bytes, each input byte raised by its
 * index, and decodes by summing each pair and subtracting the index.
 */
package httpconnector;

public final class Crypter {
    public static byte[] encrypt(final String text) {
        byte[] out;
        final byte[] in = text.getBytes();
        out = new byte[in.length * 2];
        for (int i = 0; i < in.length; i++) {
            // Shifting by position means a byte 65 at index 2 becomes 67, which is written to
            // out[4].
            final int n = in[i] + i;
            out[i * 2] = (byte) (n & 255);     //LSB
            out[i * 2 + 1] = (byte) (n & 255 << 8);
        }
        System.out.println("Crypted:" + new String(out));
        return out;
    }

    public static String decrypt(final byte[] in) {
        final byte[] out = new byte[in.length / 2];
        for (int i = 0; i < out.length; i++) {
            final int n = in[i * 2] + in[i * 2 + 1];
            out[i] = (byte) (n - i);
        }
        return new String(out);
    }
}
