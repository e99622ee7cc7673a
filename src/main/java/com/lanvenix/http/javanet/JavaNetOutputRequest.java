/*
 * Adds request-body handling for methods that send output. It turns the connection's output flag
 * on, keeps caching off, and accepts one body source: form parameters, a string or an InputStream.
 * The setters reject conflicting sources and fix the streaming length when the size is known.
 * writeRequest, called by the base fetch after connecting, sends whichever source was set, and
 * copyState carries the body into clones.
 */
package com.lanvenix.http.javanet;

import android.content.Context;

import com.lanvenix.http.NameValuePair;
import com.lanvenix.http.cache.DataUtils;
import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for JavaNet implementations of {@link HttpOutputRequest}
 * 
 *
 * @param <Result> The result type for this request
 */
public abstract class JavaNetOutputRequest<Result> extends JavaNetHttpRequest<Result> {
    /**
     * setPostParameters also stores the encoded form of these pairs in postBody, so both fields
     * are set together in that case.
     */
    private List<NameValuePair> parameters = null;
    private String postBody = null;
    private InputStream postBodyStream = null;

    public JavaNetOutputRequest(Context context, String url, IDataConverter<Result> converter) {
        super(context,url,converter);
    }

    @Override
    protected boolean isDoingOutput() {
        return true;
    }

    @Override
    protected boolean shouldUseCache() {
        return false;
    }

    public final List<NameValuePair> getPostParameters() {
        return parameters;
    }

    /**
     * A null or empty list is ignored. A non-empty list sets a form Content-Type header and
     * encodes the pairs as ISO-8859-1 into postBody, which writeRequest then sends. A second
     * non-empty call throws, because the first call already filled postBody.
     */
    public final void setPostParameters(List<NameValuePair> parameters) {
        if (parameters != null && !parameters.isEmpty()){
            if (postBody != null){
                throw new IllegalStateException("Unable to set both parameters and post body");
            }

            this.parameters = parameters;

            this.addHeader("Content-Type","application/x-www-form-urlencoded");
            postBody = JavaNetUtils.format(parameters,"ISO-8859-1");
            if (postBody != null){
                // The length is computed with the same getBytes call writeRequest uses, so the
                // declared and written byte counts match.
                urlConnection.setFixedLengthStreamingMode(postBody.getBytes().length);
            }
        }
    }

    /**
     * A null or empty string is silently ignored. The string is rejected if parameters or a stream
     * body are already set, and a Content-Type header must be set first. The fixed length uses the
     * same getBytes call that writeRequest writes.
     */
    public final void setPostBody(String bodyStr) {
        if (bodyStr == null || bodyStr.length() == 0){
            return;
        }

        if (parameters != null) {
            throw new IllegalStateException("Unable to set both parameters and post body");
        }

        if (postBodyStream != null) {
            throw new IllegalStateException("Unable to set both String and InputStream post bodies");
        }

        String contentType = getHeader("Content-Type");
        if (contentType == null || contentType.length() == 0) {
            throw new IllegalStateException("Must set Content-Type header prior to setting post body");
        }

        this.postBody = bodyStr;
        urlConnection.setFixedLengthStreamingMode(postBody.getBytes().length);
    }

    /**
     * Unlike the string setter, this fixes no length and accepts null, which is stored as given.
     * The same conflict checks and the Content-Type precondition apply.
     */
    public final void setPostBody(InputStream postBodyStream) {
        if (parameters != null) {
            throw new IllegalStateException("Unable to set both parameters and post body");
        }

        if (postBody != null) {
            throw new IllegalStateException("Unable to set both String and InputStream post bodies");
        }

        String contentType = getHeader("Content-Type");
        if (contentType == null || contentType.length() == 0) {
            throw new IllegalStateException("Must set Content-Type header prior to setting post body");
        }

        this.postBodyStream = postBodyStream;
    }

    public final String getPostBody() {
        return postBody;
    }

    /**
     * Sends the string body, which also covers form parameters, or otherwise copies the stream.
     * With neither set, the stream is only flushed and closed.
     */
    protected void writeRequest(OutputStream os) throws IOException {
        if (postBody != null) {
            byte[] body = postBody.getBytes();
            os.write(body,0,body.length);
        }else if (postBodyStream != null){
            DataUtils.copyBytes(postBodyStream,os);
        }
        os.flush();
        os.close();
    }

    /**
     * Requests to one URL with different string bodies get different identifiers; a stream body
     * does not affect the identifier.
     */
    @Override
    public String getUniqueIdentifier() {
        StringBuilder identifier = new StringBuilder(url);

        if (postBody != null) {
            identifier.append(postBody);
        }
        return identifier.toString();
    }

    /**
     * Parameter pairs are appended to the clone's list, which is created if absent. The pair
     * objects and the body stream are shared with the clone, not duplicated.
     */
    @Override
    protected void copyState(HttpRequest<Result> request) {
        super.copyState(request);
        if (request != null && request instanceof JavaNetOutputRequest){
            JavaNetOutputRequest<Result> r = (JavaNetOutputRequest<Result>)request;
            if (parameters != null){
                if (r.parameters == null){
                    r.parameters = new ArrayList<NameValuePair>();
                }
                for (NameValuePair nvp : parameters){
                    r.parameters.add(nvp);
                }
            }
            r.postBody = this.postBody;
            r.postBodyStream = this.postBodyStream;
        }
    }
}
