package pay;

/**
 * PayObserver that ignores both callbacks, so a listener overrides only what it needs.
 */
public class PayListener implements PayObserver {

    @Override
    public void onPayResult(String payWay) {
    }

    @Override
    public void onBack() {
    }
}
