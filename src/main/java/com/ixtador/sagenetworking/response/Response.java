/*
 * Base for parsed responses that are kept in the response cache and in the event bus's disk
 * queues. The OkHttp response is transient and this class serializes only the cached time, so
 * after reading back, subclasses must rely on their own stored fields.
 */
package com.ixtador.sagenetworking.response;

import com.ixtador.disklrucache.Cacheable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

abstract public class Response implements Cacheable {

    /**
     * Null after deserialization, since it is never written out.
     */
    transient protected okhttp3.Response mHttpResponse = null;
    private long mCachedTimeMillis;

    public Response(okhttp3.Response httpResponse){
        mHttpResponse = httpResponse;
    }

    abstract void parseResponse();

    abstract public int getStatusCode();

    abstract String getReason();

    abstract Object getBody();

    /**
     * Stamped by ResponseCache on each store and compared against the request's expiration on
     * reads.
     */
    public void setCachedTimeMillis() {
        mCachedTimeMillis = System.currentTimeMillis();
    }

    public long getCachedTimeMillis() {
        return mCachedTimeMillis;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(mCachedTimeMillis);
    }

    private void readObject(ObjectInputStream in) throws IOException {
        mCachedTimeMillis = in.readLong();
    }
}
