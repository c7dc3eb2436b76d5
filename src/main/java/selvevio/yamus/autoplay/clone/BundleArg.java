package selvevio.yamus.autoplay.clone;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A plugin configuration: the bundle the plugin's edit screen returned and its short
 * description (blurb).
 */
public class BundleArg {
    public static final int DISPLAY_UNCONFIGURED = 1;

    private Bundle data;
    private String blurb;

    public BundleArg() {
    }

    public BundleArg(SceneBundle b) {
        if (b.has("data"))
            data = b.getBundle("data").getBundle();
        blurb = b.getString("blurb");
    }

    public SceneBundle pack() {
        SceneBundle b = new SceneBundle("Plugin", 1);
        if (data != null)
            b.putBundle("data", new SceneBundle(data));
        if (blurb != null)
            b.put("blurb", blurb);
        return b;
    }

    public boolean hasData() {
        return data != null;
    }

    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data, String blurb) {
        this.data = data;
        this.blurb = blurb;
    }

    // The blurb, or only its first line when full is false.
    public String describe(boolean full) {
        if (TextUtils.isEmpty(blurb))
            return "";
        int nl = blurb.indexOf('\n');
        return (full || nl == -1) ? blurb : blurb.substring(0, nl);
    }

    public int getDisplayFlags() {
        return hasData() ? 0 : DISPLAY_UNCONFIGURED;
    }
}
