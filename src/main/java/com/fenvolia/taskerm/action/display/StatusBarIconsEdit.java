/*
 * Editor for the status-bar icon hiding action. When the argument is picked, onArgsSelected wraps
 * a fixed list of icon identifiers in IconItem objects and opens a list chooser. The chooser is
 * preselected with the icons currently set to hide. Every argument is reported as visible and
 * supported, and onStart asks for the status-bar icons tip to be shown.
 */
package com.fenvolia.taskerm.action.display;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.action.notification.NotificationHelperEdit;
import com.fenvolia.taskerm.helper.EditHelperBase;
import com.fenvolia.taskerm.helper.HasId;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class StatusBarIconsEdit extends NotificationHelperEdit<StatusBarIconsArgs> {
    public StatusBarIconsEdit(ActionEdit actionEdit, NotificationActionBase<StatusBarIconsArgs> notificationActionBase) {
        super(actionEdit, notificationActionBase);
    }

    @Override
    public boolean isArgHidden(int i) {
        return false;
    }

    // The icon list picker opens from the argument's pick button.
    @Override
    public boolean isArgSupported(int i) {
        return true;
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> indexedHasArgs, HasArgsEditHelper helperActivityActionEdit, StatusBarIconsArgs statusBarIconsArgs) {
        // The raw identifiers are what the chooser stores, while IconItem resolves a readable name
        // for each id to display.
        List iconIds = CollectionsKt.listOf("airplane", "alarm_clock", "battery", "bluetooth", "cast", "cdma_eri", "clock", "com.samsung.rcs", "data_connection", "data_saver", "ethernet", "face", "felica_lock", "femtoicon", "gesture", "glove", "gps", "headset", "hotspot", "ime", "ims_volte", "keyguard_wakeup", "knox_container", "lbs", "location", "managed_profile", "mobile", "mute", "nfc", "nfc_on", "phone_evdo_signal", "phone_signal", "phone_signal_second_sub", "popup", "power_saver", "private_mode", "rotate", "safezone", "secure", "smart_bonding", "smart_network", "smart_scroll", "speakerphone", "sync_active", "sync_failing", "toddler", "tty", "volte", "volume", "vowifi", "wearable_gear", "wifi", "wifi_ap", "wifi_oxygen", "wifi_p2p", "wimax", "zen", "left_clock_position", "right_clock_position", "middle_clock_position", "nw_booster");
        // Presized to the list length; collectionSizeOrDefault falls back to 10 only for iterables
        // that are not collections.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iconIds, 10));
        Iterator it = iconIds.iterator();
        while (it.hasNext()) {
            arrayList.add(new IconItem((String) it.next()));
        }
        // Uses the current getIconsToHide value as the preselection and the argument's index as
        // the target.
        EditHelperBase.chooseFromList(this, (List<? extends HasId>) arrayList, R.string.dt_icon_to_hide, indexedHasArgs.getIndex(), statusBarIconsArgs.getIconsToHide(), false);
    }

    @Override
    public void onStart() {
        super.onStart();
        EditHelperBase.showTip(this, R.string.tip_status_bar_icons);
    }

    /**
     * Pairs a stored identifier with its display text. toString returns the display text, so
     * widgets that render items through toString show the readable name, while getId keeps the raw
     * key.
     */
    private static final class IconItem implements HasId {
        private final String displayName;
        private final String identifier;

        @Override
        public String toString() {
            return this.displayName;
        }

        @Override
        public String getId() {
            return this.identifier;
        }

        public IconItem(String id) {
            // The display name is looked up once, at construction.
            this(id, StatusBarIconNames.getName(id));
        }

        public IconItem(String id, String name) {
            this.identifier = id;
            this.displayName = name;
        }
    }
}
