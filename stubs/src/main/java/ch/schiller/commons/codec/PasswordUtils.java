package ch.schiller.commons.codec;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

// Replacement for the missing library type ch.schiller.commons.codec.PasswordUtils, written from its callers: salted
// PBKDF2 password hashes stored as "iterations:salt:hash" (Base64), never the plain password.
public final class PasswordUtils
{
    private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final int ITERATIONS = 20000;
    private static final int SALT_BYTES = 16;
    private static final int HASH_BITS = 256;
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordUtils()
    {
    }

    public static String encryptPassword(final String password)
    {
        final byte[] salt = new byte[SALT_BYTES];
        RANDOM.nextBytes(salt);
        final byte[] hash = hash(password, salt, ITERATIONS);
        final Base64.Encoder enc = Base64.getEncoder();
        return ITERATIONS + ":" + enc.encodeToString(salt) + ":" + enc.encodeToString(hash);
    }

    /** True if the plain password matches the stored hash. */
    public static boolean checkPassword(final String password, final String storedHash)
    {
        if (password == null || storedHash == null)
        {
            return false;
        }
        final String[] parts = storedHash.split(":");
        if (parts.length != 3)
        {
            return false;
        }
        try
        {
            final Base64.Decoder dec = Base64.getDecoder();
            final byte[] salt = dec.decode(parts[1]);
            final byte[] expected = dec.decode(parts[2]);
            return MessageDigest.isEqual(expected, hash(password, salt, Integer.parseInt(parts[0])));
        }
        catch (final IllegalArgumentException e)
        {
            return false;
        }
    }

    private static byte[] hash(final String password, final byte[] salt, final int iterations)
    {
        try
        {
            final PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, HASH_BITS);
            return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
        }
        catch (final GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
