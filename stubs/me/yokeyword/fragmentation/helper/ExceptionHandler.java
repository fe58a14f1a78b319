/*
 * Stand-in for Fragmentation's ExceptionHandler (library not served): receives the errors of
 * fragment transactions that the stand-in could not run cleanly (see Fragmentation).
 */
package me.yokeyword.fragmentation.helper;

public interface ExceptionHandler {
    void onException(Exception e);
}
