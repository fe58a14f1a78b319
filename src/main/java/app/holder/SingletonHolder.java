/*
 * Empty interface whose nested Instance class exposes one shared INSTANCE constant.
 */
package app.holder;

public interface SingletonHolder {

    final class Instance implements SingletonHolder {
        public static final Instance INSTANCE = new Instance();
    }

}
