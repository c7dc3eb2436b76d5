package selvevio.yamus.autoplay.clone;

import com.fenvolia.taskerm.accessibility.AccessibilityActions;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.action.AllActions;
import com.fenvolia.taskerm.helper.ServiceActionHelper;
import com.fenvolia.taskerm.helper.devicesetting.UsbTetherSetting;
import com.fenvolia.taskerm.helper.devicesetting.WifiTetherSetting;
import com.fenvolia.taskerm.inputoutput.OutputsHelper;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;
import com.fenvolia.taskerm.util.PermissionArgs;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ShellCommandRunner;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import io.reactivex.Single;

import kotlin.Unit;
import kotlin.text.StringsKt;

/**
 * Runs tasks, one at a time and highest priority first, each action in order. An action whose
 * code the registry holds runs through its runner, and its output becomes the task's local
 * variables. If, Else, End If, For and End For steer the flow. A failed action, or one whose code
 * nothing runs, sets %err and %errmsg and ends the task unless the action continues after errors.
 */
public class ExecuteService extends Service {
    private static final String TAG = "E";
    private static final String ACTION_STOP = "selvevio.yamus.autoplay.clone.EXECUTE_STOP";
    private static final String ACTION_NOTIFY = "selvevio.yamus.autoplay.clone.EXECUTE_NOTIFY";

    private static final int IF = 37;
    private static final int END_IF = 38;
    private static final int FOR = 39;
    private static final int END_FOR = 40;
    private static final int ELSE = 43;
    private static final int CUSTOM_SETTING = 235;
    private static final int RUN_SHELL = 123;
    private static final int TETHER_WIFI = 113;
    private static final int TETHER_USB = 114;
    // Task flag of a run started from a screen: its errors are also shown in a toast.
    private static final int FLAG_SHOW_ERRORS = 0x100;

    // Tasks waiting to run, shared by the static entry points and the running service.
    private static final List<Task> QUEUE = new ArrayList<>();
    private static volatile boolean cancelled;

    public ServiceActionHelper serviceActionHelper;

    private ExecutorService worker;
    private volatile int lastStartId;

    private final BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshQueued();
        }
    };

    // ---- entry points ----

    public static void runTask(Context context, Task task) {
        runTask(context, task, null);
    }

    /**
     * Queues the task; its local variables start empty, or as localVars (names with their %).
     */
    public static void runTask(Context context, Task task, Bundle localVars) {
        task.getVars().clear();
        if (localVars != null) {
            task.getVars().putAll(localVars);
        }
        synchronized (QUEUE) {
            QUEUE.add(task);
            Collections.sort(QUEUE, new Task.PriorityComparator());
        }
        context.startService(new Intent(context, ExecuteService.class));
    }

    /**
     * Runs actions on their own as a task of the given priority. With ui, a failure is also shown
     * in a toast.
     */
    public static void start(Context context, Action[] actions, int priority, boolean ui) {
        Task task = new Task(-1);
        for (Action action : actions) {
            task.addAction(action);
        }
        task.setPriority(priority);
        if (ui) {
            task.markFlag(FLAG_SHOW_ERRORS);
        }
        runTask(context, task);
    }

    /**
     * The screen that started a run has closed: the service stops once nothing is left to run.
     */
    public static void stop(Context context) {
        if (Storage.isServiceRunning(context, ExecuteService.class.getName())) {
            context.startService(new Intent(context, ExecuteService.class).setAction(ACTION_STOP));
        }
    }

    /**
     * Drops the queued tasks and ends the running one after its current action.
     */
    public static void reset(Context context) {
        synchronized (QUEUE) {
            for (Task task : QUEUE) {
                task.setRunning(false);
            }
            QUEUE.clear();
            cancelled = true;
        }
    }

    /**
     * Sent when tasks were edited: queued tasks are swapped for their saved versions.
     */
    public static Intent getNotifyIntent(Context context) {
        return new Intent(ACTION_NOTIFY).setPackage(context.getPackageName());
    }

    /**
     * Argument index of the action with variables replaced from vars, or as written when expand
     * is false.
     */
    public static String expandArg(Context context, int index, Action action, Bundle vars, boolean expand) {
        String text = action.getStringArg(index).getValue();
        return expand ? VariableExpander.expand(context, text, vars) : text;
    }

    public static String expandArg(Context context, int index, Action action, Bundle vars) {
        return expandArg(context, index, action, vars, true);
    }

    // ---- service ----

    @Override
    public void onCreate() {
        super.onCreate();
        ActionSpecs.initLabels(this);
        serviceActionHelper = new ServiceActionHelper(this);
        worker = Executors.newSingleThreadExecutor();
        IntentFilter filter = new IntentFilter(ACTION_NOTIFY);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(notifyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notifyReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            worker.execute(this::stopWhenIdle);
        } else {
            worker.execute(this::runQueued);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(notifyReceiver);
        worker.shutdown();
        serviceActionHelper.onDestroy();
        super.onDestroy();
    }

    private void runQueued() {
        while (true) {
            Task task;
            synchronized (QUEUE) {
                if (QUEUE.isEmpty()) {
                    break;
                }
                task = QUEUE.remove(0);
                cancelled = false;
            }
            run(task);
        }
        stopWhenIdle();
    }

    // Runs on the worker, so nothing can start between the check and the stop but a new command,
    // whose later start id keeps the service alive.
    private void stopWhenIdle() {
        synchronized (QUEUE) {
            if (QUEUE.isEmpty()) {
                stopSelf(lastStartId);
            }
        }
    }

    private void refreshQueued() {
        BackupFileStore store = BackupFileStore.get(this);
        synchronized (QUEUE) {
            for (int i = 0; i < QUEUE.size(); i++) {
                int id = QUEUE.get(i).getId();
                if (id != -1 && store.hasTask(id)) {
                    Task saved = store.getTask(id);
                    saved.getVars().putAll(QUEUE.get(i).getVars());
                    QUEUE.set(i, saved);
                }
            }
            Collections.sort(QUEUE, new Task.PriorityComparator());
        }
    }

    // ---- running a task ----

    private static final class Loop {
        final int forIndex;
        final String variable;
        final List<String> items;
        int next = 1;

        Loop(int forIndex, String variable, List<String> items) {
            this.forIndex = forIndex;
            this.variable = variable;
            this.items = items;
        }
    }

    private void run(Task task) {
        Bundle vars = task.getVars();
        Deque<Loop> loops = new ArrayDeque<>();
        task.clearActionStatuses();
        task.setStartTime(System.currentTimeMillis());
        task.setRunning(true);
        Log.info(TAG, "run task " + task.getDisplayName());
        RunLog.add(RunLog.LogKind.Task, task.getId(), task.getDisplayName() != null ? task.getDisplayName() : "anon");
        int count = task.getActionCount();
        // An Else or End If reached from the branch before it ends the branch; one jumped to from
        // a false If or Else is entered.
        int jumpedTo = -1;
        int i = 0;
        while (i < count && !cancelled) {
            Action action = task.getAction(i);
            int code = action.getCode();
            boolean entered = i == jumpedTo;
            jumpedTo = -1;
            task.setCurrentIndex(i);
            if (!action.isEnabled()) {
                task.setActionStatus(i, Action.ActionStatus.Skipped);
                i++;
                continue;
            }
            if (code == IF || (code == ELSE && entered)) {
                boolean take = !action.hasCondition() || action.getCondition().isTrue(this, vars);
                task.setActionStatus(i, take ? Action.ActionStatus.Done : Action.ActionStatus.Skipped);
                if (take) {
                    i++;
                } else {
                    i = jumpedTo = findAtDepth(task, i, ELSE, END_IF);
                }
            } else if (code == ELSE) {
                task.setActionStatus(i, Action.ActionStatus.Skipped);
                i = findAtDepth(task, i, END_IF) + 1;
            } else if (code == END_IF) {
                task.setActionStatus(i, Action.ActionStatus.Done);
                i++;
            } else if (code == FOR) {
                String variable = getVarNameArg(action, 0, vars);
                List<String> items = forItems(getStringArg(action, 1, vars));
                task.setActionStatus(i, Action.ActionStatus.Done);
                if (variable == null || items.isEmpty()) {
                    i = findAtDepth(task, i, END_FOR) + 1;
                } else {
                    loops.push(new Loop(i, variable, items));
                    VarNameUtil.setVariable(this, variable, items.get(0), true, vars, action.getName());
                    i++;
                }
            } else if (code == END_FOR) {
                task.setActionStatus(i, Action.ActionStatus.Done);
                Loop loop = loops.peek();
                if (loop != null && loop.next < loop.items.size()) {
                    VarNameUtil.setVariable(this, loop.variable, loop.items.get(loop.next++), true, vars, action.getName());
                    i = loop.forIndex + 1;
                } else {
                    if (loop != null) {
                        loops.pop();
                    }
                    i++;
                }
            } else if (action.hasCondition() && !action.getCondition().isTrue(this, vars)) {
                task.setActionStatus(i, Action.ActionStatus.Skipped);
                i++;
            } else {
                task.setActionStatus(i, Action.ActionStatus.Running);
                ActionResult result = runAction(action, vars);
                RunLog.add(RunLog.LogKind.Action, task.getId(), action.getName() + (result.isSuccess() ? "" : ": " + errorMessage(result)));
                if (result.isSuccess()) {
                    task.setActionStatus(i, Action.ActionStatus.Done);
                    task.setErrorCode(0);
                    vars.remove("%errmsg");
                    i++;
                } else {
                    task.setActionStatus(i, Action.ActionStatus.Failed);
                    String message = errorMessage(result);
                    Log.warn(TAG, action.getName() + ": " + message);
                    task.setErrorCode(1);
                    task.setVar("%errmsg", message);
                    if (task.hasFlag(FLAG_SHOW_ERRORS)) {
                        Storage.showError(this, action.getName() + ": " + message);
                    }
                    if (action.stopsOnError()) {
                        break;
                    }
                    i++;
                }
            }
        }
        task.setRunning(false);
        task.setEndTime(System.currentTimeMillis());
        Log.info(TAG, "end task " + task.getDisplayName());
    }

    /**
     * The index of the first of codes after from at the same block depth, or the task's end when
     * there is none.
     */
    private static int findAtDepth(Task task, int from, int... codes) {
        int depth = 0;
        for (int j = from + 1; j < task.getActionCount(); j++) {
            int code = task.getAction(j).getCode();
            if (depth == 0) {
                for (int wanted : codes) {
                    if (code == wanted) {
                        return j;
                    }
                }
            }
            if (code == IF || code == FOR) {
                depth++;
            } else if ((code == END_IF || code == END_FOR) && depth > 0) {
                depth--;
            }
        }
        return task.getActionCount();
    }

    /**
     * For's items: comma-separated, where from:to or from:to:step gives a range of numbers.
     */
    private static List<String> forItems(String text) {
        List<String> items = new ArrayList<>();
        if (text == null) {
            return items;
        }
        for (String item : text.split(",")) {
            String[] range = item.trim().split(":");
            Integer from = range.length >= 2 ? StringsKt.toIntOrNull(range[0].trim()) : null;
            Integer to = range.length >= 2 ? StringsKt.toIntOrNull(range[1].trim()) : null;
            Integer step = range.length == 3 ? StringsKt.toIntOrNull(range[2].trim()) : Integer.valueOf(1);
            if (from != null && to != null && step != null && step > 0) {
                for (int n = from; from <= to ? n <= to : n >= to; n += from <= to ? step : -step) {
                    items.add(String.valueOf(n));
                }
            } else if (item.trim().length() > 0) {
                items.add(item.trim());
            }
        }
        return items;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private ActionResult runAction(Action action, Bundle vars) {
        int code = action.getCode();
        String name = action.getName();
        if (code == CUSTOM_SETTING) {
            return serviceActionHelper.setSetting(name, action, vars) == -5 ? new ImportSuccess() : new ErrorResult("couldn't set the setting");
        }
        if (code == RUN_SHELL) {
            return runShell(action, vars);
        }
        if (code == TETHER_WIFI) {
            return new WifiTetherSetting(this, action, message -> {
                Log.debug(TAG, message);
                return Unit.INSTANCE;
            }).setWifiTethering((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE), getBoolArg(action, 0));
        }
        if (code == TETHER_USB) {
            return new UsbTetherSetting(this).setUsbTethering(getBoolArg(action, 0));
        }
        if (AccessibilityActions.containsCode(code)) {
            try {
                return AccessibilityActions.setAccessibilityEnabled(this, AccessibilityActions.codeOf(code)).blockingGet() ? new ImportSuccess() : new ErrorResult("the system refused the action");
            } catch (RuntimeException e) {
                return new ErrorResult(e);
            }
        }
        AllActions registry = ActionRegistry.getAllActions();
        if (!registry.hasActionCode(code)) {
            return new ErrorResult("this action can't be run here");
        }
        ActionBase base = registry.getActionByCode(code);
        com.fenvolia.taskerm.helper.devicesetting.Task runner = base.createExecution(this, action, vars);
        Object input = runner.readInput();
        String[] required = base.getRequiredPermissions(this, input);
        if (required != null && required.length > 0 && !serviceActionHelper.requestPermissions(required) && !runner.handlesMissingPermissions()) {
            return new ErrorResult("missing permissions: " + new PermissionArgs(this, 0, required).getMissingNames());
        }
        ActionResult result = runner.executeChecked(input);
        if (result.isSuccess() && result instanceof Result) {
            for (Map.Entry<String, String> variable : OutputsHelper.getVariables(((Result) result).getValue()).entrySet()) {
                VarNameUtil.setVariable(this, variable.getKey(), variable.getValue(), true, vars, name);
            }
        }
        return result;
    }

    /**
     * Run Shell: the command (arg 0), as root when arg 2 is ticked, within arg 1 seconds (0: no
     * limit); its output, errors and exit code go into the variables args 3-5 name. It fails only
     * when the command could not be run.
     */
    private ActionResult runShell(Action action, Bundle vars) {
        Integer timeout = getIntArg(action, 1, vars);
        Single<ShellCommandRunner.ActionOutput> run = ShellCommandRunner.Runner.run(new ShellCommandRunner.ActionInput(this, getStringArg(action, 0, vars), getBoolArg(action, 2)));
        ShellCommandRunner.ActionOutput shell;
        try {
            shell = (timeout != null && timeout > 0 ? run.timeout(timeout, TimeUnit.SECONDS) : run).blockingGet();
        } catch (RuntimeException e) {
            return new ErrorResult(e);
        }
        String[] values = {TextUtils.join("\n", shell.getOutput()), TextUtils.join("\n", shell.getErrors()), String.valueOf(shell.getResult())};
        for (int arg = 3; arg <= 5; arg++) {
            String variable = getVarNameArg(action, arg, vars);
            if (variable != null && variable.length() > 0) VarNameUtil.setVariable(this, variable, values[arg - 3], true, vars, action.getName());
        }
        return shell.getResult() == -1 ? new ErrorResult(values[1]) : new ImportSuccess();
    }

    private static String errorMessage(ActionResult result) {
        ErrorInfo error = result instanceof Result ? ((Result<?, ?>) result).getError() : null;
        return error != null ? error.getErrorMessage() : "failed";
    }

    // ---- arguments, for the runners ----

    public int getIntArg(Action action, int index) {
        Integer value = getIntArg(action, index, null);
        return value != null ? value : 0;
    }

    /**
     * A number argument, read from its variable when it names one; null when that has no number.
     */
    public Integer getIntArg(Action action, int index, Bundle vars) {
        IntArg arg = action.getIntArg(index);
        if (!arg.isVariable()) {
            return arg.getValue();
        }
        return StringsKt.toIntOrNull(VariableExpander.expand(this, arg.getVariable(), vars).trim());
    }

    /**
     * A text argument with its variables replaced; null when unset.
     */
    public String getStringArg(Action action, int index, Bundle vars) {
        StringArg arg = action.getStringArg(index);
        return arg.isSet() ? VariableExpander.expand(this, arg.getValue(), vars) : null;
    }

    /**
     * An argument naming a variable, as written; null when unset.
     */
    public String getVarNameArg(Action action, int index, Bundle vars) {
        StringArg arg = action.getStringArg(index);
        return arg.isSet() ? arg.getValue().trim() : null;
    }

    public boolean getBoolArg(Action action, int index) {
        return action.getBoolArg(index).getValue();
    }

    /**
     * The file a path argument names: an absolute path as it is, else under the shared storage
     * folder. Null for an empty path, or when mustExist and there is no such file. With
     * makeParents the folders above it are made; with isFolder the folder itself too.
     * storageType is the action's and only shows in the log.
     */
    public File getSDPath(String path, int storageType, boolean mustExist, boolean makeParents, boolean isFolder) {
        if (path == null || path.trim().length() == 0) {
            return null;
        }
        File file = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
        if (mustExist && !file.exists()) {
            Log.warn(TAG, "action " + storageType + ": no file " + file);
            return null;
        }
        if (makeParents) {
            File folder = isFolder ? file : file.getParentFile();
            if (folder != null && !folder.exists() && !folder.mkdirs()) {
                Log.warn(TAG, "action " + storageType + ": can't make " + folder);
            }
        }
        return file;
    }

    /**
     * Starts an activity from the service, in a task of its own.
     */
    public void launchActivity(Intent intent, boolean excludeFromRecents) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (excludeFromRecents) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        startActivity(intent);
    }
}
