/*
 * ActionInput carries the context, the command text and the root flag. Runner.run turns it into a
 * Single that, on the io scheduler, hands the input to RunCommand. RunCommand calls
 * ShellUtils.execute and packs the returned code together with the lines it collected into an
 * ActionOutput. Nothing runs until the Single is subscribed, and because fromCallable runs its
 * callable once per subscriber, each subscription runs the command again.
 */
package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.ShellUtils;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Runs one shell command off the main thread and gives its exit code and output lines.
 */
public final class ShellCommandRunner {
    private ShellCommandRunner() {
    }

    /**
     * Request for one run: the context handed on to ShellUtils, the command text, and whether to
     * run it as root.
     */
    public static final class ActionInput {
        private final Context context;
        private final String command;
        private final boolean root;

        public ActionInput(Context context, String command, boolean root) {
            this.context = context;
            this.command = command;
            this.root = root;
        }

        public final Context getContext() {
            return this.context;
        }

        public final String getCommand() {
            return this.command;
        }

        public final boolean isRoot() {
            return this.root;
        }
    }

    /**
     * result is whatever ShellUtils.execute returned; output and errors are the lists that call
     * filled.
     */
    public static final class ActionOutput {
        private final int result;
        private final List<String> output;
        private final List<String> errors;

        public ActionOutput(int result, List<String> output, List<String> errors) {
            this.result = result;
            this.output = output;
            this.errors = errors;
        }

        public final int getResult() {
            return this.result;
        }

        public final List<String> getOutput() {
            return this.output;
        }

        public final List<String> getErrors() {
            return this.errors;
        }
    }

    public static final class Runner {
        private Runner() {
        }

        public static Single<ActionOutput> run(ActionInput input) {
            // subscribeOn moves the blocking call onto an io thread; the caller still chooses
            // where the result is observed.
            return Single.fromCallable(() -> new RunCommand(input).execute()).subscribeOn(Schedulers.io());
        }

        /**
         * Runs the input's single command through ShellUtils, as root when the input asks for it.
         */
        static final class RunCommand extends Lambda implements Function0 {
            /**
             * The input given at construction, read again on every execute.
             */
            final ActionInput $input;

            @Override
            public Object invoke() {
                // Function0 entry point; it returns the same ActionOutput as execute, typed as
                // Object.
                return execute();
            }

            public final ActionOutput execute() {
                List<String> output = new ArrayList<>();
                List<String> errsOut = new ArrayList<>();
                // ShellUtils takes an array of commands, and this runner always passes exactly
                // one.
                String[] commands = new String[]{this.$input.getCommand()};
                // Fresh lists collect the output and error lines. They and the execute result go into the
                // ActionOutput.
                return new ActionOutput(ShellUtils.execute(this.$input.getContext(), this.$input.isRoot(), commands, output, errsOut), output, errsOut);
            }

            RunCommand(ActionInput $input) {
                // An arity of 0 matches Function0, which takes no arguments.
                super(0);
                this.$input = $input;
            }
        }
    }
}
