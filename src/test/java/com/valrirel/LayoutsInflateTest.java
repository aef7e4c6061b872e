/*
 * Inflates every XML file in the project's layout folder under AppTheme; the plain Application in
 * @Config keeps the app's own application class from running.
 */
package com.valrirel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every layout of src/main/res/layout inflates under the app's theme (widget names, attributes, includes). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {
    @Test
    public void everyLayoutInflatesWithTheAppTheme() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ViewGroup parent = new FrameLayout(context);
        // The path is relative to the working directory; listFiles gives null when it is not a
        // directory, which the first assertion reports.
        File[] files = new File("src/main/res/layout").listFiles();
        assertNotNull(files);
        assertTrue(files.length > 0);
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            // getIdentifier returns 0 for a file with no matching layout resource; the layout's
            // name becomes the failure message.
            assertTrue(name, id != 0);
            // With attachToRoot false, the shared parent supplies layout params without collecting
            // the inflated views as children.
            assertNotNull(name, LayoutInflater.from(context).inflate(id, parent, false));
        }
    }
}
