// The branch of the merged CallbackDispatcher router that runs library internals (Firebase Messaging's registrar
// component factory). The served library's own class is the one built: this file stays in left-out.txt (see README,
// "Library copies left out").
package app.listeners;

import com.google.firebase.messaging.FirebaseMessagingRegistrar;

final class CallbackDispatcherLibraryCopies {
    public final Object host;

    CallbackDispatcherLibraryCopies(Object host) {
        this.host = host;
    }

    /**
     * Ignores kind. host must be a B5.t_2, and the result of the call is returned as is.
     */
    public Object d(B5.u_2 container) {
        return FirebaseMessagingRegistrar.a((B5.t_2) host, container);
    }
}
