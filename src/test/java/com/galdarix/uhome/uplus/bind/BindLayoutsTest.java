/*
 * Finds every class ending in "Binding" in the bindings package on the test classpath and calls
 * its static inflate(LayoutInflater) by reflection with an AppCompat-themed inflater. Failures are
 * collected instead of stopping at the first, and a single comparison with an empty list reports
 * all of them together.
 */
package com.galdarix.uhome.uplus.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Every view binding of the add-device screens inflates its real layout: each view the screens
 * look up is there, with the type they use it as.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindLayoutsTest {
    private static final String PACKAGE = "com.galdarix.uhome.uplus.bind.databinding";

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        URL dir = getClass().getClassLoader().getResource(PACKAGE.replace('.', '/'));
        // Needs the package as a directory of class files on disk; new File(dir.toURI()) fails for
        // a jar URL.
        File[] classes = new File(dir.toURI()).listFiles((d, name) -> name.endsWith("Binding.class"));
        assertTrue(classes != null && classes.length > 0);
        // AppCompat theme, so layouts using AppCompat widgets or theme attributes can inflate.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar));
        List<String> failed = new ArrayList<>();
        for (File file : classes) {
            String name = PACKAGE + "." + file.getName().replace(".class", "");
            try {
                Method inflate = Class.forName(name).getMethod("inflate", LayoutInflater.class);
                ViewBinding binding = (ViewBinding) inflate.invoke(null, inflater);
                if (binding.getRoot() == null) {
                    failed.add(name + ": no root");
                }
            } catch (Exception e) {
                // Method.invoke wraps errors thrown inside inflate in an
                // InvocationTargetException; its cause is the actual inflation error, such as a
                // missing view or a wrong type.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                failed.add(name + ": " + cause);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
