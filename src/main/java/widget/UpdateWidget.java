package widget;

/**
 * A view that shows the app's version check while AppVersionCheckGlobal has it bound.
 */
public interface UpdateWidget {
    void bind();

    void unbind();
}
