package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The keystores that exported apps are signed with, kept in the app's files folder: the user's
 * own (keystore.user, made from the developer menu) and the automatic one (keystore.auto). Each
 * holds one key, "cert", with its certificate.
 */
public final class KeystoreUtil {

    private static final String TYPE = "PKCS12";
    private static final String ALIAS = "cert";

    private KeystoreUtil() {
    }

    private static File file(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    public static File getKeystoreFile(Context context) {
        return file(context, "keystore.user");
    }

    /** Keystores can be made on this device. */
    public static boolean hasKeystore(Context context) {
        try {
            KeyStore.getInstance(TYPE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A user keystore exists, so its certificate password has to be asked for. */
    public static boolean needsPassword(Context context) {
        return getKeystoreFile(context).exists();
    }

    /** The automatic keystore has been made before and can be used without asking. */
    public static boolean canAutoCreate(Context context) {
        return file(context, "keystore.auto").exists();
    }

    public static Intent getCreateIntent(Context context) {
        return hasKeystore(context) ? new Intent(context, CreateKeyStore.class) : null;
    }

    /**
     * Makes the keystore named fileName from CreateKeyStore's answer: keystore password "ksp",
     * certificate password "ctp".
     */
    public static boolean handleResult(Context context, int resultCode, Intent data, String fileName) {
        if (resultCode != Activity.RESULT_OK || data == null)
            return false;
        String storePass = data.getStringExtra("ksp"), keyPass = data.getStringExtra("ctp");
        if (storePass == null || keyPass == null)
            return false;
        try {
            KeyStore store = KeyStore.getInstance(TYPE);
            store.load(null, null);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            store.setKeyEntry(ALIAS, pair.getPrivate(), keyPass.toCharArray(), new Certificate[]{selfSigned(pair)});
            try (OutputStream out = new FileOutputStream(file(context, fileName))) {
                store.store(out, storePass.toCharArray());
            }
            return true;
        } catch (Exception e) {
            Log.warn("KeystoreUtil", "create " + fileName + ": " + e);
            return false;
        }
    }

    /** A certificate of the key pair signed by its own key, valid for 25 years. */
    private static X509Certificate selfSigned(KeyPair pair) throws Exception {
        X500Name name = new X500Name("CN=" + ALIAS);
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now), new Date(now + 25L * 365 * 24 * 3600 * 1000), name, pair.getPublic());
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
    }

    /** No user keystore, or one that can be read. */
    public static boolean isKeystoreValid(Context context) {
        File f = getKeystoreFile(context);
        if (!f.exists())
            return true;
        try (InputStream in = new FileInputStream(f)) {
            KeyStore.getInstance(TYPE).load(in, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Copies the user keystore next to the data backups; true also when there is none. */
    public static boolean backup(Context context) {
        File f = getKeystoreFile(context);
        if (!f.exists())
            return true;
        File dir = BackupFileStore.getBackupDir(true);
        if (dir == null)
            return false;
        try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(new File(dir, f.getName()))) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The SHA-1 checksum of the user keystore's certificate, or null when the store password does not open it. */
    public static String computeChecksum(Context context, String password) {
        if (password == null)
            return null;
        try (InputStream in = new FileInputStream(getKeystoreFile(context))) {
            KeyStore store = KeyStore.getInstance(TYPE);
            store.load(in, password.toCharArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(store.getCertificate(ALIAS).getEncoded())) {
                if (sb.length() > 0)
                    sb.append(':');
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
