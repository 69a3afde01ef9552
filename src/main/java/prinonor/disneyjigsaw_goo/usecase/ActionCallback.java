package prinonor.disneyjigsaw_goo.usecase;

/**
 * Data destination for callbacks.
 */
public interface ActionCallback<T> {
    /**
     * Receives the value an Action produces once it has finished its work.
     */
    void onResult(T result);
}
