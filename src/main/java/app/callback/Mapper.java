/*
 * Declares a single-method callback that turns one Object result into another.
 */
package app.callback;

public interface Mapper {
    Object apply(Object prevMapResult);
}
