// Starts the app under Robolectric (its host here) with the stand-in servers running, and shows the launcher screen:
// prints the texts on the window and writes a PNG of it to target/launcher.png. Run by the README's start command.
package com.ixtador.stubserver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        PushServer push = PushServer.start(server, 0);
        System.setProperty("customerapp.base_url", server.getBaseUrl());
        System.setProperty("customerapp.push_port", String.valueOf(push.getPort()));
        System.out.println("REST stand-in: " + server.getBaseUrl() + ", push stand-in port " + push.getPort());
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls).setup().visible().get();
            View root = activity.getWindow().getDecorView();
            System.out.println("Launcher: " + cls.getName() + " \"" + activity.getTitle() + "\"");
            print(root, "  ");
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/launcher.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        } finally {
            push.stop();
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
