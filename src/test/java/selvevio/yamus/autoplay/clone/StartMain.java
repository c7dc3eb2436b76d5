package selvevio.yamus.autoplay.clone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: Main from the launcher intent, on the data the app has saved (-Ddata=FILE, a data
 * file as the app writes it; default examples/data.xml). Writes a picture of the screen
 * (-Dout=FILE, default target/main.png) and prints the texts it shows; then taps through the
 * project tabs and the entity tabs, with a picture (FILE-2-tasks.png: project 2, Tasks) and the
 * texts of each.
 * Run: mvn -q test -Dtest=StartMain [-Ddata=...] [-Dout=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        MainHost.saveData(new File(System.getProperty("data", "examples/data.xml")));
        MainHost.disclaimerAccepted();
        MainHost.serveMonitor();
        Main main = MainHost.start(MainHost.launcher()).get();
        String out = System.getProperty("out", "target/main.png");
        String[] tabs = {"profiles", "tasks", "scenes", "variables"};
        int projects = MainHost.tabCount(main, R.id.project_tab_host);
        for (int p = 0; p < projects; p++) {
            if (p > 0)
                MainHost.tab(main, R.id.project_tab_host, p).performClick();
            for (int t = 0; t < tabs.length; t++) {
                if (p > 0 || t > 0)
                    MainHost.tab(main, R.id.entity_tab_host, t).performClick();
                MainHost.settle();
                show(main, new File(p == 0 && t == 0 ? out : out.replaceFirst("(\\.png)?$", "-" + (p + 1) + "-" + tabs[t] + ".png")));
            }
        }
    }

    private static void show(Main main, File picture) throws Exception {
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        picture.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        List<String> texts = new ArrayList<>();
        MainHost.texts(decor, texts);
        System.out.println("== " + picture);
        for (String text : texts)
            System.out.println(text);
    }
}
