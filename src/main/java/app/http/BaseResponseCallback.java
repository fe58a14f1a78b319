package app.http;

import app.callback.StringResponseCallback;

/** A {@link StringResponseCallback} that takes the body as text (the workout uploads name it so). */
public class BaseResponseCallback extends StringResponseCallback<String> {

    public BaseResponseCallback(int mode) {
        super(mode);
    }
}
