/*
 * Finds startup components named in a metadata bundle and creates each of them once, caching what
 * each one returns. discoverComponents keeps the bundle keys whose value matches a string
 * resource, loads each key as a class, and keeps the classes that implement Initializer. It then
 * runs initializeComponent on every discovered class. initializeComponent first builds a
 * component's dependencies, depth first, and then calls its create method. The results go into the
 * shared initialized map, and a set of components still being built is used to detect cycles. A
 * single instance is created lazily with double-checked locking.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import tracing.TraceSupport;
import com.obdadex.roxs2.R;

/**
 * AppInitializer discovers initializer components listed in metadata and initializes each of them
 * once, caching the result.
 */
public final class AppInitializer {
    /**
     * volatile is needed for the double-checked locking below, so that another thread never sees a
     * reference to a partly built instance.
     */
    public static volatile AppInitializer sInstance;
    public static final Object LOCK = new Object();

    public final Context appContext;
    /**
     * Maps each component class to the object its create returned. A class found here is never
     * built again; its cached result is returned instead.
     */
    public final HashMap initialized;
    /**
     * Initializer classes found in metadata. The set only grows, so a later discovery pass also
     * walks the classes found by earlier passes.
     */
    public final HashSet discovered;

    public AppInitializer(Context context) {
        // Keeps the application context rather than the caller's context, so the long-lived
        // singleton does not hold on to a shorter-lived one.
        this.appContext = context.getApplicationContext();
        this.discovered = new HashSet<>();
        this.initialized = new HashMap<>();
    }

    /**
     * Only the first caller's context is used. Later calls ignore their argument and return the
     * same instance.
     */
    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * A null bundle does nothing. A key whose class cannot be loaded aborts the pass with
     * StartupException. A matching class that does not implement Initializer is skipped without
     * error.
     */
    public final void discoverComponents(Bundle metadata) {
        String startup = appContext.getString(R.string.startup_initializers);
        if (metadata != null) {
            try {
                // One in-progress set is shared by the whole pass, so a cycle that runs through
                // several components is caught.
                HashSet initializing = new HashSet<>();
                for (String key : metadata.keySet()) {
                    if (startup.equals(metadata.getString(key, null))) {
                        Class component = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(component)) {
                            discovered.add(component);
                        }
                    }
                }
                for (Class component : (HashSet<Class>) discovered) {
                    initializeComponent(component, initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    /**
     * hashSet holds the components on the current build stack. For example, if A depends on B and
     * B depends on A, then A is added, B is added, and B's dependency on A finds A in the set and
     * throws. A's frame catches that and rethrows it wrapped in StartupException.
     */
    public final Object initializeComponent(Class component, HashSet hashSet) {
        boolean tracing = TraceSupport.isEnabled();
        try {
            if (tracing) Trace.beginSection(component.getSimpleName());

            if (hashSet.contains(component)) throw new IllegalStateException(
                    "Cannot initialize " + component.getName() + ". Cycle detected.");

            Object result;
            if (!initialized.containsKey(component)) {
                // The component is marked before its dependencies are built, so recursion back to
                // it hits the cycle check above.
                hashSet.add(component);

                try {
                    // The class needs a no-argument constructor. Any failure here, in a dependency
                    // or in create is rethrown as StartupException.
                    var init = (Initializer) component.getDeclaredConstructor().newInstance();
                    var deps = init.dependencies();

                    if (!deps.isEmpty()) {
                        for (Class dep : (List<Class>) deps) {
                            if (!initialized.containsKey(dep)) {
                                initializeComponent(dep, hashSet);
                            }
                        }
                    }

                    result = init.create(appContext);
                    hashSet.remove(component);
                    initialized.put(component, result);
                } catch (Throwable t) {
                    throw new StartupException(t);
                }

            } else result = initialized.get(component);

            return result;
        } finally {
            Trace.endSection();
        }
    }
}
