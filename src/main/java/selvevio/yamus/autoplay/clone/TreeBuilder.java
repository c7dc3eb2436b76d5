package selvevio.yamus.autoplay.clone;

import android.content.Context;

import java.util.List;

/**
 * Search nodes for catalogue entries, each pointing at the entry's help page.
 */
public class TreeBuilder {
    /**
     * Adds a node for each entry whose name matches, or for every entry when all is set or the
     * filter names the kind. names[i] is the name of specs[i]; helpDir is the help folder.
     */
    public static void addFeatureNodes(Context ctx, TreeFilter filter, TreeNode.NodeKind kind, String[] names, String helpDir,
                                       ActionSpec[] specs, boolean all, List<TreeNode> tree) {
        boolean kindMatch = filter.matchesKind(ctx.getResources(), kind);
        for (int i = 0; i < specs.length; i++) {
            if (specs[i].isHidden())
                continue;
            boolean matched = filter.matches(names[i]);
            if (all || kindMatch || matched)
                tree.add(new TreeNode(kind, names[i], null, matched, helpDir + "/" + specs[i].getTitle() + ".html"));
        }
    }
}
