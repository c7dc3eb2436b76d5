package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingScope;
import com.fenvolia.taskerm.settings.SettingsWriter;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;

import java.util.List;

/**
 * Runs Set Mobile Network Type: writes the type's network mode into the global
 * preferred_network_mode setting of the SIM's subscription (secure settings access).
 */
public final class SetMobileNetworkTypeRunner extends Task<SetMobileNetworkTypeInput> {
    public SetMobileNetworkTypeRunner(ExecuteService service, Action action, Bundle taskVars, SetMobileNetworkTypeAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(SetMobileNetworkTypeInput input) {
        MobileNetworkType type = input.getType();
        if (type == null) {
            return new ErrorResult("No network type given");
        }
        int subscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
        String simCard = input.getSimCard();
        if (simCard != null) {
            SubscriptionInfo sim = findSim(simCard.trim());
            if (sim == null) {
                return new ErrorResult("No SIM card " + simCard);
            }
            subscriptionId = sim.getSubscriptionId();
        }
        String key = "preferred_network_mode" + (subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID ? String.valueOf(subscriptionId) : "");
        boolean done = SettingsWriter.set(getService(), new Setting(SettingScope.Global, key, String.valueOf(type.getMode()), false, 0, 0))
                .onErrorReturnItem(false).blockingGet();
        return done ? new ImportSuccess() : new ErrorResult("Couldn't set the mobile network type: needs secure settings access");
    }

    /**
     * The active SIM with that display name, or in that slot (counted from 1).
     */
    private SubscriptionInfo findSim(String simCard) {
        SubscriptionManager manager = (SubscriptionManager) getService().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> sims = manager != null ? manager.getActiveSubscriptionInfoList() : null;
        if (sims != null) {
            for (SubscriptionInfo sim : sims) {
                if (simCard.equalsIgnoreCase(String.valueOf(sim.getDisplayName())) || simCard.equals(String.valueOf(sim.getSimSlotIndex() + 1))) {
                    return sim;
                }
            }
        }
        return null;
    }
}
