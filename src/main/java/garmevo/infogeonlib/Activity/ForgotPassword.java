/*
 * Declares an AppCompatActivity subclass with no members of its own.
 */
package garmevo.infogeonlib.Activity;

import android.support.v7.app.AppCompatActivity;

public class ForgotPassword extends AppCompatActivity {
}
