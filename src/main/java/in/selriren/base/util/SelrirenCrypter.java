/*
 * Encrypts and decrypts password strings with Blowfish under a fixed in-class key, carrying the
 * ciphertext as Base64 text. encrypt and decrypt undo each other only when both run with the same
 * key bytes and algorithm and the same platform default charset, because String.getBytes and new
 * String use that charset.
 */
package in.selriren.base.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.tomcat.util.codec.binary.Base64;

public class SelrirenCrypter {
    private static byte[] SELRIREN_PASSWORD_CRYPTO_KEY = new byte[]{'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '0'};
    private static String SELRIREN_PASSWORD_CRYPTO_ALGORITHM = "Blowfish";

    public static String encrypt(String password)
    {
        byte[] encryptedPassword = null;

        try
        {
            // A new key spec and Cipher are built on every call, so the static methods share no
            // cipher state between threads.
            SecretKeySpec key = new SecretKeySpec(SELRIREN_PASSWORD_CRYPTO_KEY,SELRIREN_PASSWORD_CRYPTO_ALGORITHM);
            // The bare name Blowfish, with no mode or padding, uses the provider's default
            // transformation, and the decrypting side must resolve to the same one.
            Cipher cipher = Cipher.getInstance(SELRIREN_PASSWORD_CRYPTO_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // A null password throws NullPointerException, which this catch does not cover.
            encryptedPassword = cipher.doFinal(password.getBytes());
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException exception)
        {
            Logger.getLogger(SelrirenCrypter.class.getName()).log(Level.SEVERE, null, exception);
        }

        return Base64.encodeBase64String(encryptedPassword);
    }

    public static String decrypt(String encryptedPassword)
    {
        byte[] decryptedPassword = null;

        try
        {
            SecretKeySpec key = new SecretKeySpec(SELRIREN_PASSWORD_CRYPTO_KEY,SELRIREN_PASSWORD_CRYPTO_ALGORITHM);
            Cipher cipher = Cipher.getInstance(SELRIREN_PASSWORD_CRYPTO_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key);

            decryptedPassword = cipher.doFinal(Base64.decodeBase64(encryptedPassword));
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException exception)
        {
            Logger.getLogger(SelrirenCrypter.class.getName()).log(Level.SEVERE, null, exception);
        }

        // Returns null when doFinal fails, for example with a BadPaddingException on data that was
        // not encrypted under this key.
        return decryptedPassword != null ? new String(decryptedPassword) : null;
    }
}
