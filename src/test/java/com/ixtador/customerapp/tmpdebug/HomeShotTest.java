package com.ixtador.customerapp.tmpdebug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.HomeParentActivity;
import com.ixtador.customerapp.ui.activity.HomeStudentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class HomeShotTest {
    static void shot(Activity a, String f) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        SageSharedPreferences p = SageSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication());
        p.setAccountType("parent"); p.setUserName("Pat Parker"); p.commit();
        School s = new School(); s.setId(1L); s.save();
        for (int i = 0; i < 2; i++) { Student st = new Student(); st.setFirstName(i == 0 ? "Sam" : "Emma"); st.setLastName("Parker"); st.setUsername("u" + i); st.setPartyId(i); st.save(); }
        HomeParentActivity a = Robolectric.buildActivity(HomeParentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(a, "/tmp/home-parent.png");
        DrawerLayout d = a.findViewById(R.id.drawer_layout);
        d.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        shot(a, "/tmp/home-drawer.png");
    }
}
