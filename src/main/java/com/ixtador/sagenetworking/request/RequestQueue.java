/*
 * An unbounded FIFO blocking queue of Request objects; SageNetworking saves it to and restores it
 * from its disk cache as a whole.
 */
package com.ixtador.sagenetworking.request;

import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue extends LinkedBlockingQueue<Request> {

    public RequestQueue() {
        super();
    }

}
