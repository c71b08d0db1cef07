/*
 * Response whose status, reason and body are read once, eagerly, into fields when it is
 * constructed. Only successful (2xx) responses are parsed; anything else, including a null OkHttp
 * response, keeps status 500 with a null reason and body. Custom serialization stores these three
 * fields, so a cached copy works without the OkHttp response.
 */
package com.ixtador.sagenetworking.response;

import com.ixtador.disklrucache.Cacheable;
import com.ixtador.sagenetworking.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import okhttp3.ResponseBody;

public class StringResponse extends Response implements Cacheable {

    /**
     * 500 is reported whenever the response is missing or unsuccessful, or its body cannot be
     * read.
     */
    private int mStatusCode = 500;
    private String mReason = null;
    private String mBody = null;

    public StringResponse(okhttp3.Response response){
        super(response);
        parseResponse();
    }

    @Override
    void parseResponse() {
        if (mHttpResponse != null && mHttpResponse.isSuccessful()) {
            mStatusCode = mHttpResponse.code();
            mReason = mHttpResponse.message();
            // A 204 carries no content, so its body stays null instead of being read.
            if(mStatusCode!=204){
                ResponseBody body = mHttpResponse.body();
                String stringBody = "";
                try {
                    // Reading consumes the OkHttp body, so it is read only here and kept as a
                    // String.
                    stringBody = body.string();
                } catch (IOException e) {
                    Logger.logError(e.getMessage());
                    // A read failure sets the status to 500 but keeps the reason and stores an
                    // empty body.
                    mStatusCode = 500;
                }
                mBody = stringBody;
            }
        }
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    String getReason() {
        return mReason;
    }

    @Override
    String getBody() {
        return mBody;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The write order must match readObject; the cached time is written separately by the
        // superclass's writeObject.
        out.writeInt(mStatusCode);
        out.writeObject(mReason);
        out.writeObject(mBody);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        mStatusCode = in.readInt();
        mReason = (String) in.readObject();
        mBody = (String) in.readObject();
    }
}
