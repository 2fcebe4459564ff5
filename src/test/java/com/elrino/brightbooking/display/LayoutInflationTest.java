package com.elrino.brightbooking.display;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of R.layout inflates through its view-binding class, so each view the binding looks up is there
 * with its type. Bindings not in the build yet (build/excluded-sources.txt) are left out. A fragment tag gets an
 * empty frame in its place, as its class may not be in the build and needs its own host activity; the class it
 * names must exist in src/main/java. Conscrypt is off: the app's conscrypt-android classes on the class path have
 * no native library for this machine. A plain Application: inflating needs none of the app's start-up.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = Application.class)
public class LayoutInflationTest {

    @Test
    public void everyLayoutInflatesWithItsBinding() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                if (!name.equals("fragment"))
                    return null;
                String fragmentClass = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                String source = "src/main/java/" + fragmentClass.replaceAll("\\$.*", "").replace('.', '/') + ".java";
                assertTrue("fragment class " + fragmentClass, new File(source).isFile());
                return new FrameLayout(context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });

        List<String> inflated = new ArrayList<>();
        for (Field layout : R.layout.class.getFields()) {
            Class<?> binding;
            try {
                binding = Class.forName(getClass().getPackage().getName() + ".databinding." + bindingName(layout.getName()));
            } catch (ClassNotFoundException notInTheBuild) {
                continue;
            }
            // bind throws when a view is missing or of another type
            ViewBinding viewBinding = (ViewBinding) binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            assertNotNull(viewBinding.getRoot());
            inflated.add(layout.getName());
        }
        System.out.println("Inflated " + inflated.size() + " of " + R.layout.class.getFields().length + " layouts");
        assertFalse(inflated.isEmpty());
    }

    private static String bindingName(String layoutName) {
        StringBuilder name = new StringBuilder();
        for (String part : layoutName.split("_"))
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        return name.append("Binding").toString();
    }
}
