/*
 * Single-method contract turning an Encoding plus a handler into a Response.
 */
package app.transport.event;

import app.task2.MultiTypeHandler;

import app.tasks.Response;

public interface EventTransformer {
    Response transform(Encoding encoding, MultiTypeHandler handler);
}
