package selvevio.yamus.autoplay.clone;

import java.util.List;

/**
 * Where a search hit lies: its containers from the outside in, then the hit itself, e.g.
 * project, profile, context.
 */
public class SearchResult {

    private final List<Object> path;

    public SearchResult(List<Object> path) {
        this.path = path;
    }

    public List<Object> getPath() {
        return path;
    }
}
