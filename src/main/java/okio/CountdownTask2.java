package okio;

/**
 * The owner of the hidden update dialog listeners DialogClickListener3. The hidden update dialog is not rebuilt
 * and nothing in the app creates an owner; it holds nothing.
 */
final class CountdownTask2 {
    private CountdownTask2() {
    }
}
