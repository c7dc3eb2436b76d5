package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.ShellUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the input's single command through ShellUtils, as root when the input asks for it.
 */
final class ShellCommandRunner$Runner$RunCommand extends b.f.b.l implements b.f.a.a_2 {
    final ActionInput $input;

    @Override
    public Object invoke() {
        return execute();
    }

    public final ActionOutput execute() {
        List<String> output = new ArrayList<>();
        List<String> errsOut = new ArrayList<>();
        String[] commands = new String[]{this.$input.getCommand()};
        // Fresh lists collect the output and error lines. They and the execute result go into the
        // ActionOutput.
        return new ActionOutput(ShellUtils.execute(this.$input.getContext(), this.$input.isRoot(), commands, output, errsOut), output, errsOut);
    }

    ShellCommandRunner$Runner$RunCommand(ActionInput $input) {
        this.$input = $input;
        super(0);
    }
}
