/*
 * Gets the server's clock by writing the ServerValue.TIMESTAMP placeholder to the
 * "ServerTimestamp" node and then reading that node back. The server replaces the placeholder with
 * its own time in milliseconds. The callback receives the time through onTimeReceived or learns of
 * a failure through onError.
 */
package com.fennolor.art.studio.post.data;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class ServerTimeHelper {

    public interface TimeCallback {
        void onError();
        void onTimeReceived(Long timestamp);
    }


    private static DatabaseReference getServerTimeRef() {
        return FirebaseDatabase.getInstance().getReference("ServerTimestamp");
    }

    public static void fetchServerTime(final TimeCallback callback) {
        getServerTimeRef().setValue(ServerValue.TIMESTAMP)
                .addOnFailureListener(new OnFailureListener() {
                    // A failed write reports onError here.
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    // Complete listeners run after a failure as well as after a success, so the
                    // read below starts once the write has finished either way, never before the
                    // server has handled it.
                    @Override
                    public void onComplete(Task<Void> task) {
                        getServerTimeRef().addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                if (callback != null) {
                                    callback.onError();
                                }
                            }

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                try {
                                    // The database hands back whole numbers as Long. A value of
                                    // another type throws here and is reported as onError.
                                    Long time = (Long) dataSnapshot.getValue();
                                    if (callback != null) {
                                        callback.onTimeReceived(time);
                                    }
                                } catch (Exception e) {
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                }
                            }
                        });
                    }
                });
    }
}
