/*
 * Backs a list with one row per scene of a project, showing the scene's name and its width and
 * height. setData replaces the whole list and redraws it, and release drops both the rows and the
 * inflater.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the scene list: the scenes of a project with their sizes.
 */
public class SceneAdapter extends MultiChoiceAdapter {

    private LayoutInflater inflater;
    private List<Scene> scenes = new ArrayList<>();

    public SceneAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list with the project's scenes in the given order, then calls
     * notifyDataSetChanged so the list view asks for the new count and rows.
     */
    public void setData(BackupFileStore data, int project, Scene.SortOrder sort) {
        scenes = data.getScenes(project, sort);
        notifyDataSetChanged();
    }

    public void release() {
        // Clears the list, so getCount becomes 0, and drops the inflater, which only getView uses.
        scenes.clear();
        inflater = null;
    }

    @Override
    public int getCount() {
        return scenes.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside 0 to count-1 gives null here instead of an exception.
        return (position >= 0 && position < scenes.size()) ? scenes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an id only means something until the next setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is filled again, which is why every field, including the hidden icon, is
        // set on each call.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.entity_row, parent, false);
        Scene scene = scenes.get(position);
        ((TextView) row.findViewById(R.id.name)).setText(scene.getName());
        ((TextView) row.findViewById(R.id.value)).setText(scene.getWidth() + " x " + scene.getHeight());
        // The shared row layout has an icon that scene rows leave out.
        row.findViewById(R.id.icon).setVisibility(View.GONE);
        return row;
    }
}
