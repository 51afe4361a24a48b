/*
 * Combines a counter-mode key with a separate MAC. Encrypt writes a random IV followed by the
 * ciphertext, then appends a MAC over the associated data, that IV and ciphertext, and the
 * associated data's length in bits. Decrypt strips tagLength bytes from the end and checks the MAC
 * over the same layout before any decryption. It then reads the IV back and decrypts the
 * remainder. Both methods assume ctrParams is a CtrKey, or the cast throws ClassCastException, and
 * that tagLength equals the size computeMac produces.
 */
package app.crypto.aead;

import app.common.Strings;
import app.crypto.primitives.AeadPrimitive;
import app.crypto.primitives.MacPrimitive;
import app.runtime2.RuntimeUtils;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;

public final class EncryptThenMacAead implements AeadPrimitive {
    public final CtrKeyParameters ctrParams;
    public final MacPrimitive mac;
    public final int tagLength;

    public EncryptThenMacAead(CtrKeyParameters keyParams, MacPrimitive mac, int tagLength) {
        this.ctrParams = keyParams;
        this.mac = mac;
        this.tagLength = tagLength;
    }

    // Output is IV || ciphertext || MAC(associatedData || IV || ciphertext || associatedData bit length).
    @Override
    public final byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        CtrKey ctrKey = (CtrKey) this.ctrParams;
        // Keeps ivSize plus the plaintext length within int range, so the output array can be
        // allocated; with a 16-byte IV the largest accepted plaintext is 2147483631 bytes.
        if (plaintext.length > Integer.MAX_VALUE - ctrKey.ivSize) {
            throw new GeneralSecurityException(Strings.messageWithValue(Integer.MAX_VALUE - ctrKey.ivSize, "plaintext length can not exceed "));
        }
        byte[] ciphertext = new byte[ctrKey.ivSize + plaintext.length];
        byte[] iv = RandomBytes.randomBytes(ctrKey.ivSize);
        System.arraycopy(iv, 0, ciphertext, 0, ctrKey.ivSize);
        ctrKey.crypt(plaintext, 0, plaintext.length, ciphertext, ctrKey.ivSize, iv, true);

        // Null associated data counts as empty, so null and an empty array give the same MAC input
        // and the same tag.
        if (associatedData == null) {
            associatedData = new byte[0];
        }
        // ByteBuffer writes the bit count big-endian, so 3 bytes of associated data append seven
        // zero bytes and then 24.
        return RuntimeUtils.concatByteArrays(ciphertext, this.mac.computeMac(RuntimeUtils.concatByteArrays(associatedData, ciphertext, Arrays.copyOf(ByteBuffer.allocate(8).putLong(associatedData.length * 8L).array(), 8))));
    }

    @Override
    public final byte[] decrypt(byte[] ciphertext, byte[] associatedData) {
        try {
            // An input of exactly tagLength bytes passes this check with nothing left for the IV.
            // It is still MAC-checked and then fails the IV length check further down.
            if (ciphertext.length < this.tagLength) {
                throw new GeneralSecurityException("ciphertext too short");
            }
            byte[] ivAndCiphertext = Arrays.copyOfRange(ciphertext, 0, ciphertext.length - this.tagLength);
            byte[] tag = Arrays.copyOfRange(ciphertext, ciphertext.length - this.tagLength, ciphertext.length);
            if (associatedData == null) {
                associatedData = new byte[0];
            }
            // The MAC input is rebuilt in exactly the order encrypt used, and no decryption
            // happens unless verifyMac returns normally.
            this.mac.verifyMac(tag, RuntimeUtils.concatByteArrays(associatedData, ivAndCiphertext, Arrays.copyOf(ByteBuffer.allocate(8).putLong(associatedData.length * 8L).array(), 8)));
            CtrKey ctrKey = (CtrKey) this.ctrParams;
            if (ivAndCiphertext.length >= ctrKey.ivSize) {
                byte[] iv = new byte[ctrKey.ivSize];
                System.arraycopy(ivAndCiphertext, 0, iv, 0, ctrKey.ivSize);
                byte[] plaintext = new byte[ivAndCiphertext.length - ctrKey.ivSize];
                ctrKey.crypt(ivAndCiphertext, ctrKey.ivSize, ivAndCiphertext.length - ctrKey.ivSize, plaintext, 0, iv, false);
                return plaintext;
            }
            throw new GeneralSecurityException("ciphertext too short");
        } catch (Throwable th) {
            // Every failure, including the GeneralSecurityException thrown above, leaves decrypt
            // unchanged even though decrypt declares no checked exceptions.
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
