/*
 * Wraps AsyncQueryHandler so that a caller receives the result cursor of a background query
 * through one listener. Only queries started with token 0 are forwarded. With any other token, or
 * with no listener set, the cursor is left unhandled; closing a forwarded cursor is up to the
 * listener.
 */
package com.solverex.ai.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

public class ContactsQueryHandler extends AsyncQueryHandler { 
    
    private OnQueryComplete completeListener; 
    
    /**
     * Protected, so only subclasses or classes in this package can construct it.
     */
    protected ContactsQueryHandler(ContentResolver resolver) {  
        super(resolver);  
    }

    public void setOnQueryComplete(OnQueryComplete listener) {
        completeListener = listener;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {  
        if(token == 0 && completeListener != null){
             completeListener.onComplete(cursor);  
        }
    } 
     
    public interface OnQueryComplete {   
        void onComplete(Cursor cursor);
    }
}
