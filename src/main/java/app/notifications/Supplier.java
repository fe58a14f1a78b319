/*
 * Single-method factory returning an OperationImpl on each get call.
 */
package app.notifications;

import app.tasks.OperationImpl;

public interface Supplier {
    OperationImpl get();
}
