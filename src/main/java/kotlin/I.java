package kotlin;

/**
 * The owner of the hidden update dialog listeners W. The hidden update dialog is not rebuilt
 * and nothing in the app creates an owner; it holds nothing.
 */
final class I {
    private I() {
    }
}
