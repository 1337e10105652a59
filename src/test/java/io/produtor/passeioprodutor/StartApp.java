/*
 * Starts MainActivity after a local CEP server is running and its base URL is stored in the
 * cep.service property. The decor view is drawn into a bitmap and written as a PNG, and then the
 * texts of every shown view are printed in tree order.
 */
package io.produtor.passeioprodutor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import standin.cep.CepServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the app as its launcher does, with the stand-ins running,
 * saves a picture of the first screen and prints its visible texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CepServer cep = CepServer.start(0);
        System.setProperty("cep.service", cep.baseUrl());
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();

        // Under NATIVE graphics mode, drawing the decor view produces real pixels. The bitmap
        // takes the view's size as laid out after setup.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 does not change the output.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + png.getAbsolutePath());
        printTexts(screen);
        cep.stop();
    }

    private static void printTexts(View view) {
        // A view that isn't shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0 || text.getHint() != null) {
                // Prints a TextView's text, or its hint in brackets when the text is empty, so
                // empty input fields still appear in the listing.
                System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
        } else if (view instanceof ViewGroup) {
            // Walks ViewGroups depth-first, keeping the children in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
