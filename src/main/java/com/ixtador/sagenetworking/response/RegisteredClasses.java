/*
 * Listener list in which remove and contains compare objects by exact runtime class instead of
 * equals, so any instance stands for its class.
 */
package com.ixtador.sagenetworking.response;

import java.util.LinkedList;

public class RegisteredClasses extends LinkedList<Object>{
    @Override
    public boolean remove(Object obj) {
        // Only the first object of the same class is removed, by index through remove(int), and
        // the method returns at once so the loop's iterator is not used after the change; obj must
        // be non-null.
        int i = 0;
        for(Object entry : this){
            Class clsA = entry.getClass();
            Class clsB = obj.getClass();
            if(clsA.equals(clsB)){
                this.remove(i);
                return true;
            }
            i++;
        }
        return false;
    }

    @Override
    public boolean contains(Object obj) {
        for(Object entry : this){
            Class clsA = entry.getClass();
            Class clsB = obj.getClass();
            if(clsA.equals(clsB))
                return true;
        }
        return false;
    }
}
