/*
 * Encodes bytes to standard Base64 text (A-Z, a-z, 0-9, '+', '/', '=' padding) and decodes it
 * back, using two lookup tables built once in the static block. Encoding handles whole 3-byte
 * groups and then pads the last 1 or 2 bytes. Decoding strips whitespace, checks that the length
 * is a multiple of four, and handles the final quartet separately because only it may hold
 * padding. Decoding returns null on malformed input rather than throwing.
 */
package com.xy.common.xysdk.util;

public final class Base64 {
    private static char[] ENCODE_TABLE;
    private static byte[] DECODE_TABLE;
    private static char PAD_CHAR = '=';

    /**
     * Compacts non-whitespace chars to the front of the array in place and returns how many
     * remain; chars past that count are left stale.
     */
    private static int removeWhitespace(char data[]) {
        if (data == null)
            return 0;

        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }

        // fillChar is the leftover bit count: 0, 8 or 16. For 4 bytes, 32 bits give one full chunk
        // and fillChar 8, so the output is 8 chars ending in '=='.
        int dataBits = data.length * 8;
        int fillChar = dataBits % 24;
        int chunkCount = dataBits / 24;

        char chunkChars[] = new char[((fillChar != 0) ? (chunkCount + 1) * 4
                : chunkCount * 4)];

        int dataPos = 0, charPos = 0;

        for (int count = 0; count < chunkCount; count++) {
            byte byte3, byte2, byte1;

            byte1 = data[dataPos++];
            byte2 = data[dataPos++];
            byte3 = data[dataPos++];

            byte l_b2 = (byte) (byte2 & (byte) 0x0F);
            byte l_b1 = (byte) (byte1 & (byte) 0x03);

            // Java sign-extends a negative byte when shifting, so the XOR clears the copied sign
            // bits. For 0xFF, -1 ^ 0xC0 leaves 0x3F, index 63. The same applies to b2part and
            // b3part with their own masks.
            byte b1part = ((byte1 & (byte) 0x80) == 0) ? (byte) (byte1 >> 2)
                    : (byte) ((byte1 >> 2) ^ (byte) 0xC0);

            byte b2part = ((byte2 & (byte) 0x80) == 0) ? (byte) (byte2 >> 4)
                    : (byte) ((byte2 >> 4) ^ (byte) 0xF0);

            byte b3part = ((byte3 & (byte) 0x80) == 0) ? (byte) (byte3 >> 6)
                    : (byte) ((byte3 >> 6) ^ (byte) 0xFC);

            // Each 3-byte group becomes four 6-bit indexes: bytes 0x4D, 0x61, 0x6E ('M', 'a', 'n')
            // give 19, 22, 5, 46, which is TWFu.
            chunkChars[charPos++] = ENCODE_TABLE[b1part];
            chunkChars[charPos++] = ENCODE_TABLE[b2part | (l_b1 << 4)];
            chunkChars[charPos++] = ENCODE_TABLE[b3part | (l_b2 << 2)];
            chunkChars[charPos++] = ENCODE_TABLE[byte3 & 0x3F];
        }

        // One leftover byte fills two characters, the second holding its low 2 bits shifted up,
        // followed by two pads.
        if (fillChar == 8) {
            byte byte1 = data[dataPos];
            byte l_b1 = (byte) (byte1 & (byte) 0x03);
            byte b1part = ((byte1 & (byte) 0x80) == 0) ? (byte) (byte1 >> 2)
                    : (byte) ((byte1 >> 2) ^ (byte) 0xC0);
            chunkChars[charPos++] = ENCODE_TABLE[b1part];
            chunkChars[charPos++] = ENCODE_TABLE[l_b1 << 4];
            chunkChars[charPos++] = PAD_CHAR;
            chunkChars[charPos++] = PAD_CHAR;
        } else if (fillChar == 16) {
            // Two leftover bytes fill three characters plus one pad.
            byte byte1 = data[dataPos++];
            byte byte2 = data[dataPos];

            byte l_b2 = (byte) (byte2 & (byte) 0x0F);
            byte l_b1 = (byte) (byte1 & (byte) 0x03);

            byte b1part = ((byte1 & (byte) 0x80) == 0) ? (byte) (byte1 >> 2)
                    : (byte) ((byte1 >> 2) ^ (byte) 0xC0);
            byte b2part = ((byte2 & (byte) 0x80) == 0) ? (byte) (byte2 >> 4)
                    : (byte) ((byte2 >> 4) ^ (byte) 0xF0);

            chunkChars[charPos++] = ENCODE_TABLE[b1part];
            chunkChars[charPos++] = ENCODE_TABLE[b2part | (l_b1 << 4)];
            chunkChars[charPos++] = ENCODE_TABLE[l_b2 << 2];
            chunkChars[charPos++] = PAD_CHAR;
        }

        return new String(chunkChars);
    }

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }

        char[] base64Data = encoded.toCharArray();
        // remove white spaces
        int len = removeWhitespace(base64Data);

        // After whitespace removal the length must be a multiple of four, otherwise null; an empty
        // or all-whitespace string gives an empty array.
        if (len % 4 != 0) {
            return null;// should be divisible by four
        }

        int numberQuadruple = (len / 4);

        if (numberQuadruple == 0) {
            return new byte[0];
        }

        byte decodedData[] = null;
        byte b1 = 0, b2 = 0, b3 = 0, b4 = 0;
        char d1 = 0, d2 = 0, d3 = 0, d4 = 0;

        int i = 0, encodedIndex = 0, dataIndex = 0;
        // Sized for full quartets; when the last quartet has padding a shorter copy is returned
        // instead.
        decodedData = new byte[(numberQuadruple) * 3];

        // All quartets but the last must hold four alphabet chars, so a '=' in the middle returns
        // null.
        for (; i < numberQuadruple - 1; i++) {
            if (!isValidChar(d1 = base64Data[dataIndex++])
                    || !isValidChar(d2 = base64Data[dataIndex++])
                    || !isValidChar(d3 = base64Data[dataIndex++])
                    || !isValidChar(d4 = base64Data[dataIndex++])) {
                return null;// if found "no data" just return null
            }

            b1 = DECODE_TABLE[d1];
            b2 = DECODE_TABLE[d2];
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];

            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
        }

        if (!isValidChar(d1 = base64Data[dataIndex++])
                || !isValidChar(d2 = base64Data[dataIndex++])) {
            return null;// if found "no data" just return null
        }

        b1 = DECODE_TABLE[d1];
        b2 = DECODE_TABLE[d2];

        d3 = base64Data[dataIndex++];
        d4 = base64Data[dataIndex++];
        if (!isValidChar(d3) || !isValidChar(d4)) {// Check if they are PAD
            // characters
            if (isPadding(d3) && isPadding(d4)) {
                // With 'xx==' only one byte is encoded, so the low 4 bits of the second char must
                // be zero. 'TQ==' gives T=19 and Q=16, which yield the single byte 77, 'M'.
                if ((b2 & 0xf) != 0)// last 4 bits should be zero
                {
                    return null;
                }
                byte[] tmp = new byte[i * 3 + 1];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
                return tmp;
            } else if (!isPadding(d3) && isPadding(d4)) {
                // With 'xxx=' two bytes are encoded. 'TWE=' gives 19, 22, 4, which yield 77 and 97
                // ('M', 'a'), and 4 has the required zero low bits.
                b3 = DECODE_TABLE[d3];
                if ((b3 & 0x3) != 0)// last 2 bits should be zero
                {
                    return null;
                }
                byte[] tmp = new byte[i * 3 + 2];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                tmp[encodedIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                return tmp;
            } else {
                return null;// an error like "xx."
            }
        } else {// No PAD e.g 3cQl
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];
            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);

        }
        return decodedData;

    }

    private static boolean isValidChar(char ch) {
        // Only chars below 128 can index DECODE_TABLE; anything above is rejected before lookup.
        if (ch >= 0x80) {
            return false;// outside of table
        }

        if (DECODE_TABLE[ch] == -1) {
            return false;// not base64 char
        }

        return true;
    }

    private static boolean isPadding(char ch) {
        return ch == PAD_CHAR;
    }

    static {
        DECODE_TABLE = new byte[128];

        int i, j;
        for (i = 0; i < 128; i++) {
            // Every entry starts at -1 so isValidChar can reject chars outside the alphabet,
            // including '='.
            DECODE_TABLE[i] = (byte) 0xffffffff;
        }
        for (i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }

        for (i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        ENCODE_TABLE = new char[64];
        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }

        for (i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }
}
