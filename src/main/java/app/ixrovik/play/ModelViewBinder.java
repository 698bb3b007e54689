/*
 * Pairs a model with a view; release is the counterpart called after bind.
 */
package app.ixrovik.play;

public interface ModelViewBinder<M, V> {
    void bind(M model, V view);

    void release();
}
