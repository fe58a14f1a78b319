/*
 * Stand-in for SmartTable's TableException (library not served): a table that cannot be built
 * from its data.
 */
package com.bin.david.form.exception;

public class TableException extends RuntimeException {
    public TableException(String message) {
        super(message);
    }
}
