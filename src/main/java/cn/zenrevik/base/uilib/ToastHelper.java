package cn.zenrevik.base.uilib;

import android.app.ProgressDialog;
import android.content.Context;

/** A small waiting dialog with a spinner and a message, shown while a request runs. */
@SuppressWarnings("deprecation")
public class ToastHelper extends ProgressDialog {

    public ToastHelper(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(true);
    }
}
