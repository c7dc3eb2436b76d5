package selvevio.yamus.autoplay.clone;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a search result tree: what was found, its text and icon, whether the text itself
 * matched, the found object and the nodes found inside it.
 */
public class TreeNode {
    public enum NodeKind {
        UserTask(R.string.word_task),
        Action(R.string.word_action),
        FeatureAction(R.string.word_action),
        FeatureActionPlugin(R.string.cn_plugin);

        private final int labelRes;

        NodeKind(int labelRes) {
            this.labelRes = labelRes;
        }

        public int getLabelRes() {
            return labelRes;
        }
    }

    public final NodeKind kind;
    public final String text;
    public final TaskIcon icon;
    public final boolean matched;
    public final Object item;
    public boolean expanded;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(NodeKind kind, String text, TaskIcon icon, boolean matched, Object item) {
        this.kind = kind;
        this.text = text;
        this.icon = icon;
        this.matched = matched;
        this.item = item;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public List<TreeNode> getChildren() {
        return children;
    }
}
