package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a location context: latitude, longitude and radius in metres. The profile's other
 * locations ("olcntxt") are listed; a tap copies one. The result comes back under "scntxt".
 */
public class LocSelect extends Activity {

    private EditText latitude, longitude, radius;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.loc_select);
        latitude = (EditText) findViewById(R.id.arg1_text);
        longitude = (EditText) findViewById(R.id.arg2_text);
        radius = (EditText) findViewById(R.id.arg3_text);

        Bundle b = getIntent().getBundleExtra("scntxt");
        final LocationContext location = b == null ? new LocationContext() : new LocationContext(new SceneBundle(b));
        if (b != null)
            show(location);

        final List<LocationContext> others = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        ArrayList<String> packed = getIntent().getStringArrayListExtra("olcntxt");
        if (packed != null) {
            for (String xml : packed) {
                LocationContext other = new LocationContext(SceneBundle.fromXml(xml));
                others.add(other);
                labels.add(other.describe(this));
            }
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> show(others.get(position)));

        findViewById(R.id.button_ok).setOnClickListener(v -> {
            try {
                location.setPosition(Double.parseDouble(latitude.getText().toString()),
                        Double.parseDouble(longitude.getText().toString()));
                location.setRadius(Integer.parseInt(radius.getText().toString()));
            } catch (NumberFormatException e) {
                Storage.showError(this, R.string.f_bad_location);
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("scntxt", location.toSceneBundle(0).toBundle()));
            finish();
        });
    }

    private void show(LocationContext location) {
        latitude.setText(String.valueOf(location.getLatitude()));
        longitude.setText(String.valueOf(location.getLongitude()));
        radius.setText(String.valueOf(location.getRadius()));
    }
}
