package selvevio.yamus.autoplay.clone;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Editor screen for one action's arguments. It listens to text edits, spinner picks and list
 * drags, and handles the results of every picker it launches.
 */
public class ActionEdit extends HasArgsEdit implements TextWatcher,AdapterView.OnItemSelectedListener,com.fenvolia.taskerm.helper.TaskerHelperListener, ListDragListener

{
    public com.fenvolia.taskerm.helper.edit.ActionEditHelper helper = new com.fenvolia.taskerm.helper.edit.ActionEditHelper(this);


    /**
     * Static, so it is shared by all editors and outlives the activity. It is replaced only when a
     * text-to-speech check result brings a voice list, so an earlier list stays in use otherwise.
     */
    private static ArrayList<String> cachedNames;

    private CheckBox autoCheckBox;
    private String currentText;
    private LinearLayout continueLayout;
    private MyScrollView scrollView;

    private Action action;

// static so it doesn't leak
    private static class EditHandler extends Handler
    {

        /**
         * Held weakly so that a queued message does not keep a closed editor alive; get() gives
         * null once it has been collected.
         */
        WeakReference<ActionEdit> we;
        /**
         * Index into argViews of the field where a reported error line is marked.
         */
        int argNo;
        EditHandler(ActionEdit a,int index) { we = new WeakReference<ActionEdit>(a); argNo=index; }

        /**
         * Message 1 ends the script with a plain notice. Message 2 carries the error line in "l"
         * and the text in "m". Both stop the script; other codes are ignored.
         */
        @Override
        public void handleMessage(Message m)
        {
            ActionEdit a = we.get();

            switch (m.what)
            {
                case 1:
                    Log.info("ActionEdit","ae exit");
                    Storage.showMessage(a,selvevio.yamus.autoplay.clone.R.string.button_label_ok);
                    a.stopScript();
                    break;

                case 2:
                    Bundle b = m.getData();
                    final int errNo = b.getInt("l");

                    final String msg = b.getString("m");
                    // Only the first "Uncaught SyntaxError:" prefix and the spaces around it are
                    // dropped, e.g. "Uncaught SyntaxError: Unexpected token" becomes "Unexpected
                    // token".
                    final String s = msg.replaceFirst("\\s*Uncaught\\s*SyntaxError:\\s*","");

                    Storage.showMessage(a,s);

                    Storage.markErrorLine(a.argViews[argNo],errNo);

                    a.stopScript();
                    break;
            }
        }
    }





    /**
     * Applies only to action code 47. Argument 1 is used as a SceneMode ordinal, so it must lie
     * within values() or the lookup throws. The warning shows only in Overlay mode when the scene
     * named in field 0 exists and is itself an overlay scene.
     */
    private void warnOverlayScene()
    {
        if (action.getCode() == 47)
        {
            final int as = getIntArg(1);
            final SceneData.SceneMode smd = SceneData.SceneMode.values()[as];
            if (smd == SceneData.SceneMode.Overlay)
            {
                final String n = Storage.getText((TextView)argViews[0]);
                final TaskStore mdl = getSceneModel();
                if (mdl.hasTask(n) && mdl.isOverlayScene(n))
                    HelpDialog.show(this,selvevio.yamus.autoplay.clone.R.string.word_warning,selvevio.yamus.autoplay.clone.R.string.dc_non_blocking_overlay_interactive_scene);
            }
        }
    }



    /**
     * A value starting with "%" is checked only as a variable name, and i is ignored. Otherwise a
     * null i means the text did not parse as a number, and a parsed number must pass the range
     * check for this argument. On failure the result of the message call is returned; otherwise
     * true.
     */
    private boolean checkNumericArg(int argNo,String ts,Integer i)
    {
        if (ts.startsWith("%"))
            // if the value is a variable
        {
            if (!VarNameUtil.isValidName(ts))
            {
                return Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name,ts);
            }
        }
        else if (i == null)
        {
            return Storage.showMessage(this,ts + ": " + ResourceUtil.getString(this,selvevio.yamus.autoplay.clone.R.string.f_not_numeric_or_variable));
        }
        else if (!ValueRanges.isValidValue(argNo,i))
        {
            String magsw = ResourceUtil.getString(this,selvevio.yamus.autoplay.clone.R.string.pl_min_freq);
            return Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.f_unknown_value,magsw,ts);
        }

        return true;
    }

    /**
     * Field 4 is redrawn only when argument 3 of action code 65 moves.
     */
    private void handleKeyShortcut(int code,int argNo)
    {
        if (code == 65 && argNo == 3)
        {
            refreshFields(4);
        }

    }

    // text shown after an argument's value
    private String getDisplayValue(int index,int act)
    {
        // Text put after an argument's value. The unit suffix wins over the helper's default text,
        // and the result may be null, in which case nothing is appended.
        String u = ActionHelper.getUnitSuffix(act,index);
        if (u == null)
            u = helper.getDefaultText(index);

        return u;
    }




    /**
     * Reacts only to user drags. It finds which argument owns this seek bar and stops at the first
     * match.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser)
    {
            // if the user (rather than the app) changed it
        if (fromUser)
        {
            seekBar.requestFocus();

            if (seekBars == null)
            {
                Log.warn("ActionEdit","onProgressChanged: null seekers");
                return;
            }

            if (valueViews == null)
            {
                Log.warn("ActionEdit","onProgressChanged: null seekers");
                return;
            }
            if (action == null)
            {
                Log.warn("ActionEdit","onProgressChanged: null action");
                return;
            }

            // Runs to getArgCount(), so seekBars and valueViews must be at least that long. Null
            // slots are skipped rather than treated as errors.
            for (int i=0;i<action.getArgCount();i++)
            {
                if (seekBars[i] == null)
                {
                    Log.warn("ActionEdit","onProgressChanged: null seeker index " + i);
                    continue;
                }

                if (valueViews[i] == null)
                {
                    Log.warn("ActionEdit","onProgressChanged: null text view index " + i);
                    continue;
                }

                if (seekBar.equals(seekBars[i]))
                {
                    final int action = this.action.getCode();
                    String value,textToSet;

                    value = getDisplayValue(i,action);

                    // Progress starts at 0, so the shown value is progress plus the option
                    // minimum. For example, minimum 5 and progress 10 shows 15. Zoom arguments
                    // always use minimum 1, and a minimum of Integer.MIN_VALUE leaves the raw
                    // progress.
                    int rawValue = seekBar.getProgress();
                    int min = isSetZoomArg(i)?1:ActionHelper.getOptionDefault(action,i);
                    int v = rawValue;

                    if (min > Integer.MIN_VALUE)
                        v += min;

                    handleKeyShortcut(action,i);

                    boolean volDir = (i==2);
                    // Actions with a screen index show "never" when progress plus minimum reaches
                    // 600.
                    if (ActionHelper.getScreenIndex(action) != -1 && (progress + min) == 600)
                        textToSet = ResourceUtil.getString(this,selvevio.yamus.autoplay.clone.R.string.word_never);

                    else if (ActionHelper.isCustomAction(action))
                    {
                        // For custom actions, 0 shows "none" and reaching the option limit shows
                        // "never"; anything between shows the number.
                        if (progress == 0)
                            textToSet = ResourceUtil.getString(this,selvevio.yamus.autoplay.clone.R.string.word_none);
                        else
                        {
                            if ((progress + min) == ActionHelper.getOptionLimit(action,i))
                                textToSet = ResourceUtil.getString(this,selvevio.yamus.autoplay.clone.R.string.word_never);
                            else
                                textToSet = Integer.toString(v);
                        }
                    }
                    else if (action == 47 &&  (i==3 || volDir))
                    {
                        int label;
                        switch (v)
                        {
                            case 100:
                                label = selvevio.yamus.autoplay.clone.R.string.word_centre;
                                break;

                            case 0:
                                label = (volDir?selvevio.yamus.autoplay.clone.R.string.word_left:selvevio.yamus.autoplay.clone.R.string.word_top);
                                break;

                            case 200:
                                label = (volDir?selvevio.yamus.autoplay.clone.R.string.word_right:selvevio.yamus.autoplay.clone.R.string.word_bottom);
                                break;

                            default:

                                if (v < 100)
                                    label = (volDir?selvevio.yamus.autoplay.clone.R.string.word_left:selvevio.yamus.autoplay.clone.R.string.word_up);

                                else
                                    label = (volDir?selvevio.yamus.autoplay.clone.R.string.word_right:selvevio.yamus.autoplay.clone.R.string.word_down);
                                break;

                        }
                        textToSet = ResourceUtil.getString(this,label);
                    }
                    else
                        textToSet = Integer.toString(v);


                    // The unit suffix is appended to word labels such as "never" too.
                    if (value != null)
                        textToSet += value;

                    final TextView textView = valueViews[i];

                    textView.setText(textToSet);

                    // A value other than -1 names an audio stream, whose volume is set live to v
                    // so the level can be heard while dragging. saveOrRestoreVolume runs first,
                    // while the stream still has its earlier level.
                    int mut = ActionHelper.getDefaultValue(action);

                    if (mut != -1)
                    {
                        try
                        {
                            AudioManager a = (AudioManager) HelpDialog.getSystemService(this,"audio","ActionEdit","opc");

                            if (a != null)
                            {
                                saveOrRestoreVolume(true,action);

                                Storage.store(this,mut);

                                a.setStreamVolume(mut,v,AudioManager.FLAG_PLAY_SOUND);
                            }

                        }
                        catch (SecurityException e)
                        {
                            checkPermission(true);
                        }
                    }

                    helper.onSeekChanged(i,progress);
                    break;
                }
            }
        }
    }

    // ask for the permission needed to change the volume
    private void checkPermission(boolean var)
    {
        // The flag decides what a declined dialog does: true exits the editor, false runs or
        // finishes. Accepting opens system settings under request 64.
        helper.showAndHandle(com.fenvolia.taskerm.dialog.PermissionDialogs.showNotificationListenerDialog(this),(result) -> onPermissionChecked(var,result));

    }


    private void onPermissionChecked(boolean var, com.fenvolia.taskerm.dialog.DialogResult result) throws Exception
    {
        if (result.isOk())
            openSystemSettings(64);


        else if (var)
            exitEditor();

        else
            runOrFinish();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        helper.onResume();
    }

    ///////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        // The base class sees every result first; only the codes it leaves unhandled reach this
        // chain.
        boolean handled = super.handleActivityResult(requestCode,resultCode,data);
        // resultFlag is cleared after every result unless a branch sets this.
        boolean keepFlag = false;

        if (!handled)
        {
            if (requestCode == 61)
            {
                runOrFinish();
            }
            else if (requestCode == 64)
            {
                if (!ServiceCheck.isRunning())
                    exitEditor();
            }
            else if (requestCode == 62)
            {
                ResultHandler.handleResult(this,resultCode,data);

                runOrFinish();
            }
            else if (requestCode == 63)
            {
                if (resultCode == RESULT_OK)
                {
                    SceneBundle bc = new SceneBundle(data.getBundleExtra("item"));

                    final ListItem2 li = new ListItem2(bc);
                    final ActionBundle ab = action.getBundle();

                    // -1 means the new item is appended. Afterwards the index points at the last
                    // item, so the enable or disable step below and the focus both land on it.
                    if (editingArgNo == -1)
                    {
                        // it's an append
                        ab.addItem(li); // append the new item
                        updateListVisibility();

                        scrollView.fullScroll(View.FOCUS_DOWN);

                        editingArgNo = ab.getCount()-1; // set to give it focus
                    }
                    else
                        ab.getItems().set(editingArgNo,li);

                    if (li.isEnabled())
                        ab.enableItem(editingArgNo);
                    else
                        ab.disableItem(editingArgNo);

                    // Committed once, after the item and its enabled state are both set.
                    ab.commit();
                }
            }
            else if (requestCode == 60)
            {
                // Needs both RESULT_OK and the "el" extra; a present but null bundle is only
                // logged.
                if (resultCode == RESULT_OK && data.hasExtra("el"))
                {
                    Bundle b = data.getBundleExtra("el");
                    if (b == null)
                    {
                        Log.error("ActionEdit","no result bundle");
                    }
                    else
                    {
                        SceneBundle cb = new SceneBundle(b);
                        SceneElement se = SceneElement.fromBundle(cb);

                        // set the element name in the appropriate edit box
                        Storage.store(argViews[3],se.getElement(0).getValue(0));
                    }
                }

            }
            else if (requestCode == 6)
            {
                if (resultCode == RESULT_OK)
                {
                    final ScriptState ss = new ScriptState(new SceneBundle(data.getBundleExtra("ssc")));
                    final int type = action.getArgType(editingArgNo);

                    // For type 2 arguments, action 173 has its whole table replaced by the
                    // returned rows in order, while other actions get the three script values.
                    // Fields are redrawn only when applyOptionChange did not already do so.
                    if (type == 2)
                    {
                        if (action.getCode() == 173)
                        {
                            ArgTable t = action.getTable(editingArgNo);
                            t.clear();

                            for (int i=0;i<ss.count();i++)
                                t.add(ss.getName(i),ss.getValue(i),ss.getType(i));

                        }
                        else
                            action.setScriptArgs(editingArgNo,ss.getFirst(),ss.getSecond(),ss.getThird());

                        if (!applyOptionChange(editingArgNo))
                            refreshFields(editingArgNo);

                        if (action.getCode() == 18)
                            TipUtil.showTipWithFlag(this,1,selvevio.yamus.autoplay.clone.R.string.tip_kill_app,1);
                    }
                    else
                    {
                        // For action 344, argument 1 gets the text in its field only; the action's
                        // own value is left alone.
                        if (action.getCode() == 344 && editingArgNo == 1)
                            Storage.store(argViews[editingArgNo],ss.getFirst());
                        else
                        {
                            action.getArgHolder(editingArgNo).setValue(ss.getFirst(), ss.getSecond());
                            setupDefaultArg(action, editingArgNo);
                        }
                    }
                }
            }
            else if (requestCode == 7)
            {
                if (resultCode == RESULT_OK)
                {
                    String path = data.getExtras().getString("path");

                    final int action = this.action.getCode();

                    // Actions 118 and 116 pick a directory; argument 0 of action 420 sets the
                    // other flag.
                    boolean dir = (action == 118 || action == 116);
                    boolean nf = (action == 420 && editingArgNo == 0);

                    applyCode(path,ActionHelper.getOptionLabel(action,editingArgNo),dir,nf);
                }
            }
            else if (requestCode == 59)
            {
                TipUtil.showTip(this,selvevio.yamus.autoplay.clone.R.string.tip_js_edit);
            }
            else if (requestCode == 56)
            {
                if (resultCode == RESULT_OK)
                    HelpDialog.show(this,selvevio.yamus.autoplay.clone.R.string.word_warning,selvevio.yamus.autoplay.clone.R.string.dc_device_admin_uninstall);
            }
            else if (requestCode == 5)
            {
                if (resultCode == RESULT_OK)
                {
                    Bundle b = data.getBundleExtra("actisss");
                    if (b == null)
                    {
                        Log.warn("ActionEdit","oar: null action bundle");
                    }
                    else
                    {
                        Action a = new Action(new SceneBundle(b));
                        // Only a switch action opened from a picker list passes false here.
                        boolean subsequent = !hasPickerList() || !ActionHelper.isSwitchAction(action.getCode());
                        action.getBundle().setAction(getSceneModel(),getPackageManager(),editingArgNo,a,subsequent);

                        loadActionData();
                    }
                }

            }
            else if (requestCode == 3)
            {
                if (resultCode == RESULT_OK)
                {
                    // The path comes from selectedFile, not from the result intent.
                    action.getArgHolder(editingArgNo).setPath(selectedFile.getPath());
                    refreshFields(editingArgNo);
                }
            }
            else if (requestCode == 55)
            {
                if (resultCode == RESULT_OK)
                {
                    String s = data.getDataString();

                    // A missing data string clears the field instead of leaving the old text.
                    if (s == null)
                        s = "";

                    argViews[editingArgNo].setText(s);
                }
            }
            else if (requestCode == 58 || requestCode == 4)
            {
                if (resultCode == RESULT_OK)
                {
                    if (action == null)
                        Log.warn("ActionEdit","oar: icon select: no action");
                    else if (editingArgNo == -1)
                        Log.warn("ActionEdit","oar: icon select: no editingArgNo");
                    else
                    {
                        // Request 58 sets the argument's icon, and a null icon clears it. Request
                        // 4 sets the list item's icon at editingArgNo and passes a null icon
                        // through.
                        TaskIcon i = ImageSelect.getIcon(data);
                        if (requestCode == 58)
                        {
                            if (i == null)
                                action.getArgHolder(editingArgNo).clearIcon();

                            else
                                action.setIconArg(editingArgNo,i);

                            refreshFields(editingArgNo);

                            // The tip shows only for a switch action with an icon while enabled,
                            // and when the icon is uncoloured or has a colour other than 0 and -1.
                            boolean colourTip = (i != null && Storage.isEnabled() && ActionHelper.isSwitchAction(action.getCode())
                                    && (!i.isColored() || (i.getColorValue() != 0 && i.getColorValue() != -1)));

                            if (colourTip)
                                TipUtil.showTipWithFlag(this,1,selvevio.yamus.autoplay.clone.R.string.tip_notification_icon_colour,1);

                        }
                        else
                        {
                            action.getBundle().setIcon(getPackageManager(),editingArgNo,i);

                            if (ActionHelper.isSwitchAction(action.getCode()) && Storage.isEnabled())
                            {
                                TipUtil.showTipWithFlag(this,1,selvevio.yamus.autoplay.clone.R.string.tip_notification_action_icons,1);
                            }
                        }
                    }
                }
            }
            else if (requestCode == 53)
            {
                if (resultCode == RESULT_OK)
                {
                    // A missing data intent is logged and then reported like an image that could
                    // not be found.
                    String path = null;
                    if (data == null)
                        Log.error("ActionEdit","imageSelectResult: no data intent");
                    else
                        path = Storage.queryColumn(getContentResolver(), data.getData(),"_data");


                    if (path == null)
                        Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.f_cant_find_image);
                    else
                    {
                        path = Storage.store(path);

                        argViews[editingArgNo].setText(path);

                        action.setStringArg(editingArgNo,path);

                        updateDefaultField();
                    }
                }
            }

            else if (ContactPicker.isRequest(requestCode))
            {
                final int actionCode = action.getCode();

                // Contact picker type: 2 for actions 95 and 99, 1 for 41, 250 and 111, and 0 for
                // all others.
                int typeFlag = 0;
                switch (actionCode)
                {
                    case 95:
                    case 99:
                        typeFlag = 2;
                        break;

                    case 41:
                    case 250:
                    case 111:
                        typeFlag = 1;
                        break;
                }

                if (!ContactPicker.handleResult(requestCode,resultCode,data,getContentResolver(),argViews[editingArgNo],typeFlag,true))
                    Storage.showWarning(this,selvevio.yamus.autoplay.clone.R.string.f_cant_get_contact_data);

            }
            else if (requestCode == 52)
            {
                if (resultCode == RESULT_OK)
                {
                    int ringtoneType = getRingtoneType(action.getCode());
                    Bundle extras = data.getExtras();

                    if (extras != null)
                    {
                        String title = RingtoneBundle.getTitle(this,ringtoneType,RingtoneBundle.fromExtras(extras),true);
                        Log.debug("ActionEdit","--------title: " + title);

                        if (title == null)
                            title = "";

                        argViews[editingArgNo].setText(title);
                    }
                }
            }
            else if (requestCode == 51)
            {
                // Plugin results always edit argument 0, even when cancelled.
                editingArgNo = 0;

                if (resultCode == RESULT_OK)
                {
                    Bundle bundle = PluginResult.getBundle(data);

                    if (bundle != null)
                    {
                        if (PluginResult.isSizeOk(bundle))
                        {
                            if (PluginHost.Extras.hasTimeout(bundle))
                            {
                                // A requested timeout is applied only when argument 3 was not
                                // edited and is unset or 0. Milliseconds are cut to whole seconds
                                // and then clamped, e.g. 90500 ms gives 90 s, or 60 s under a
                                // limit of 60. The timeout extra is removed either way before the
                                // bundle is stored.
                                IntArg timeoutArg = action.getIntArg(3);

                                // only apply the plugin's requested timeout if the user hasn't set one
                                if (!argEdited[3] && (!timeoutArg.hasValue() || timeoutArg.getValue() == 0))
                                {
                                    int min = ActionHelper.getOptionDefault(action.getCode(),3);
                                    int max = ActionHelper.getOptionLimit(action.getCode(),3);
                                    int requestedMs = PluginHost.Extras.getTimeoutMs(bundle);
                                    int seconds = requestedMs / 1000;

                                    if (seconds < min)
                                        seconds = min;
                                    else if (seconds > max)
                                        seconds = max;

                                    Log.debug("ActionEdit","timeout req " + requestedMs + "ms min: " + min + "s max " + max + "s used: " + seconds + "s");

                                    action.setIntArg(3,seconds);
                                }

                                PluginHost.Extras.removeTimeout(bundle);
                            }
                            else
                                action.setIntArg(3,0);

                            action.setBundleArg(0,bundle);
                            PluginResult.apply(action,action.getCode(),PluginResult.Type.Action);
                            refreshFields(-1);
                        }
                        else
                            Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.f_plugin_data_too_large);
                    }
                }
                else if (resultCode == 0)
                    Log.debug("ActionEdit","Cancelled");
                else
                    Log.debug("ActionEdit","R: " + resultCode);
            }
            else if (requestCode == 50)
            {
                // Success is result code 1, or 0 from the "com.svox.classic" engine. Code -2
                // starts a data install under request 57 and keeps resultFlag; any other code is
                // shown to the user.
                if (resultCode != 1 && !(currentText != null && currentText.equals("com.svox.classic") && resultCode == 0))
                {
                    if (resultCode == -2)
                    {
                        Storage.showInfo(ActionEdit.this,selvevio.yamus.autoplay.clone.R.string.actionedit_installing_tts_data);

                        Intent install = new Intent("android.speech.tts.engine.INSTALL_TTS_DATA");

                        startActivitySafely(install,57);

                        keepFlag = resultFlag;
                    }
                    else
                        Storage.showMessage(ActionEdit.this,ResourceUtil.getString(this,selvevio.yamus.autoplay.clone.R.string.f_tts_data_check_failed) + ": " + resultCode);
                }
                else
                {
                    if (data == null)
                        Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.f_tts_data_info_null);
                    else
                    {
                        if (data.getExtras() == null)
                            Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.f_tts_data_extras_null);
                        else
                        {
                            // The available-voices list is tried first. The data-files list is
                            // used only when that gives nothing, with duplicates dropped and order
                            // kept.
                            if (data.hasExtra("availableVoices"))
                            {
                                Log.debug("ActionEdit","try get voices from EXTRA_AVAILABLE_VOICES");

                                cachedNames = data.getStringArrayListExtra("availableVoices");

                            }

                            if (Storage.isEmpty(cachedNames))
                            {
                                Log.debug("ActionEdit","no voices so far...");

                                if (data.hasExtra("dataFilesInfo"))
                                {
                                    Log.debug("ActionEdit","try get voices from EXTRA_VOICE_DATA_FILES_INFO");
                                    String[] arr = data.getStringArrayExtra("dataFilesInfo");

                                    if (!Storage.isEmpty(arr))
                                    {
                                        Log.debug("ActionEdit","array empty");
                                        cachedNames = new ArrayList<>();

                                        for (String str : arr)
                                        {
                                            Log.debug("ActionEdit","found file: " + str);

                                            if (!cachedNames.contains(str))
                                                cachedNames.add(str);
                                        }
                                    }
                                }
                            }

                            if (Storage.isEmpty(cachedNames))
                                Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.f_tts_engine_no_voices);

                            else
                            {
                                // Field 1 is redrawn before it becomes the edited argument and the
                                // locale dialog opens.
                                refreshFields(1);
                                editingArgNo = 1;

                                showTtsLocaleDialog();
                            }
                        }
                    }
                }
            }
        }

        // Every result clears resultFlag except the path that starts a data install.
        resultFlag = keepFlag;
    }

    ////////////////////////////////////////////////////////////////

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is consumed, and the editor stays open, while ensurePermissions() reports
            // false.
            if (!ensurePermissions())
                return true;
        }

        return super.onKeyDown(keyCode,e);
    }

}
