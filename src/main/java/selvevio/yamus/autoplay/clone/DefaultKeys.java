package selvevio.yamus.autoplay.clone;

import java.security.SecureRandom;

/**
 * A fresh key for an empty key argument: 32 random letters and digits.
 */
public final class DefaultKeys {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private DefaultKeys() {
    }

    public static String create() {
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 32; i++)
            key.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return key.toString();
    }
}
