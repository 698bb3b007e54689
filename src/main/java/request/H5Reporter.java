package request;

/**
 * The handle of a started request that carries the callback its result goes to.
 */
public interface H5Reporter<L> {
    L getCallback();

    void setCallback(L callback);

    class Impl<L> implements H5Reporter<L> {
        private volatile L callback;

        @Override
        public L getCallback() {
            return callback;
        }

        @Override
        public void setCallback(L callback) {
            this.callback = callback;
        }
    }
}
