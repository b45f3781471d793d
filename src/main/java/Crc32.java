/**
 * Computes a standard CRC-32 over part of a byte array and writes the checksum in place after it.
 * The lookup table is built once, on the first call, and reused by later calls.
 */
public final class Crc32 {
    private static int[] crcTable = null;

    // Computes the CRC-32 of the 4 bytes before off plus len bytes and writes it right after the data
    public static byte[] appendCrc32(final byte[] d, final int off, final int len) {
        final int nlen = len + 4;
        // The table is built lazily with the reflected polynomial, one 8-step shift per entry, and
        // kept for later calls.
        if (Crc32.crcTable == null) {
            Crc32.crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 0x1) == 0x1) {
                        c = (c >>> 1 ^ 0xedb88320);
                    } else {
                        c >>>= 1;
                    }
                }
                crcTable[n] = c;
            }
        }
        // Starting at all ones and inverting at the end give the usual CRC-32 result.
        int crc = -1;
        // Needs off of at least 4, and d must hold 4 more bytes after off + len for the checksum.
        for (int i = off - 4; i < off - 4 + nlen; ++i) {
            crc = (crc >>> 8 ^ crcTable[(d[i] ^ crc) & 0xFF]);
        }
        crc = ~crc;
        final int o = off + len;
        // Stored most significant byte first.
        d[o] = (byte)(crc >>> 24);
        d[o + 1] = (byte)(crc >> 16);
        d[o + 2] = (byte)(crc >> 8);
        d[o + 3] = (byte)crc;
        return d;
    }
}
