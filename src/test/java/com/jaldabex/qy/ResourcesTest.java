/*
 * Robolectric tests that check the generated R class against the packaged resources. Every
 * non-styleable R field must resolve in this package with a matching type and entry name. Every
 * layout must inflate, and together the layouts must cover every id. Four styles must set three
 * window flags as expected, two custom view attribute sets must resolve values built at runtime,
 * and the application label and icon must match app_name and ic_launcher. All tests share one
 * application Context and its Resources.
 */
package com.jaldabex.qy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void everyFieldResolvesToItsOwnTypeAndName() throws Exception {
        // R.styleable is skipped because its fields are int arrays and attribute indexes, not
        // resource ids, so the id lookups below would fail on them.
        for (Class<?> type : R.class.getClasses()) {
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                String name = field.getName();
                assertEquals("com.jaldabex.qy", res.getResourcePackageName(id));
                assertEquals(type.getSimpleName() + "/" + name,
                        res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'));
                if (type == R.string.class) {
                    String text = res.getString(id);
                    // A string that is empty or only repeats its field name fails, with the field
                    // name as the message.
                    assertFalse(name, text.isEmpty() || text.equals(name));
                } else if (type == R.drawable.class || type == R.mipmap.class) {
                    assertNotNull(name, res.getDrawable(id, null));
                }
            }
        }
        // Each format argument must appear in the output, so both strings need a placeholder that
        // takes an int.
        assertTrue(res.getString(R.string.qs_auto_login_countdown, 5).contains("5"));
        assertTrue(res.getString(R.string.qs_get_code_second, 59).contains("59"));
    }

    @Test
    public void layoutsInflateAndHoldEveryIdInItsViewKind() throws Exception {
        Set<Integer> found = new HashSet<>();
        for (Field field : R.layout.class.getFields()) {
            // Inflating with a null parent yields the bare root view, which collect then walks in
            // full.
            collect(LayoutInflater.from(context).inflate(field.getInt(null), null), found);
        }
        for (Field field : R.id.class.getFields()) {
            assertTrue(field.getName(), found.contains(field.getInt(null)));
        }
        // Since every R.id field was already found, equal sizes also mean no view carried an id
        // outside R.id, such as a framework id.
        assertEquals(R.id.class.getFields().length, found.size());
        View login = LayoutInflater.from(context).inflate(R.layout.qs_default_login_view, null);
        assertTrue(login.findViewById(R.id.qs_defaultlogin_bt_login) instanceof Button);
        assertTrue(login.findViewById(R.id.qs_defaultlogin_et_user) instanceof EditText);
        assertTrue(login.findViewById(R.id.qs_account_login_tv_yinsi) instanceof TextView);
        assertTrue(login.findViewById(R.id.qs_defaultlogin_iv_eye) instanceof ImageView);
    }

    /**
     * Depth-first walk that adds each view's id except NO_ID; an id repeated across layouts is
     * stored once in the set.
     */
    private static void collect(View view, Set<Integer> found) {
        if (view.getId() != View.NO_ID) {
            found.add(view.getId());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    @Test
    public void stylesGiveWhatTheirNamesSay() {
        assertWindow(R.style.QSGame_Dialog, true, false, false);
        assertWindow(R.style.QSGame_AgeTips_Dialog, true, false, false);
        assertWindow(R.style.QSGame_Theme_FullScreen, false, false, true);
        assertWindow(R.style.QSGame_Theme_Translucent_FullScreen, false, true, true);
    }

    private void assertWindow(int style, boolean floating, boolean translucent, boolean fullScreen) {
        // The wrapper applies the style as a theme, so the window attributes are read from it;
        // indexes 0 to 2 below follow this array's order.
        TypedArray window = new ContextThemeWrapper(context, style).obtainStyledAttributes(new int[] {
                android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent, android.R.attr.windowFullscreen});
        // An attribute the style does not set reads as false.
        assertEquals(floating, window.getBoolean(0, false));
        assertEquals(translucent, window.getBoolean(1, false));
        assertEquals(fullScreen, window.getBoolean(2, false));
        // Recycling returns the array to the pool, so it must not be read afterwards.
        window.recycle();
    }

    @Test
    public void customViewsReadTheirAttributes() {
        // One attribute set carries both attributes; each styleable reads only its own indexes
        // from it.
        AttributeSet set = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dotColor, "@color/qs_gray_d2")
                .addAttribute(R.attr.delSrc, "@drawable/qs_delete")
                .build();
        TypedArray line = context.obtainStyledAttributes(set, R.styleable.DottedLine);
        // The color reference must resolve to its value; 0 would mean the attribute was not read.
        assertEquals(0xFFD2D2D2, line.getColor(R.styleable.DottedLine_dotColor, 0));
        TypedArray edit = context.obtainStyledAttributes(set, R.styleable.ETWithDelete);
        assertEquals(R.drawable.qs_delete, edit.getResourceId(R.styleable.ETWithDelete_delSrc, 0));
    }

    @Test
    public void applicationIsLabelledAppName() {
        assertEquals(res.getString(R.string.app_name),
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        // The icon field holds the resource id taken from the manifest.
        assertEquals(R.mipmap.ic_launcher, context.getApplicationInfo().icon);
    }
}
