package selvevio.yamus.autoplay.clone;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.MessageDialog;
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestMissingPermissions;
import com.fenvolia.taskerm.helper.RequestCallback;
import com.fenvolia.taskerm.helper.RequestHelper;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.FileUtil;
import com.fenvolia.taskerm.util.PermissionArgs;
import com.fenvolia.taskerm.util.PermissionResult;
import com.fenvolia.taskerm.util.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Main extends MyActivity
		implements View.OnClickListener, RequestCallback, ProfileAdapter.ProfileClickListener, ProfileAdapter.ProfileLongClickListener,
        ProfileAdapter.ProfileSelectionListener, ProfileAdapter.ProfileMenuListener {

    public static String sceneNameExtra = "startWithSceneName";
    public static String subspecExtra = "startWithSubspec";

    private static boolean pageSelectInit = false;

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive; if it
     * has already been collected, the message is dropped.
     */
    private static class MessageHandler extends Handler {
        WeakReference<Main> activity = null;

        MessageHandler(Main activity) {
            this.activity = new WeakReference<Main>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Main main = activity.get();
            if (main != null) {
                main.checkLicenceAndBackup();
            }
        }
    }

    private SharedPreferences prefs2;

    private ViewGroup rootLayout;
    private TabBar entityTabs;
    private ListItem.EntityType entityType;
    private ImageView addButton;

    public ScrollController scrollControl;

    PermissionArgs permissionHelper = null;

    private ProfileAdapter profileAdapter = null;
    private SceneAdapter sceneAdapter = null;
    private TaskAdapter taskAdapter = null;
    private VariableAdapter variableAdapter = null;

    private BackupFileStore data = new BackupFileStore();

    private ServiceBinder dialogHelper = null;
    private MonitorService.MonitorListener monitorConnection = null;

    private RequestHelper helper = new RequestHelper(this);

    private Profile currentProfile = null;


    final private static int REQ_ORP = 123;

    /**
     * Builds the exported configuration and offers it to another app through the system chooser;
     * any failure is reported with a toast rather than thrown.
     */
    private void shareConfig() {
        Log.info("T", "share start");
        Intent si = null;

        String data = null;

        try {
            data = this.data.exportConfig(this, 52);
        } catch (Exception e) {

            AppPrefs.showToast(this, "failed to compile data for sharing");
        }
        Log.info("T", "share got config data");

        si = new Intent();
        si.setType("text/plain");
        si.setAction(Intent.ACTION_SEND);

        if (data == null) {

            AppPrefs.showToast(this, "failed to compile data for sharing (2)");

        } else {

            Log.info("T", "share get bytes");
            int bytes = data.getBytes().length;
            Log.info("T", "share got " + bytes + " bytes");

            // Payloads under 130000 bytes travel inline as EXTRA_TEXT; anything larger is written
            // to a temp file and sent as an EXTRA_STREAM uri instead. The count is of encoded
            // bytes, not characters, so a 100000-character export with multi-byte characters can
            // cross the limit.
            if (bytes < 130000) {
                si.putExtra(Intent.EXTRA_TEXT, data);
            } else {

                File cacheFile = FileUtil.getTempFile(this, "share.txt");

                Log.info("T", "share bytes " + bytes + " too large, use temp file " + cacheFile);

                try {

                    FileUtil.writeText(cacheFile, data);


                    si.putExtra(Intent.EXTRA_STREAM, FileUtil.getUri(cacheFile, this, null, si));
                } catch (Exception e) {
                    AppPrefs.showToastRes(this, R.string.f_write_file_fail, cacheFile);
                    // Clearing the intent stops anything from being launched when the temp file
                    // could not be written.
                    si = null;
                }
            }

        }

        if (si != null) {

            // Checking for a receiver first gives a clear toast instead of an empty chooser; a
            // launch failure below is reported with the same message.
            boolean foundPkg = !AppPrefs.isEmpty(getPackageManager().queryIntentActivities(si, 0));
            if (!foundPkg) {
                Log.info("T", "no activities match intent");
                AppPrefs.showToastRes(this, R.string.f_no_app_found,
                        ResourceUtil.getString(this, R.string.word_share));

            } else {

                try {
                    launchForResult(Intent.createChooser(si, ResourceUtil.getString(this, R.string.word_share)), 26);
                } catch (Exception e) {
                    Log.logError("T", "share", e);
                    AppPrefs.showToastRes(this, R.string.f_no_app_found,
                            ResourceUtil.getString(this, R.string.word_share));
                }
            }
        }

    }

    /**
     * Returns null whenever no binding was started, so every caller must check the result.
     */
    private MonitorService getMonitorService(String info) {
        if (null == dialogHelper) {
            Log.warn("T", "getMonitorService: " + info + ": connection is null");
            return null;
        } else {
            return (MonitorService) dialogHelper.getService();
        }
    }

    private void unbindMonitorService() {
        // The listener has to be removed before unbinding: removeMonitorListener only acts while
        // the binder exists and is connected, and dialogHelper is cleared just below.
        removeMonitorListener();
        if (isMonitorBound()) {
            Log.info("T", "unbind monitor service");
            dialogHelper.unbind();
            dialogHelper = null;
        }
    }

    private void bindMonitorService() {
        if (!isMonitorBound()) {
            Handler handler = new Handler() {
                // what: 0 connected, 2 connection error, 1 disconnected
                @Override
                public void handleMessage(Message msg) {

                    if (msg.what == 0) {

                        Log.info("T", "connected to monitor service");
                        setupMonitorListener();
                        MonitorService svc = getMonitorService("bind:handleMessage");

                        if (null != svc) {
                            svc.refreshMonitor();
                        } else {
                            Log.error("T", "no monitor service after bind, unbind");
                            unbindMonitorService();
                        }

                    } else if (msg.what == 2) {

                        // Dropping the binder makes isMonitorBound false, so a later
                        // bindMonitorService call tries again.
                        Log.error("T", "monitor service connection error");
                        dialogHelper = null;

                    } else if (msg.what == 1) {

                        Log.info("T", "disconnected from monitor service");
                        if (null != data) {
                            data.release();
                        }

                    }
                }
            };

            dialogHelper = new ServiceBinder(this, handler);
            // If bind fails the binder is discarded, so isMonitorBound stays false and no listener
            // calls are attempted.
            if (!dialogHelper.bind(MonitorService.class, 32)) {
                Log.error("T", "failed to bind to " + dialogHelper.toString());
                dialogHelper = null;
            }
        }
    }

    /**
     * True as soon as a binding has been requested; isMonitorReady additionally needs the
     * connection to be established.
     */
    private boolean isMonitorBound() {
        return (null != dialogHelper);
    }

    private void removeMonitorListener() {
        if (isMonitorBound() && isMonitorReady()) {
            if (null != monitorConnection) {

                Log.info("T", "remove monitor listener");
                MonitorService svc = getMonitorService("rmsl");
                if (null != svc) {
                    svc.removeListener(monitorConnection);
                }
                // Cleared even if the service is already gone, so a stale listener is never
                // removed twice.
                monitorConnection = null;
            }
        }
    }

    private boolean isMonitorReady() {
        return isMonitorBound() && dialogHelper.isBound();
    }

    private boolean setupMonitorListener() {
        MonitorService svc = getMonitorService("smsel");
        if (null == svc) {
            Log.error("T", "setupMonitorServiceEventListener: no service");
        } else {
            monitorConnection = new MonitorService.MonitorListener() {

                @Override
                public void onTaskStateChanged(final int profileIndex, final int taskIndex, boolean active, final boolean enabled) {
                    RxHelper.run(() -> {
                        boolean needsUpdate = false;
                        if (null != data) {
                            Profile profile = data.getProfile(profileIndex);

                            // Ignores updates for a profile or task index that no longer exists in
                            // the loaded data.
                            if (null != profile && profile.hasTaskAt(taskIndex)) {
                                profile.getTaskAt(taskIndex).setEnabled(enabled);
                                needsUpdate = true;
                            }
                        }

                        if (needsUpdate && null != profileAdapter) {
                            profileAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onProfileStateChanged(final int profileIndex, boolean running, boolean active, final boolean forceRefresh) {
                    RxHelper.run(() -> {
                        // forceRefresh triggers a full refresh even when the profile cannot be
                        // found, but only while data is present.
                        boolean needsUpdate = forceRefresh;

                        if (null != data) {
                            Profile profile = data.getProfile(profileIndex);
                            if (null != profile) {
                                profile.refreshState();
                                if (null != profileAdapter) {
                                    Profile.SortMode mode = getProfileSort();

                                    // In the active-based sort modes a state change can move the
                                    // profile to a different row, so the tabs are rebuilt rather
                                    // than just redrawn.
                                    if (mode == Profile.SortMode.ActiveAlpha || mode == Profile.SortMode.ActiveContext) {
                                        needsUpdate = true;
                                    } else {
                                        profileAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            if (needsUpdate) {
                                refreshTabsSavingAndPackages(false, false, ListItem.EntityType.Profile);
                            }
                        }
                    });
                }
            };

            svc.addListener(monitorConnection);
        }
        // True only when a service was available and the listener was registered.
        return (null != monitorConnection);
    }

    private void showDisclaimer2() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A what of 0 means the disclaimer was accepted; any other value leaves the app.
                if (0 != msg.what) {
                    requestExit(false, "discdialogfalse");
                } else {
                    showOverview();
                }
            }
        };

        ConfirmDialog.show(this, handler,
                ResourceUtil.getString(this, R.string.dc_accept_disclaimer_dialog));

    }

    private void openSceneEdit(Scene scene, View anchor) {
        ListPopup.PopupDismissListener listener = new ListPopup.PopupDismissListener() {

            @Override
            public void onDismiss(ListPopup dialog) {
                // A cancelled popup opens no editor and leaves the layout untouched.
                if (!dialog.wasCancelled()) {

                    startSceneEdit(scene.getName(), dialog.getSelectedItem(), 11);
                    updateLayout();
                }
            }
        };

        // With no anchor view the popup is attached to the Scene tab.
        if (anchor == null) {
            anchor = entityTabs.getTabView(ListItem.EntityType.Scene.ordinal());
        }

        SceneEdit.show(this, anchor, scene, listener, false);
    }


    private void showOverview() {
        // The flag is written before the overview appears, so it is recorded even if the overview
        // is closed without accepting.
        setPrefBoolean("dscl", true);
        exitWithReason("overview", true);
        HTMLView.show(this, "overview.html", 10, HTMLView.Action.InformWithAccept);
    }

    private boolean isTabsVisible() {
        return !isSettingEnabled() && this.data != null && this.data.isReady();
    }

    private void showHideProjectTabs(ListItem.EntityType type) {
        if (null == scrollControl) {
            logDebug(this, "showHideProjectTabs scrollControl null");
            return;
        }

        boolean hideShadow = isBatteryRestricted(this);

        ListView list = entityTabs != null ? getActiveListView() : null;

        // attach is called even when no list is available; only applyLayout needs a list.
        scrollControl.attach(this, list, hideShadow, "showHide");

        if (null != list) {
            scrollControl.applyLayout(list, hideShadow, type == ListItem.EntityType.Profile);
        }
    }

    private a.b.l<Boolean> requestMissingPermissions() {
        // The progress indicator stays visible until hideLoading runs after the dialog flow ends.
        postProgressVisible(true);

        return helper.toObservable(() -> checkPermissions());
    }

    private a.b.l checkPermissions() {
        HashMap<String, List<String>> perms = data.collectPermissions(this, TaskerAppWidgetConfigure.getConfigFlags(this), false);
        Set<String> needed = new HashSet<>(perms.keySet());
        // These two cannot be granted through the runtime permission request, so asking for them
        // would never succeed.
        needed.remove("android.permission.WRITE_SECURE_SETTINGS");
        needed.remove("android.permission.ACCESS_SUPERUSER");
        permissionHelper = new PermissionArgs(this, REQ_ORP, needed);
        Log.debug("T", "needed: " + AppPrefs.joinList(AppPrefs.joinSet(needed)));

        // When everything is already granted the result is false and no dialog is shown.
        if (permissionHelper.hasAll()) {
            return a.b.l.a(false);
        }

        return buildPermissionDialog(permissionHelper.getRequestFlow(), perms)
                .a((a.b.d.f<DialogResult, a.b.p>) j1 -> handlePermissionDialog(j1))
                .a(() -> hideLoading());
    }

    private a.b.p handlePermissionDialog(DialogResult j1) throws Exception {
        if (!j1.isConfirmed()) {
            return a.b.l.a(false);
        }

        // The reason stays set while the system permission request is on screen;
        // onRequestPermissionsResult clears it again.
        exitWithReason("reqPermsDialog", true);

        return runPermissionAction();
    }

    private void hideLoading() throws Exception {
        postProgressVisible(false);
    }

    private a.b.p<? extends Boolean> runPermissionAction() {
        GenericActionActivityRequestMissingPermissions ac = new GenericActionActivityRequestMissingPermissions(permissionHelper.getRequestedPermissions());
        return ac.run(this)
                .a((a.b.d.e_2<ActionResult>) bu1 -> onPermissionRequestResult(bu1))
                .b(bu1 -> toPermissionResult(bu1));
    }

    private void onPermissionRequestResult(ActionResult bu1) throws Exception {
        List<String> missing = permissionHelper.getMissing();
        // The toast is shown only when the request failed and something is still missing; the list
        // is taken before the toast is posted.
        if (!bu1.isSuccess() && missing.size() > 0) {
            RxHelper.run(() -> {
                showStillMissing(missing);
            });
        }
    }

    private void showStillMissing(List<String> missing) {
        AppPrefs.showToast(this, "Still missing permissions: " + StringUtil.join(missing));
    }

    /**
     * The stream always ends with true, whatever the outcome of the request.
     */
    private static Boolean toPermissionResult(ActionResult bu1) throws Exception {
        return true;
    }

    private a.b.l<DialogResult> buildPermissionDialog(final String[] needed, HashMap<String, List<String>> perms) {
        return helper.toObservable(() -> buildMissingPermissionsDialog(perms, needed));
    }

    private a.b.l buildMissingPermissionsDialog(HashMap<String, List<String>> perms, String[] needed) {
        // Without a PermissionArgs there is nothing to list, so an empty result is returned and no
        // dialog is shown.
        if (null == permissionHelper) {
            return a.b.l.a(new DialogResult());
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<P>");

        for (String ign : PermissionArgs.getIgnoredPermissions()) {
            // Removes entries from the caller's map, not from a copy.
            perms.remove(ign);
        }

        // Groups the entries under the label PackageUtil.getAppLabel gives each requested key; the
        // HashSet collapses duplicates, and the order of the listed groups is not fixed.
        HashMap<String, HashSet<String>> appPerms = new HashMap<>();
        PackageManager pkgs = getPackageManager();

        for (String appPerm : needed) {
            String appName = PackageUtil.getAppLabel(pkgs, appPerm);

            List<String> permList = perms.get(appPerm);
            if (null != permList) {
                for (String perm : permList) {
                    AppPrefs.addToMap(appPerms, appName, perm);
                }
            }
        }

        // When every requested key has no entries, a result of 0 is returned without showing the
        // dialog.
        if (0 == appPerms.size()) {
            return a.b.l.a(new DialogResult(Integer.valueOf(0)));
        }

        for (String appName : appPerms.keySet()) {
            sb.append("<B>" + appName + "</B><BR>");

            for (String perm : appPerms.get(appName)) {
                sb.append(" * " + perm + "<BR>");
            }
        }

        MessageDialog dialog = new MessageDialog(this, R.string.dt_missing_permissions,
                ResourceUtil.getString(this, R.string.dc_missing_permissions, DeviceInfo.getSummary(this), sb.toString()),
                R.string.button_label_ok, R.string.button_label_cancel, -1,
                false, 4);

        a.b.l<DialogResult> result = DialogsKt.showDialog(dialog);

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
        exitWithReason("reqPermsDialog", false);

        // The request helper sees every result, even when no PermissionArgs was set up here.
        helper.onPermissionsResult(requestCode, perms, results);

        if (null == permissionHelper) {
            return;
        }

        List<PermissionResult> presults = permissionHelper.handleResult(requestCode, perms, results);

        for (PermissionResult pres : presults) {
            Log.debug("T", "orpResult: perm: " + pres.getPermission() + " res: " + pres.getResult());
        }
        // Once the results are handled the activity closes.
        this.finish();
    }

    private int identityIndex(int index) {
        return index;
    }

    private int getDefaultCount() {
        return 1;
    }

    private static void doNothing(Object u) throws Exception {

    }

    private void setupActionBar() {

    }

    private int identityValue(int value) {
        return value;
    }

    @Override
    public void onPermissionResult(PermissionArgs args, ErrorResult result) {

    }

    @Override
    protected boolean isOptionEnabled() {
        return false;
    }

    public class EntityPagerAdapter extends android.support.v13.app.b_2 implements ViewPager.OnPageChangeListener {
        private ArrayList<TabEntry> tabs = new ArrayList<TabEntry>();

        private Activity activity;
        private ViewPager pager;

        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        final class TabEntry {
            private final Class<?> tabClass;
            private final Bundle args;
            private ListView listView = null;

            TabEntry(Class<?> _class, Bundle _args) {
                tabClass = _class;
                args = _args;
            }

            public ListView getListView() {
                return listView;
            }

            public void setListView(ListView listView) {
                this.listView = listView;
            }
        }

        /**
         * Registers itself with the pager as both adapter and page listener, so creating the
         * adapter is enough to wire up the pager.
         */
        public EntityPagerAdapter(Activity acti, ViewPager pager) {
            super(acti.getFragmentManager());

            activity = acti;
            this.pager = pager;

            this.pager.setAdapter(this);
            this.pager.setOnPageChangeListener(this);
        }

        /**
         * After this, getCount returns 0; the other methods expect tabs to be present.
         */
        public void clearTabs() {
            pager = null;
            tabs = null;
            activity = null;
        }

        public void removeAllTabs(boolean unbind) {
            for (int n = 0; n < tabs.size(); n++) {
                TabEntry e = tabs.get(n);
                if (null != e.listView && unbind) {
                    unbindAllReferences(e.listView);
                }
                e.setListView(null);
            }
            tabs.clear();

            // When unbinding, the pager is not told about the change; a failure while notifying is
            // ignored.
            if (!unbind) {
                try {
                    notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        }

        public void addTab(Class<?> clz, Bundle args) {
            TabEntry info = new TabEntry(clz, args);

            tabs.add(info);
        }

        @Override
        public int getCount() {
            if (null == tabs) {
                logDebug(activity, "TabsAdapter getCount null");
                return 0;
            }
            return tabs.size();
        }

        /**
         * Tabs are looked up by enum ordinal, so they must be added in EntityType order. An
         * ordinal past the last tab is ignored.
         */
        public void setTabView(ListItem.EntityType type, ListView list) {
            if (type.ordinal() < tabs.size()) {
                tabs.get(type.ordinal()).setListView(list);
            }
        }

        public ListView getTabViewAt(Integer pos) {
            if (null == pos) {
                return null;
            }

            return pos.intValue() < tabs.size() ? tabs.get(pos.intValue()).getListView() : null;
        }

        /**
         * Fragments are matched by class, so the first tab with that class wins. An unknown class
         * gives POSITION_NONE, and the pager then drops that page.
         */
        @Override
        public int getItemPosition(Object object) {
            Fragment frag = (Fragment) object;

            for (int n = 0; n < tabs.size(); n++) {
                if (tabs.get(n).tabClass == frag.getClass()) {
                    return n;
                }
            }

            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Besides the base cleanup, the fragment is removed from its manager. An
            // IllegalStateException, such as one from committing after state was saved, is
            // ignored.
            FragmentManager fragmentManager = ((Fragment) object).getFragmentManager();
            if (null != fragmentManager) {
                try {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove((Fragment) object);
                    transaction.commit();
                } catch (IllegalStateException e) {

                }
            }
        }

        /**
         * Each call creates a new fragment from the tab's class name and arguments.
         */
        @Override
        public Fragment a(int position) {
            TabEntry info = tabs.get(position);

            return Fragment.instantiate(activity,
                    info.tabClass.getName(), info.args);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Only the scroll away from page 2 moves the tool bar. The root layout is shifted up
            // by its height times (1 - offset): with a height of 200 and an offset of 0.25 it
            // moves to -150.
            if (isAnimationsEnabled() && ThemeSettings.isEnabled() && position == 2 && wantEntityTools()) {
                // Dragging starts by making the tools visible so the slide has something to show.
                if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && !isToolsVisible()) {
                    setEntityToolsVisible(true, false);
                }

                float reverseOffset = 1 - positionOffset;
                int toolsHeight = rootLayout.getHeight();
                rootLayout.setTranslationY(0 - toolsHeight * reverseOffset);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {

            // The static flag suppresses the layout updates until initialisation has set it.
            if (pageSelectInit) {
                updateLayout();

                // The tab bar is only updated when it disagrees, which avoids a selection loop
                // between tab bar and pager.
                if (getSelectedEntityTab().intValue() != position) {
                    entityTabs.setSelected(position);
                }
            }
        }
    }

    public static class TabFragment extends ListFragment {

        ListItem.EntityType tab = null;

        @Override
        public void onSaveInstanceState(Bundle out) {
            // The type is saved under the same "type" key that onViewCreated reads back.
            out.putString("type", tab.toString());
        }

        @Override
        public void onActivityCreated(Bundle data) {
            super.onActivityCreated(data);
            bindListAdapter();
        }

        public void bindListAdapter() {
            Main act = (Main) getActivity();
            // There is no default case, so an unlisted type leaves the list without an adapter.
            switch (tab) {
                case Profile:
                    setListAdapter(act.profileAdapter);
                    break;
                case Scene:
                    setListAdapter(act.sceneAdapter);
                    break;
                case Task:
                    setListAdapter(act.taskAdapter);
                    break;
                case Variable:
                    setListAdapter(act.variableAdapter);
                    break;
            }

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            String s = getArguments().getString("type");
            // valueOf throws if the "type" argument is not a constant name of EntityType.
            tab = ListItem.EntityType.valueOf(s);
        }

        public Main getMain() {

            return (Main) getActivity();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            EntityPagerAdapter adapter = getMain().getPagerAdapter();
            if (null != adapter) {
                // Drops the pager's reference to the destroyed list view.
                adapter.setTabView(tab, null);
            }
        }

        public void onViewCreated(View view, Bundle savedInstanceState) {
            // A saved type replaces the one read from the arguments in onCreate.
            if (null != savedInstanceState) {
                tab = ListItem.EntityType.valueOf(savedInstanceState.getString("type"));
            }

            Main act = getMain();

            ScrollController scroller = act.scrollControl;

            ListView list = getListView();

            act.applyBottomPadding(tab, list);

            if (null != scroller) {
                scroller.applyLayout(list, isBatteryRestricted((Context) act), tab == ListItem.EntityType.Profile);
            }

            if (tab == ListItem.EntityType.Variable) {
                act.setListTopPadding(list, act.wantEntityTools());
            }

            act.setupListClicks(tab, list);
            act.setupListTouchListener(list);
            act.setupEntityList(tab, list);

            list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            HtmlParameterSetter.setEndPadding(list, ThemeSettings.getDimension(act, R.dimen.content_side_margin_right));
            HtmlParameterSetter.setStartPadding(list, ThemeSettings.getDimension(act, R.dimen.content_side_margin_left));

            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            list.setItemsCanFocus(true);

            list.setDividerHeight(ThemeSettings.getDimension(act, R.dimen.list_divider_height));

            act.disableHapticFeedback(list);

            int message, hint;
            switch (tab) {
                case Profile:
                    message = R.string.tip_entity_profile;
                    hint = R.string.no_profiles_hint_text;
                    act.setupMultiChoiceListener(list);
                    break;
                case Task:
                    message = R.string.tip_entity_task;
                    hint = R.string.no_tasks_hint_text;
                    act.setupTaskListMode(list);
                    break;
                case Scene:
                    message = R.string.tip_entity_scene;
                    hint = R.string.no_scenes_hint_text;
                    act.setupSceneListMode(list);
                    break;
                // Variable and any other type share this branch.
                default:
                    message = R.string.tip_entity_variable;
                    hint = R.string.no_variables_hint_text;
                    act.setupVariableListMode(list);
                    break;
            }

            setEmptyHint(act, message, hint);

            EntityPagerAdapter adapter = act.getPagerAdapter();
            if (null != adapter) {
                // The list view is handed to the pager last, after it has been fully configured.
                adapter.setTabView(tab, list);
            }

        }

        private void setEmptyHint(Main act, int message, int hint) {
            String defText = "<I><SMALL>" + ResourceUtil.getString(act, message) + "</SMALL></I>";

            setEmptyText(Html.fromHtml(defText));
        }
    }

    private enum ListMenuAction {ClearAll, SetSort, Import, ToggleTools}

    private enum DeleteMode {DeleteContents, KeepContents}

    private enum ProjectAction {Add, Delete, Export, Import, Lock, Rename, SetIcon, ShiftLeft, ShiftRight, Unlock}

    private enum ItemAction {Add, Delete, Name, Clone}

    private enum ProfileItemAction {AddEnter, AddExit, Add, Name, Unlink, Reselect, MoveToEnter, MoveToExit}

    private enum ExportMode {AsApp, DescrToClip, DescrToEmail, XmlToEmail, XmlToClip, XmlToSD, ToLink, ToUri}

    private enum ToggleState {Disable, Enable}

    enum ProfileAddMode {ProfileReselect, ProfileAddOfType}

}
