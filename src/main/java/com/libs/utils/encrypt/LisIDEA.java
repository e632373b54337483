package com.libs.utils.encrypt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * IDEA block cipher (64-bit blocks, 128-bit key, 8 rounds plus the output transformation) over a
 * fixed key shared with the server. Strings are UTF-8 encoded, padded PKCS#5-style to whole
 * blocks, enciphered block by block (ECB) and written as upper-case hex.
 */
public class LisIDEA {

    private static final int ROUNDS = 8;
    private static final int SUBKEYS = 6 * ROUNDS + 4;
    private static final int BLOCK = 8;

    /** The 128-bit key. */
    private static final byte[] KEY = {
            (byte) 0x4c, (byte) 0x69, (byte) 0x73, (byte) 0x49, (byte) 0x44, (byte) 0x45, (byte) 0x41, (byte) 0x2d,
            (byte) 0x9e, (byte) 0x37, (byte) 0x79, (byte) 0xb9, (byte) 0x7f, (byte) 0x4a, (byte) 0x7c, (byte) 0x15
    };

    private final int[] encKey;
    private final int[] decKey;

    public LisIDEA() {
        encKey = expandKey(KEY);
        decKey = invertKey(encKey);
    }

    public String encryptString(String plain) {
        if (plain == null) {
            plain = "";
        }
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        int pad = BLOCK - data.length % BLOCK;
        byte[] padded = new byte[data.length + pad];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int i = data.length; i < padded.length; i++) {
            padded[i] = (byte) pad;
        }
        for (int off = 0; off < padded.length; off += BLOCK) {
            crypt(padded, off, encKey);
        }
        return toHex(padded);
    }

    /**
     * Reverses encryptString; throws IllegalArgumentException for text that is not valid cipher
     * hex or whose padding is wrong.
     */
    public String decryptString(String hex) {
        byte[] data = fromHex(hex);
        if (data.length == 0 || data.length % BLOCK != 0) {
            throw new IllegalArgumentException("cipher text is not a whole number of blocks");
        }
        for (int off = 0; off < data.length; off += BLOCK) {
            crypt(data, off, decKey);
        }
        int pad = data[data.length - 1] & 0xff;
        if (pad < 1 || pad > BLOCK) {
            throw new IllegalArgumentException("bad padding");
        }
        for (int i = data.length - pad; i < data.length; i++) {
            if ((data[i] & 0xff) != pad) {
                throw new IllegalArgumentException("bad padding");
            }
        }
        return new String(data, 0, data.length - pad, StandardCharsets.UTF_8);
    }

    /** Multiplication modulo 2^16 + 1, where the word 0 stands for 2^16. */
    private static int mul(int a, int b) {
        long x = a == 0 ? 0x10000 : a;
        long y = b == 0 ? 0x10000 : b;
        long r = (x * y) % 0x10001;
        return (int) (r & 0xffff);
    }

    /** Multiplicative inverse modulo 2^16 + 1 (a prime), by Fermat: a^(p-2). */
    private static int mulInv(int a) {
        long base = a == 0 ? 0x10000 : a;
        long result = 1;
        long e = 0x10001 - 2;
        while (e > 0) {
            if ((e & 1) != 0) {
                result = result * base % 0x10001;
            }
            base = base * base % 0x10001;
            e >>= 1;
        }
        return (int) (result & 0xffff);
    }

    private static int addInv(int a) {
        return (0x10000 - a) & 0xffff;
    }

    /** The 52 encryption subkeys: successive 16-bit words of the key, rotated left 25 bits after every 8. */
    private static int[] expandKey(byte[] key) {
        long hi = 0;
        long lo = 0;
        for (int i = 0; i < 8; i++) {
            hi = (hi << 8) | (key[i] & 0xff);
            lo = (lo << 8) | (key[i + 8] & 0xff);
        }
        int[] k = new int[SUBKEYS];
        int n = 0;
        while (n < SUBKEYS) {
            for (int i = 0; i < 8 && n < SUBKEYS; i++) {
                long word = i < 4 ? hi >>> (48 - 16 * i) : lo >>> (48 - 16 * (i - 4));
                k[n++] = (int) (word & 0xffff);
            }
            long newHi = (hi << 25) | (lo >>> 39);
            long newLo = (lo << 25) | (hi >>> 39);
            hi = newHi;
            lo = newLo;
        }
        return k;
    }

    /**
     * Decryption subkeys, laid out so that crypt() runs the inverse cipher: for each round taken
     * in reverse, the inverses of its multiply/add keys (the two add keys trade places except for
     * the first and last group) followed by the multiply-add keys of the round before it.
     */
    private static int[] invertKey(int[] ek) {
        int[] dk = new int[SUBKEYS];
        for (int r = 0; r <= ROUNDS; r++) {
            int src = 6 * (ROUNDS - r);
            int dst = 6 * r;
            dk[dst] = mulInv(ek[src]);
            if (r == 0 || r == ROUNDS) {
                dk[dst + 1] = addInv(ek[src + 1]);
                dk[dst + 2] = addInv(ek[src + 2]);
            } else {
                dk[dst + 1] = addInv(ek[src + 2]);
                dk[dst + 2] = addInv(ek[src + 1]);
            }
            dk[dst + 3] = mulInv(ek[src + 3]);
            if (r < ROUNDS) {
                dk[dst + 4] = ek[src - 2];
                dk[dst + 5] = ek[src - 1];
            }
        }
        return dk;
    }

    /** Runs one 8-byte block at off through the cipher in place with the given subkeys. */
    private static void crypt(byte[] block, int off, int[] k) {
        int x1 = ((block[off] & 0xff) << 8) | (block[off + 1] & 0xff);
        int x2 = ((block[off + 2] & 0xff) << 8) | (block[off + 3] & 0xff);
        int x3 = ((block[off + 4] & 0xff) << 8) | (block[off + 5] & 0xff);
        int x4 = ((block[off + 6] & 0xff) << 8) | (block[off + 7] & 0xff);
        int p = 0;
        for (int r = 0; r < ROUNDS; r++) {
            x1 = mul(x1, k[p++]);
            x2 = (x2 + k[p++]) & 0xffff;
            x3 = (x3 + k[p++]) & 0xffff;
            x4 = mul(x4, k[p++]);
            // Multiply-add structure on (x1 ^ x3, x2 ^ x4).
            int t0 = mul(x1 ^ x3, k[p++]);
            int t1 = mul(((x2 ^ x4) + t0) & 0xffff, k[p++]);
            int t2 = (t0 + t1) & 0xffff;
            x1 ^= t1;
            x4 ^= t2;
            // The middle words are mixed and swapped.
            int y2 = x3 ^ t1;
            x3 = x2 ^ t2;
            x2 = y2;
        }
        // Output transformation; the final swap is undone.
        int o1 = mul(x1, k[p++]);
        int o2 = (x3 + k[p++]) & 0xffff;
        int o3 = (x2 + k[p++]) & 0xffff;
        int o4 = mul(x4, k[p]);
        block[off] = (byte) (o1 >>> 8);
        block[off + 1] = (byte) o1;
        block[off + 2] = (byte) (o2 >>> 8);
        block[off + 3] = (byte) o2;
        block[off + 4] = (byte) (o3 >>> 8);
        block[off + 5] = (byte) o3;
        block[off + 6] = (byte) (o4 >>> 8);
        block[off + 7] = (byte) o4;
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd-length hex");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            int hiNibble = Character.digit(hex.charAt(i), 16);
            int loNibble = Character.digit(hex.charAt(i + 1), 16);
            if (hiNibble < 0 || loNibble < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out.write((hiNibble << 4) | loNibble);
        }
        return out.toByteArray();
    }
}
