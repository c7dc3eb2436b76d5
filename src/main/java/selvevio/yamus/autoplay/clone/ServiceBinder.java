package selvevio.yamus.autoplay.clone;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

/**
 * Binds to one of the app's own services. The handler gets what 0 when connected, 1 when
 * disconnected and 2 when the binder is not one of ours.
 */
public class ServiceBinder implements ServiceConnection {

    /** What a bindable service of this app returns from onBind. */
    public static class LocalBinder extends Binder {
        private final Service service;

        public LocalBinder(Service service) {
            this.service = service;
        }

        public Service getService() {
            return service;
        }
    }

    private final Context context;
    private final Handler handler;
    private Service service = null;
    private boolean bound = false;

    public ServiceBinder(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public boolean bind(Class<? extends Service> serviceClass, int flags) {
        bound = context.bindService(new Intent(context, serviceClass), this, flags);
        return bound;
    }

    public void unbind() {
        if (bound) {
            context.unbindService(this);
            bound = false;
        }
        service = null;
    }

    /** True while connected to the service. */
    public boolean isBound() {
        return service != null;
    }

    public Service getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof LocalBinder) {
            service = ((LocalBinder) binder).getService();
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        handler.sendEmptyMessage(1);
    }
}
