/*
 * Singleton event bus that hands a Response to registered listener objects whose runtime class
 * matches the class it was dispatched for. When no such listener is registered, the response is
 * queued in a per-class list. onStop writes these queues to a disk cache and clears the instance;
 * the next onStart or getInstance rebuilds it and reloads them. Registered listeners live only in
 * memory, so they must register again after each restart. Its public methods are synchronized.
 */
package com.ixtador.sagenetworking.response;

import android.content.Context;

import com.ixtador.disklrucache.DiskLruCache;

import java.util.HashMap;
import java.util.LinkedList;

public class ResponseEventBus {

    private static ResponseEventBus mInstance = null;

    public static final String RESPONSE_EVENT_DIR = "responseevent";
    public static final String RESPONSE_EVENT_KEY = "responseevent";
    /**
     * Pending responses per listener class, oldest first, carried across restarts through the disk
     * cache.
     */
    private HashMap<Class, LinkedList<Response>> mResponseMap;
    private RegisteredClasses mRegisteredClasses;


    private ResponseEventBus(Context ctx){
        DiskLruCache<String, HashMap<Class, LinkedList<Response>>> responseEventDiskLruCache = new DiskLruCache<>(ctx.getApplicationContext(), RESPONSE_EVENT_DIR);
        mResponseMap = responseEventDiskLruCache.get(RESPONSE_EVENT_KEY);
        // Nothing stored under the key yields null, so an empty map is used instead.
        if(mResponseMap==null){
            mResponseMap = new HashMap<>();
        }
        mRegisteredClasses = new RegisteredClasses();

    }

    public static synchronized ResponseEventBus getInstance(Context ctx){
        onStart(ctx);
        return mInstance;
    }

    public static synchronized void onStart(Context ctx){
        if(mInstance==null){
            mInstance = new ResponseEventBus(ctx);
        }
    }

    /**
     * Persists the pending queues and drops the instance; listeners registered before are not
     * carried over to the next instance.
     */
    public static synchronized void onStop(Context ctx){
        if(mInstance!=null) {
            DiskLruCache responseEventDiskLruCache = new DiskLruCache(ctx.getApplicationContext(), ResponseEventBus.RESPONSE_EVENT_DIR);
            responseEventDiskLruCache.put(ResponseEventBus.RESPONSE_EVENT_KEY, mInstance.mResponseMap);
        }
        mInstance = null;
    }

    public synchronized void register(ResponseEventListener responseEventListener) {
        mRegisteredClasses.add(responseEventListener);

        Class responseEventListenerClass = responseEventListener.getClass();

        // Only the newest pending response for this exact class is delivered per call; with two
        // queued, a second register call receives the older one. The loop breaks right after
        // removing from the map, so the keySet iteration never continues over a changed map.
        for( Class responseClass : mResponseMap.keySet()){
            if(responseClass == responseEventListenerClass){
                Response response = mResponseMap.get(responseClass).removeLast();
                if(mResponseMap.get(responseClass).isEmpty())
                    mResponseMap.remove(responseClass);
                responseEventListener.onResponse(response);
                break;
            }
        }
    }

    public synchronized void unregister(Object responseEventListener) {
        mRegisteredClasses.remove(responseEventListener);
    }

    /**
     * Matching uses exact class identity, so a subclass listener does not receive responses
     * dispatched for its parent class; every matching registered listener receives the response.
     */
    public synchronized void handleResponse(Response response, Class responseRegisteredClass) {
        boolean handled = false;
        // A copy: onResponse unregisters listeners while this loop runs.
        for(Object registeredClass : new LinkedList<Object>(mRegisteredClasses)){
            if(responseRegisteredClass == registeredClass.getClass()) {
                handled = true;
                ((ResponseEventListener)registeredClass).onResponse(response);
            }
        }
        // Unhandled responses are appended, so each queue runs oldest first and register takes
        // from its end.
        if(!handled){
            if(mResponseMap.get(responseRegisteredClass)==null)
                mResponseMap.put(responseRegisteredClass, new LinkedList<Response>());
            mResponseMap.get(responseRegisteredClass).add(response);
        }
    }
}
