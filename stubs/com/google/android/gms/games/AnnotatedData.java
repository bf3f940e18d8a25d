// Stand-in for Play Games' AnnotatedData: the data a load answers with.
package com.google.android.gms.games;

public class AnnotatedData<T> {

    public final T data;

    public AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
