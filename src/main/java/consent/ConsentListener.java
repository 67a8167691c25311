package consent;

/**
 * The answer to a consent request. onResult gets 0 when the user agreed, 2 when the user
 * declined and 1 when the dialog was dismissed without an answer; onFailure when no dialog could
 * be shown.
 */
public interface ConsentListener {
    void onResult(int errorCode);

    void onFailure();
}
