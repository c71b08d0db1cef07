/*
 * Gives the two levels a Request can carry: URGENT requests go straight to the thread pool, and
 * all others are queued.
 */
package com.ixtador.sagenetworking.request;

public enum Priority {

    URGENT,
    NON_URGENT

}
