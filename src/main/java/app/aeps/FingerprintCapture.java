package app.aeps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Takes the customer's fingerprint for an AEPS transaction through the RD service app of the
 * connected fingerprint device (the UIDAI capture intent). The device app answers with the PID
 * block: the encrypted biometric record the bank checks against Aadhaar.
 */
public final class FingerprintCapture {

    public static final String ACTION_CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";
    /** One finger, XML PID block, production environment, 10 s to place the finger. */
    public static final String PID_OPTIONS = "<?xml version=\"1.0\"?><PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" posh=\"UNKNOWN\" env=\"P\" /></PidOptions>";

    /**
     * Starts the capture; its result comes back to the activity's onActivityResult with
     * requestCode. False when no RD service app is installed, so nothing was started.
     */
    public static boolean start(Activity activity, int requestCode) {
        Intent intent = new Intent(ACTION_CAPTURE);
        intent.putExtra("PID_OPTIONS", PID_OPTIONS);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The PID block from a capture result, or null when there is none or the device reported an
     * error (a Resp errCode other than 0).
     */
    public static String getPidData(Intent data) {
        if (data == null) {
            return null;
        }
        String pidData = data.getStringExtra("PID_DATA");
        if (pidData == null || !pidData.replace(" ", "").contains("errCode=\"0\"")) {
            return null;
        }
        return pidData;
    }
}
