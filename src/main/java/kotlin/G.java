package kotlin;

/**
 * The owner of the hidden update dialog listeners T. The hidden update dialog is not rebuilt
 * and nothing in the app creates an owner; it only leads to its D.
 */
final class G {
    private final D owner;

    private G(D owner) {
        this.owner = owner;
    }

    public static D _access$0(G g) {
        return g.owner;
    }
}
