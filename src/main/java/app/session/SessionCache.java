package app.session;

/** The signed-in account's session (token and uid) held in memory; reset when another account signs in. */
public final class SessionCache {
    private SessionCache() {
    }

    public static final class Store {
        public static final Store instance = new Store();

        public String token;
        public String uid;

        public synchronized void reset(String token, String uid) {
            this.token = token;
            this.uid = uid;
        }
    }
}
