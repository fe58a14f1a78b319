// The branch of the merged CallbackRouter router that runs library internals (Firebase Messaging's completion of a
// wakeful intent). The served library's own class is the one built: this file stays in left-out.txt (see README,
// "Library copies left out").
package app.listeners;

final class CallbackRouterLibraryCopies implements async.PermissionCallback {
    public final Object target;

    CallbackRouterLibraryCopies(Object target) {
        this.target = target;
    }

    @Override
    public final void onComplete(async.AsyncResult result) {
        // The AsyncResult is ignored. target must be an Intent for this callback.
        com.google.firebase.messaging.K_2.b((android.content.Intent) target);
    }
}
