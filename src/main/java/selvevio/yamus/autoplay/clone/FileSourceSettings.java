package selvevio.yamus.autoplay.clone;

import android.content.res.Resources;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;

/**
 * The web element: where its page comes from (1), the source itself (2: a file, HTML or a URL),
 * whether the page may reach the device (3) and whether it may run scripts (4).
 */
public class FileSourceSettings extends SceneElement {

    /**
     * The order of the source spinner.
     */
    public enum SourceType {
        File,
        Direct,
        URL
    }

    // Element Web Control modes that take a value (the order of getChoiceLabels)
    private static final int MODE_LOAD_URL = 0;
    private static final int MODE_LOAD_DATA = 1;

    FileSourceSettings(String name) {
        super(ElementType.WEB, name);
        setInt(1, SourceType.URL.ordinal());
    }

    public FileSourceSettings(SceneBundle b) {
        super(b);
    }

    /**
     * The modes of Element Web Control.
     */
    public static String[] getChoiceLabels(Resources res) {
        return res.getStringArray(R.array.scene_web_control_modes);
    }

    /**
     * Whether Element Web Control's mode takes a value.
     */
    public static boolean isActive(int mode) {
        return mode == MODE_LOAD_URL || mode == MODE_LOAD_DATA;
    }

    public SourceType getSourceType() {
        return SourceType.values()[getInt(1)];
    }

    public void setSourceType(SourceType type) {
        setInt(1, type.ordinal());
    }

    public void setSource(String source) {
        setString(2, source);
    }

    public void setAllowScripts(boolean allow) {
        setBoolean(4, allow);
    }

    void load(WebView view) {
        view.getSettings().setJavaScriptEnabled(getBoolArg(4).getValue());
        view.getSettings().setAllowFileAccess(getBoolArg(3).getValue());
        String source = getString(2);
        switch (getSourceType()) {
            case File:
                view.loadUrl(Uri.fromFile(new File(source)).toString());
                break;
            case Direct:
                view.loadDataWithBaseURL(null, source, "text/html", "UTF-8", null);
                break;
            default:
                if (source.length() > 0)
                    view.loadUrl(source);
                break;
        }
    }
}
