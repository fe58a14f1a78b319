/*
 * Stand-in for OkGo's com.lzy.okgo.request.base.BodyRequest (OkGo is not served by any registry): a request with
 * a body: JSON, text, bytes or a file when one is set with up*, else the parameters as a form, multipart when
 * there are files or isMultipart is set. Uploads report uploadProgress on the main thread.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

@SuppressWarnings("unchecked")
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    private static final long serialVersionUID = 1L;
    public static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    protected transient MediaType mediaType;
    protected String content;
    protected byte[] bs;
    protected transient File file;
    protected boolean isMultipart;
    protected transient RequestBody requestBody;

    public BodyRequest(String url) {
        super(url);
    }

    public R isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return (R) this;
    }

    public R params(String key, File file) {
        params.put(key, file);
        return (R) this;
    }

    public R params(String key, File file, String fileName) {
        params.put(key, file, fileName);
        return (R) this;
    }

    public R addFileParams(String key, List<File> files) {
        params.putFileParams(key, files);
        return (R) this;
    }

    public R upRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return (R) this;
    }

    public R upString(String string) {
        return upString(string, MEDIA_TYPE_PLAIN);
    }

    public R upString(String string, MediaType mediaType) {
        this.content = string;
        this.mediaType = mediaType;
        return (R) this;
    }

    public R upJson(String json) {
        this.content = json;
        this.mediaType = MEDIA_TYPE_JSON;
        return (R) this;
    }

    public R upJson(JSONObject jsonObject) {
        return upJson(jsonObject.toString());
    }

    public R upJson(JSONArray jsonArray) {
        return upJson(jsonArray.toString());
    }

    public R upBytes(byte[] bs) {
        return upBytes(bs, MEDIA_TYPE_STREAM);
    }

    public R upBytes(byte[] bs, MediaType mediaType) {
        this.bs = bs;
        this.mediaType = mediaType;
        return (R) this;
    }

    public R upFile(File file) {
        return upFile(file, HttpParams.guessMimeType(file.getName()));
    }

    public R upFile(File file, MediaType mediaType) {
        this.file = file;
        this.mediaType = mediaType;
        return (R) this;
    }

    @Override
    public RequestBody generateRequestBody() {
        // OkGo can also copy the text parameters into the URL when isSpliceUrl(true) is set. This
        // stub has no such option, so when a body is set through up* or upRequestBody, the text
        // parameters are not sent at all.
        if (requestBody != null) {
            return requestBody;
        }
        if (content != null && mediaType != null) {
            return RequestBody.create(mediaType, content);
        }
        if (bs != null && mediaType != null) {
            return RequestBody.create(mediaType, bs);
        }
        if (file != null && mediaType != null) {
            return RequestBody.create(mediaType, file);
        }
        if (params.fileParamsMap.isEmpty() && !isMultipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String value : e.getValue()) {
                    form.add(e.getKey(), value);
                }
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String value : e.getValue()) {
                multipart.addFormDataPart(e.getKey(), value);
            }
        }
        for (Map.Entry<String, List<HttpParams.FileWrapper>> e : params.fileParamsMap.entrySet()) {
            for (HttpParams.FileWrapper w : e.getValue()) {
                multipart.addFormDataPart(e.getKey(), w.fileName, RequestBody.create(w.contentType, w.file));
            }
        }
        return multipart.build();
    }

    /** When the query holds no parameters the body does; the URL stays as given. */
    protected okhttp3.Request.Builder bodyBuilder() {
        return withHeaders(new okhttp3.Request.Builder().url(url));
    }

    @Override
    protected RequestBody wrapBody(final RequestBody body) {
        if (body == null || callback == null) {
            return body;
        }
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final Progress progress = new Progress();
                progress.url = url;
                progress.totalSize = contentLength();
                progress.status = Progress.LOADING;
                Sink counting = new ForwardingSink(sink) {
                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        if (progress.advance(byteCount)) {
                            final Progress p = new Progress();
                            p.url = progress.url;
                            p.totalSize = progress.totalSize;
                            p.currentSize = progress.currentSize;
                            p.fraction = progress.fraction;
                            p.speed = progress.speed;
                            p.status = progress.status;
                            OkGo.getInstance().getDelivery().post(() -> callback.uploadProgress(p));
                        }
                    }
                };
                BufferedSink buffered = Okio.buffer(counting);
                body.writeTo(buffered);
                buffered.flush();
            }
        };
    }
}
