package selvevio.yamus.autoplay.clone;

import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingScope;
import com.fenvolia.taskerm.settings.SettingsWriter;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;
import com.fenvolia.taskerm.util.PermissionArgs;

import io.reactivex.Single;

/**
 * Ways around the window manager for what newer Android versions keep from the app.
 */
public final class TaskerBackCompat {
    public static final Companion Companion = new Companion();

    private TaskerBackCompat() {
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Sets the display density through the forced-density secure setting, as root when the
         * app can't write it itself. Without either it asks for the secure settings permission.
         */
        public Single<ActionResult> displayDensity(ExecuteService service, InputDisplayDensity input) {
            return Single.<ActionResult>fromCallable(() -> {
                String density = String.valueOf(input.getDensity());
                Setting setting = new Setting(SettingScope.Secure, "display_density_forced", density, false, 0, 0);
                boolean written = SettingsWriter.set(service, setting).onErrorReturnItem(false).blockingGet();
                if (!written && RootChecker.isRooted()) {
                    setting.setUseRoot(true);
                    written = SettingsWriter.set(service, setting).onErrorReturnItem(false).blockingGet();
                }
                if (written) {
                    return new ImportSuccess();
                }
                service.serviceActionHelper.hasPermissionsNotifyIfNot(PermissionArgs.writeSecureSettings(service));
                return new ErrorResult("Couldn't set the display density to " + density + ": needs the secure settings permission or root");
            });
        }
    }
}
