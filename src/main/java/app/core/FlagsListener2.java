package app.core;

public interface FlagsListener2 {
    void onFlagsChanged(boolean advancedEncryption, boolean publicKeyRotation, boolean anomalyDetect);
}
