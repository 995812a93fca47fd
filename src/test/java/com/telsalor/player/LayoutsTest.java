/*
 * Checks that each layout resource in a folder inflates under the app theme, using Robolectric.
 * The inflateAll helper turns each XML file name into a layout id and inflates it. Any runtime
 * failure is rethrown as an assertion naming the folder and layout. One test covers the default
 * folder and the other the large-screen folder.
 */
package com.telsalor.player;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** Every layout of src/main/res inflates with the app's theme, its own views included. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private static void inflateAll(String folder) {
        // The theme wrapper lets theme attributes in the layouts resolve as they do in the running
        // app.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        for (File xml : new File("src/main/res/" + folder).listFiles()) {
            String name = xml.getName().replace(".xml", "");
            // The id comes from the file name, so "main.xml" becomes the name "main" and then
            // R.layout.main of the app package.
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            try {
                // A throwaway parent with attachToRoot false lets the root's layout params resolve
                // without keeping the view.
                LayoutInflater.from(context).inflate(id, new FrameLayout(context), false);
            } catch (RuntimeException e) {
                throw new AssertionError(folder + "/" + name, e);
            }
        }
    }

    @Test
    public void phoneLayoutsInflate() {
        inflateAll("layout");
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void bigScreenLayoutsInflate() {
        inflateAll("layout-sw600dp");
    }
}
