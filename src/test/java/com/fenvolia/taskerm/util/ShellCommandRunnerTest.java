/*
 * Runs shell commands through the action coded RUN_SHELL by way of GenRobot.runTask, then checks
 * what the task recorded. shell puts the command in argument 0 and the root flag in argument 2.
 * Arguments 3 to 5 name the variables that receive standard output, standard error and the exit
 * code, and the tests read those variables back.
 */
package com.fenvolia.taskerm.util;

import static com.fenvolia.taskerm.util.GenRobot.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.Task;

/** The Run Shell action's command runner, with and without root. */
@RunWith(RobolectricTestRunner.class)
public class ShellCommandRunnerTest {
    private static final int RUN_SHELL = 123;

    private static Action shell(String command, boolean root) {
        Action action = new Action(RUN_SHELL);
        action.setArg(0, command);
        action.setArg(2, root);
        action.setArg(3, "%out");
        action.setArg(4, "%errs");
        action.setArg(5, "%code");
        return action;
    }

    @Test
    public void runShellStoresOutputErrorsAndExitCode() {
        // Output and error text compare without trailing newlines, and the exit code is stored as
        // the string "3".
        Task task = runTask(() -> { }, shell("echo hello; echo oops >&2; exit 3", false));
        assertEquals(Action.ActionStatus.Done, task.getAction(0).getStatus());
        assertEquals("hello", task.getVar("%out"));
        assertEquals("oops", task.getVar("%errs"));
        assertEquals("3", task.getVar("%code"));
        // past its timeout the action fails and the task ends
        Action slow = shell("sleep 5", false);
        // Only this case sets argument 1; a limit of 1 is shorter than the five-second sleep, so
        // the action ends Failed.
        slow.setArg(1, 1);
        task = runTask(() -> { }, slow);
        assertEquals(Action.ActionStatus.Failed, task.getAction(0).getStatus());
    }

    @Test
    public void asRootItFailsForThereIsNoRoot() {
        Task task = runTask(() -> { }, shell("id", true));
        assertEquals(Action.ActionStatus.Failed, task.getAction(0).getStatus());
        // The error message also serves as the assertion's failure text, so a mismatch shows what
        // was reported.
        assertTrue(task.getVar("%errmsg"), task.getVar("%errmsg").contains("no root"));
        // Without root, the exit-code variable still gets a value, "-1".
        assertEquals("-1", task.getVar("%code"));
    }
}
