/*
 * Wraps a non-null value so it is consumed once: the first getContentIfNotHandled call returns it
 * and marks it handled, and later calls return null.
 */
package com.alvivik.beatlib.helpers;

import javax.annotation.Nullable;

public class Event<T> {
    private T mContent;
    private boolean hasBeenHandled = false;
    public Event(T mContent){

        // Null is rejected so that a null result from getContentIfNotHandled always means the
        // value was already handled.
        if(mContent == null){

            throw new IllegalArgumentException("null values in Event are not allowed.");
        }
        this.mContent = mContent;
    }

    @Nullable
    public T getContentIfNotHandled(){

        if(hasBeenHandled){

            return  null;
        }
        else{
            hasBeenHandled = true;
            return  mContent;
        }
    }

    public  boolean hasBeenHandled(){
        return hasBeenHandled;
    }
}
