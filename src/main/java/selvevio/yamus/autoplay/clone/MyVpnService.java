/*
 * Each start command closes any open tunnel, then either stops (mode 3 or no intent) or builds a
 * new tunnel whose routes cover all IPv4 and IPv6 addresses. Nothing reads the tunnel, so the
 * traffic of every app routed into it is lost. The app list picks which apps are routed, and
 * revocation and destruction both close the tunnel.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Cuts the network of apps with a local VPN that forwards nothing: traffic routed into it goes
 * nowhere. Modes (the Network Access action's first argument): 0 block all apps, 1 block the
 * listed apps, 2 allow only the listed apps, 3 stop blocking.
 */
public class MyVpnService extends VpnService {
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_PACKAGES = "packages";

    private static final int MODE_BLOCK_ALL = 0;
    private static final int MODE_BLOCK_LISTED = 1;
    private static final int MODE_STOP = 3;

    private ParcelFileDescriptor tunnel;

    public static String[] getLabels(Resources res) {
        return res.getStringArray(R.array.network_access_modes);
    }

    /**
     * True for the modes that take no app list.
     */
    public static boolean supportsMode(int mode) {
        return mode == MODE_BLOCK_ALL || mode == MODE_STOP;
    }

    public static boolean isEnabledFor(int mode) {
        // Delegates to supportsMode, so it holds for the same two modes.
        return supportsMode(mode);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Closing first makes a new command replace the tunnel rather than open a second one.
        close();
        // A null intent, as the system passes when it restarts a sticky service, counts as a stop.
        int mode = intent == null ? MODE_STOP : intent.getIntExtra(EXTRA_MODE, MODE_STOP);
        if (mode == MODE_STOP) {
            stopSelf();
            return START_NOT_STICKY;
        }
        Builder builder = new Builder().setSession(getString(R.string.an_network_access))
                .addAddress("10.111.222.1", 32).addRoute("0.0.0.0", 0).addRoute("::", 0).addAddress("fd00:1:2:3::1", 128);
        ArrayList<String> packages = intent.getStringArrayListExtra(EXTRA_PACKAGES);
        try {
            boolean anyListed = false;
            if (mode != MODE_BLOCK_ALL && packages != null) {
                for (String pkg : packages) {
                    try {
                        // Block listed routes only the listed apps into the tunnel; allow listed
                        // routes every app but them. An uninstalled package is logged and skipped.
                        if (mode == MODE_BLOCK_LISTED)
                            builder.addAllowedApplication(pkg);
                        else
                            builder.addDisallowedApplication(pkg);
                        anyListed = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.warn("MyVpnService", e.toString());
                    }
                }
            }
            // If no listed package was found, the builder has no allowed app and would route every
            // app, so the service stops instead.
            if (mode == MODE_BLOCK_LISTED && packages != null && !packages.isEmpty() && !anyListed) {
                stopSelf();
                return START_NOT_STICKY;
            }
            // The builder cannot mix allowed and disallowed apps, so the app excludes itself only
            // in the other modes, which keeps its own traffic out of the tunnel.
            if (mode != MODE_BLOCK_LISTED)
                builder.addDisallowedApplication(getPackageName());
            tunnel = builder.establish();
        } catch (PackageManager.NameNotFoundException e) {
            Log.warn("MyVpnService", e.toString());
            stopSelf();
        }
        return START_STICKY;
    }

    private void close() {
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException e) {
                Log.warn("MyVpnService", e.toString());
            }
            tunnel = null;
        }
    }

    @Override
    public void onRevoke() {
        close();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }
}
