/* Stand-in for the UC game SDK (sign-in and billing service; not rebuilt): the members this game calls. */
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends Exception {
    public UCFloatButtonCreateException(String message) {
        super(message);
    }
}
