package selvevio.yamus.autoplay.clone;

import android.content.res.Resources;

/**
 * What a search looks for: a text, matched without regard to case. A text naming a kind of item
 * (e.g. "task") matches every item of that kind.
 */
public class TreeFilter {
    private final String query;

    public TreeFilter(String query) {
        this.query = query.toLowerCase();
    }

    public boolean matches(String text) {
        return text != null && text.toLowerCase().contains(query);
    }

    public boolean matchesKind(Resources res, TreeNode.NodeKind kind) {
        return res.getString(kind.getLabelRes()).toLowerCase().equals(query);
    }
}
