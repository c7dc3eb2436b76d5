package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.VarNameUtil;

import android.os.Bundle;

import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Runs Ping: pings the host the number of times given (an ICMP echo, or a TCP probe where ICMP is
 * not allowed), each waiting up to PING_TIMEOUT_MS, and puts the average, lowest and highest
 * round trip in milliseconds into the result variables named.
 */
public final class PingRunner extends Task<PingArgs> {
    private static final int PING_TIMEOUT_MS = 5000;

    public PingRunner(ExecuteService service, Action action, Bundle taskVars, PingAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(PingArgs input) throws IOException {
        String host = input.getHost();
        if (host == null) {
            return new ErrorResult("No host given");
        }
        InetAddress address;
        try {
            address = InetAddress.getByName(host.trim());
        } catch (UnknownHostException e) {
            return new ErrorResult("Unknown host " + host);
        }
        int answers = 0;
        double total = 0;
        double min = Double.MAX_VALUE;
        double max = 0;
        for (int i = 0; i < input.getNumberNonNull(); i++) {
            long start = System.nanoTime();
            if (address.isReachable(PING_TIMEOUT_MS)) {
                double ms = (System.nanoTime() - start) / 1000000.0;
                answers++;
                total += ms;
                min = Math.min(min, ms);
                max = Math.max(max, ms);
            }
        }
        if (answers == 0) {
            return new ErrorResult(host + " didn't answer");
        }
        setResult(2, total / answers);
        setResult(3, min);
        setResult(4, max);
        return new ImportSuccess();
    }

    private void setResult(int argIndex, double ms) {
        String name = getService().getVarNameArg(getAction(), argIndex, getTaskVars());
        if (name != null && name.length() > 0) {
            VarNameUtil.setVariable(getService(), name, String.format(Locale.US, "%.3f", ms), true, getTaskVars(), getAction().getName());
        }
    }
}
