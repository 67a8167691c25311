package consent;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.cymelio.livetalkrandome.R;

/**
 * Asks the user for consent with a plain dialog (agree / disagree) and reports the answer to a
 * ConsentListener.
 */
public class ConsentManager {
    public static final int RESULT_AGREED = 0;
    public static final int RESULT_DISMISSED = 1;
    public static final int RESULT_DECLINED = 2;

    private final Context context;

    private ConsentManager(Context context) {
        this.context = context;
    }

    /** A manager for this context; the context is not kept beyond the returned object. */
    public static ConsentManager getInstance(Context context) {
        return new ConsentManager(context);
    }

    public Request newRequest() {
        return new Request();
    }

    public class Request {
        /** Shows the dialog; without a running activity to show it in, onFailure is called. */
        public void start(ConsentListener listener) {
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                listener.onFailure();
                return;
            }
            new AlertDialog.Builder(context)
                    .setTitle(R.string.consent_title)
                    .setMessage(R.string.consent_message)
                    .setPositiveButton(R.string.consent_agree, (d, w) -> listener.onResult(RESULT_AGREED))
                    .setNegativeButton(R.string.consent_disagree, (d, w) -> listener.onResult(RESULT_DECLINED))
                    .setOnCancelListener(d -> listener.onResult(RESULT_DISMISSED))
                    .show();
        }
    }
}
