package app.naming;

/**
 * What {@code AppUtils.bind} is given; it takes nothing from it.
 */
public interface BindTarget {
}
