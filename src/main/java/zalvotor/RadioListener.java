/*
 * Callback told when an online radio track has been fetched and applied.
 */
package zalvotor;

public interface RadioListener {
    void onRadioLoaded();
}
