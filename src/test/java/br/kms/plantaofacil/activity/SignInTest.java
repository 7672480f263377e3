/*
 * Checks the two states of MainActivity's drawer header. Signed out, it shows the app name, the
 * version and the sign-in button; signed in, it shows the account's name and email and the avatar.
 * The test clicks the button and completes sign-in through TestSupport. It then clicks the avatar
 * and idles the looper so sign-out has finished before the header and the last signed-in account
 * are checked.
 */
package br.kms.plantaofacil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.kms.plantaofacil.R;
import br.kms.plantaofacil.TestSupport;

/**
 * The drawer header: its button signs in and the header shows the account; the avatar signs out
 * and the header shows the app name and version again.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void headerSignsInAndOut() {
        TestSupport.app();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0);
        TextView name = header.findViewById(R.id.profile_name);
        TextView email = header.findViewById(R.id.profile_email);
        View signIn = header.findViewById(R.id.header_sign_in_button);
        View avatar = header.findViewById(R.id.profile_image_view);
        assertEquals(main.getString(R.string.app_name), name.getText().toString());

        // The click starts sign-in, and TestSupport.signIn completes it for this activity.
        signIn.performClick();
        TestSupport.signIn(main);

        assertEquals("Ana Souza", name.getText().toString());
        assertEquals("ana@example.com", email.getText().toString());
        assertEquals(View.GONE, signIn.getVisibility());
        assertEquals(View.VISIBLE, avatar.getVisibility());
        // A colour, which has no size of its own, as the round photo draws at the view's size.
        ImageView photo = header.findViewById(R.id.profile_photo);
        photo.setImageDrawable(new ColorDrawable(0xFF3366CC));
        // Laying the view out at 64 by 64 gives it a size to draw at, and drawing into a bitmap
        // canvas runs its draw path without a screen.
        photo.layout(0, 0, 64, 64);
        photo.draw(new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));

        avatar.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(main.getString(R.string.app_name), name.getText().toString());
        // After sign-out, the email line holds the version label followed by ": 1.0".
        assertEquals(main.getString(R.string.version) + ": 1.0", email.getText().toString());
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertNull(GoogleSignIn.getLastSignedInAccount(main));
    }
}
