package eu.mirinix;

public interface ErrorCallback<T> {
    void onError(T error, final int errorCode);
}
