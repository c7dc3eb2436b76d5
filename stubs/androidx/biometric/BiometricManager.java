package androidx.biometric;

/**
 * Stand-in for the AndroidX biometric manager (the biometric library can't be had here); only the
 * kinds of authentication a prompt may allow.
 */
public final class BiometricManager {
    private BiometricManager() {
    }

    public interface Authenticators {
        int BIOMETRIC_WEAK = 0x00FF;
        int DEVICE_CREDENTIAL = 1 << 15;
    }
}
