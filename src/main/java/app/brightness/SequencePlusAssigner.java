package app.brightness;

/**
 * {@link SequenceLauncher} under the name some screens call it by.
 */
public final class SequencePlusAssigner extends SequenceLauncher {
}
