/*
 * Holds one eagerly created instance for getInstance; the private constructor prevents other
 * instances, and the class carries no state.
 */
package android_serialport_api.codec;

public class SingletonHolder {
    private static final String TAG = SingletonHolder.class.getSimpleName();

    private static SingletonHolder instance = new SingletonHolder();

    public static SingletonHolder getInstance() {
        return instance;
    }

    private SingletonHolder() {

    }
}
