package action;

/**
 * ActionListener that ignores every action; subclasses override what they handle.
 */
public class SimpleActionListener implements ActionListener {
    @Override
    public void onAction(long id, int type, int action, int resIdx) {
    }
}
