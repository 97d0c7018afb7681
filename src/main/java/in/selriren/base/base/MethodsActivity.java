/*
 * Base activity that saves a PNG snapshot of the whole window into an app-private log folder, with
 * a file name keyed by question id and time.
 */
package in.selriren.base.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MethodsActivity extends AppCompatActivity {

    protected void takeScreenshot(int questionId) {
        View view = getWindow().getDecorView().getRootView();
        // Before layout the size is 0, and Bitmap.createBitmap rejects zero sizes, so no snapshot
        // is taken then.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // mkdirs creates the nested folders on first use and does nothing once they exist.
        File logDirectory = new File(getFilesDir() + "/CVS/log");
        logDirectory.mkdirs();
        // Question 12 gives a name such as "q12_<current millis>.png", so repeated snapshots of
        // one question do not overwrite each other.
        File file = new File(logDirectory, "q" + questionId + "_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream even when writing fails; an IOException is only
        // printed.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
