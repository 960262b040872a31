/*
 * Checks the user centre tab of the main screen and two startup behaviours. It covers copying the
 * UID to the clipboard, opening the update screen only when the server reports a newer version,
 * and a notice dialog whose positive button opens the web browser. The centre helper selects the
 * user tab, then looks for the UserFragmentCenter among the child fragments of the added top-level
 * fragments.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.telsalia.bull.activity.app.UpdateActivity;
import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.main.UserFragmentCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** SE3, SE6 and SE7: the "mine" tab, the update check and the platform notice. */
public class UserCentreTest extends AppTest {

    private static View centre(MainActivity main) {
        click(main.findViewById(R.id.menuUser));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only added fragments are asked for their children; any other fragment yields an
            // empty list and is skipped.
            for (Fragment child : fragment.isAdded() ? fragment.getChildFragmentManager().getFragments() : java.util.Collections.<Fragment>emptyList()) {
                if (child instanceof UserFragmentCenter) return child.getView();
            }
        }
        throw new AssertionError("no user centre");
    }

    @Test
    public void uidIsCopied() throws Exception {
        String uid = login("13800000001", "123456").getUid();
        View centre = centre(start(MainActivity.class));
        click(centre.findViewById(R.id.uidBox));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip must hold exactly the UID that login returned.
        assertEquals(uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void newerVersionOpensTheUpdateScreen() {
        MainActivity current = start(MainActivity.class);
        // At the server's default version nothing is started, which is the baseline for the raised
        // version below.
        assertNull(nextStarted(current));

        // Raising the android version to 2 before a fresh start makes the check open
        // UpdateActivity, passing the version JSON as the versionJson extra.
        server.state().settings.getJSONObject("android").put("version", 2);
        MainActivity main = start(MainActivity.class);
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getStringExtra("versionJson").contains("\"version\":2"));
    }

    @Test
    public void liveNoticePopsUpAndOpensItsLink() {
        MainActivity main = start(MainActivity.class);
        centre(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("五一期间发布任务服务费八折"));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        assertEquals(WebBrowserActivity.class.getName(), nextStarted(main));
    }
}
