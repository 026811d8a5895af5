// Stand-in for the Eko AePS gateway SDK's EkoPayActivity (library not served; the fingerprint
// device and Eko's servers can't be had).
package in.co.eko.ekopay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Takes the partner extras (product, secret_key, developer_key, initiator_id, user_code,
 * callback_url...) and answers at once the way the gateway reports a closed session: RESULT_CANCELED
 * with "result", a JSON text naming the product and saying no transaction was made.
 */
public class EkoPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            JSONObject answer = new JSONObject();
            answer.put("product", getIntent().getStringExtra("product"));
            answer.put("message", "Cancelled: no transaction was made");
            result.putExtra("result", answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
