/*
 * Holds one final l_2 reference, set once by the constructor.
 */
package app.scheduling;

public final class WorkSpecHolder {
    public final androidx.work.impl.model.l_2 spec;

    public WorkSpecHolder(androidx.work.impl.model.l_2 spec) {
        this.spec = spec;
    }
}
