package selvevio.yamus.autoplay.clone;

import android.text.TextUtils;

/**
 * A link click (or key) event runs its task only when the URL (or key) matches; a blocking
 * filter also stops the event going further (the link is not followed).
 */
public class LinkClickFilter extends EventFilter {
    static final String TYPE_NAME = "LinkFilter";

    private boolean blocking;
    private String match;

    public LinkClickFilter() {
    }

    LinkClickFilter(SceneBundle b) {
        blocking = b.getBoolean("block", false);
        match = b.getString("match");
    }

    @Override
    public SceneBundle pack(int flags) {
        SceneBundle b = new SceneBundle(TYPE_NAME, 1).putBoolean("block", blocking);
        if (hasMatch())
            b.put("match", match);
        return b;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public boolean hasMatch() {
        return !TextUtils.isEmpty(match);
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }
}
