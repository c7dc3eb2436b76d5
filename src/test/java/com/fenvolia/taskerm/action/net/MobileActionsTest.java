/*
 * Tests the airplane radios, Mobile Data Direct and mobile network type actions, mostly through
 * the Settings.Global values they write. GuardedGlobal makes global writes throw without the
 * secure settings permission, so a test can check the failure before granting it. accessOffered
 * opens the Mobile Data Direct editor, answers its access offer and returns the help text that
 * follows. The network type test registers two SIMs and a default data SIM, then checks which
 * per-subscription key gets written.
 */
package com.fenvolia.taskerm.action.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.taskerm.action.ActionRuns;
import com.fenvolia.taskerm.action.ToggleInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.R;

/** Airplane Radios, Mobile Data Direct (its editor asks for access: PermissionRequestAction) and Set Mobile Network Type. */
@RunWith(RobolectricTestRunner.class)
public class MobileActionsTest {
    /**
     * Action codes of Airplane Radios, Mobile Data Direct and Set Mobile Network Type.
     */
    private static final int AIRPLANE_RADIOS = 323, MOBILE_DATA_DIRECT = 433, NETWORK_TYPE = 363;
    private static final String SECURE = "android.permission.WRITE_SECURE_SETTINGS";

    private static ContentResolver settings() {
        return ActionRuns.app().getContentResolver();
    }

    private static String text(AlertDialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /** As on a device: writing a global setting needs the secure settings permission. */
    @Implements(Settings.Global.class)
    public static class GuardedGlobal extends ShadowSettings.ShadowGlobal {
        @Implementation
        protected static boolean putString(ContentResolver resolver, String name, String value) {
            // The permission is checked on every write, so a permission granted partway through a
            // test holds from the next write on.
            if (ActionRuns.app().checkSelfPermission(SECURE) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission denial: writing to settings requires " + SECURE);
            }
            // Once permitted, the write goes to Robolectric's settings store.
            return ShadowSettings.ShadowGlobal.putString(resolver, name, value);
        }
    }

    @Test
    @Config(shadows = GuardedGlobal.class)
    public void airplaneRadiosEditedInActionEditListsTheTickedRadios() throws Exception {
        Action radios = ActionRuns.edit(AIRPLANE_RADIOS, editor -> {
            // Ticking boxes 0 and 3 gives the stored list "bluetooth,wifi", joined with commas.
            editor.checkBoxes[0].setChecked(true);
            editor.checkBoxes[3].setChecked(true);
        });
        // Without the permission, the run ends in this message and nothing is written.
        assertEquals("Couldn't set the airplane mode radios: needs secure settings access or root", ActionRuns.error(ActionRuns.run(radios)));
        assertNull(Settings.Global.getString(settings(), "airplane_mode_radios"));

        shadowOf(ActionRuns.app()).grantPermissions(SECURE);
        ActionRuns.run(radios);
        assertEquals("bluetooth,wifi", Settings.Global.getString(settings(), "airplane_mode_radios"));
    }

    /** Opens a Mobile Data Direct editor without access, answers its offer with button: the help shown. */
    private static String accessOffered(int button) throws Exception {
        String[] help = new String[1];
        // nextDialog waits for a dialog newer than this one, which will be the access offer.
        Dialog before = ShadowDialog.getLatestDialog();
        ActionRuns.edit(MOBILE_DATA_DIRECT, editor -> {
            AlertDialog offer = ActionRuns.nextDialog(before);
            // Each button leads to a second dialog: positive shows the pm grant command, negative
            // the adb tcpip steps.
            offer.getButton(button).performClick();
            AlertDialog shown = ActionRuns.nextDialog(offer);
            help[0] = text(shown);
            shown.dismiss();
        });
        return help[0];
    }

    @Test
    public void mobileDataDirectEditorOffersAccessThenTheActionTurnsDataOn() throws Exception {
        assertTrue(accessOffered(AlertDialog.BUTTON_POSITIVE).contains("pm grant " + ActionRuns.app().getPackageName() + " " + SECURE));
        assertTrue(accessOffered(AlertDialog.BUTTON_NEGATIVE).contains("adb tcpip 5555"));

        shadowOf(ActionRuns.app()).grantPermissions(SECURE);
        Action on = ActionRuns.edit(MOBILE_DATA_DIRECT, editor -> {
            String tip = ActionRuns.app().getString(R.string.tip_mobile_data_direct_secure_settings_not_reliable);
            // With the permission held, the editor shows a toast tip instead of the offer, and the
            // test waits for it.
            ActionRuns.waitFor("the tip", () -> tip.equals(ShadowToast.getTextOfLatestToast()));
            // Spinner 0 at On makes the run write mobile_data as 1.
            editor.spinners[0].setSelection(ToggleInput.Toggle.On.ordinal());
        });
        assertNull(ActionRuns.error(ActionRuns.run(on)));
        assertEquals(1, Settings.Global.getInt(settings(), "mobile_data", 0));
    }

    @Test
    public void networkTypeIsSetForTheSimPickedInActionEditOrTheDataSim() throws Exception {
        shadowOf(ActionRuns.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, SECURE);
        ShadowSubscriptionManager sims = shadowOf(ActionRuns.app().getSystemService(SubscriptionManager.class));
        // Two SIMs: id 5 "Work" in slot 0 and id 8 "Home" in slot 1, with 5 as the default data
        // SIM.
        sims.setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(5).setDisplayName("Work").setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(8).setDisplayName("Home").setSimSlotIndex(1).buildSubscriptionInfo());
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(5);
        Action fourG = ActionRuns.edit(NETWORK_TYPE, editor -> {
            editor.spinners[0].setSelection(MobileNetworkType.FourGOnly.ordinal());
            editor.argPickButtons[1].performClick();
            ShadowLooper.idleMainLooper();
            ListView names = AeSteps.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            // The picker lists SIMs by display name, with Home in row 1.
            assertEquals("Home", names.getAdapter().getItem(1));
            names.performItemClick(null, 1, 1);
            ShadowLooper.idleMainLooper();
            assertEquals("Home", editor.argEdits[1].getText().toString());
        });

        assertNull(ActionRuns.error(ActionRuns.run(fourG)));
        // Picking Home writes the key that ends in its id, 8.
        assertEquals(11, Settings.Global.getInt(settings(), "preferred_network_mode8", -1));
        // Arg 1 is left empty, so the default data SIM, id 5, is used.
        Action fiveG = new Action(NETWORK_TYPE);
        fiveG.setArg(0, MobileNetworkType.FiveGOnly.ordinal());
        ActionRuns.run(fiveG);
        assertEquals(23, Settings.Global.getInt(settings(), "preferred_network_mode5", -1));
        // The key written is still the id 5 one, so arg 1 "1" selects the Work SIM.
        fiveG.setArg(1, "1");
        fiveG.setArg(0, MobileNetworkType.TwoGOnly.ordinal());
        ActionRuns.run(fiveG);
        assertEquals(1, Settings.Global.getInt(settings(), "preferred_network_mode5", -1));
        fiveG.setArg(1, "Ghost");
        // A SIM name that matches nothing gives its own message.
        assertEquals("No SIM card Ghost", ActionRuns.error(ActionRuns.run(fiveG)));
    }
}
