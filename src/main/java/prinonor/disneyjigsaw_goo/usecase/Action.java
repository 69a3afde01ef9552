package prinonor.disneyjigsaw_goo.usecase;

/**
 * A base interface for any action that needs to be run.
 */
public interface Action<T extends ActionCallback> {
    /**
     * Callbacks are varargs so a caller may pass none; the implementations here use only the
     * first.
     */
    void execute(T... callback) throws Exception;
}
