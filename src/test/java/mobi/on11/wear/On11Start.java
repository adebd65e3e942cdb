package mobi.on11.wear;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher opens the settings screen, and the Wear system shows the watch face.
 * Run with mvn test -Dtest=On11Start; it saves both screens as PNG files under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class On11Start {

    @Test
    public void start() throws Exception {
        View phone = Robolectric.setupActivity(On11ConfigurationActivity.class)
                .getWindow().getDecorView();
        Bitmap phoneScreen = Bitmap.createBitmap(
                phone.getWidth(), phone.getHeight(), Bitmap.Config.ARGB_8888);
        phone.draw(new Canvas(phoneScreen));
        save(phoneScreen, "phone.png");
        save(new WatchHost().screen, "watch.png");
    }

    private static void save(Bitmap screen, String name) throws Exception {
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
