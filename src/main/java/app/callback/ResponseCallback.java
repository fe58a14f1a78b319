package app.callback;

/** A {@link StringResponseCallback} that takes the body as text. */
public class ResponseCallback extends StringResponseCallback<String> {

    public ResponseCallback(int mode) {
        super(mode);
    }
}
