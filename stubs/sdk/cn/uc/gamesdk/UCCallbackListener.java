/* Stand-in for the UC game SDK (sign-in and billing service; not rebuilt): the members this game calls. */
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
    void callback(int code, T data);
}
