package cn.zenrevik.service;

import android.app.Service;

/**
 * Base of the app's bindable services; BaseServiceConnection binds to its subclasses.
 */
public abstract class BaseService extends Service {
}
