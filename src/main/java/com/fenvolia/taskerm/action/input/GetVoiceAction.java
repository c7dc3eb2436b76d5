/*
 * Declares the get-voice action. The constructor registers its arguments in an ActionSpec, and the
 * typed factories build a GetVoiceRunner, a GetVoiceEdit and a default GetVoiceArgs. getSources
 * offers a resource array of language models for argument index 1. getRequiredPermissions asks for
 * extra permissions only when the arguments request a hidden popup. The generic overrides cast
 * their inputs and delegate to these typed helpers.
 */
package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class GetVoiceAction extends ActionBase {
    @Override
    public ActionEditResult createEditHelper(HasArgsEdit hasArgsEdit) {
        return (ActionEditResult) this.createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public Integer getSources(Resources resources, int argIndex, HasArgs hasArgs) {
        // The cast to Action runs before the index check, so a non-Action argument throws even
        // where null would be returned.
        return getLanguageModelsId(resources, argIndex, (Action) hasArgs);
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object args) {
        // The cast assumes args is a GetVoiceArgs or null; null passes the cast and is handled in
        // getHidePopupChoices.
        return getHidePopupChoices(context, (GetVoiceArgs) args);
    }

    @Override
    public Object createDefaultInput() {
        return createDefaultArgs();
    }

    public GetVoiceAction() {
        super(new ActionSpec(903, R.string.an_get_voice, 55, 0, "get_voice",
                1, R.string.pl_title, "w:1:?", 0,
                1, 0,
                R.string.pl_language_model, "", 0,
                0, 1,
                R.string.settings_lang_label, "la:1:?", 0,
                1, 0,
                R.string.pl_max_results, "1:50", 0,
                0, 0,
                R.string.pl_timeout_seconds, "3:40:30", 0,
                1, 3,
                R.string.pl_hide_dialog, "", 0,
                0, 5,
                R.string.pl_output_variables, "", 1,
                0));
    }

    @Override
    public Integer getActionCode() {
        return 5222;
    }

    public GetVoiceRunner createExecution(ExecuteService service, Action action, Bundle taskVars) {
        return new GetVoiceRunner(service, action, taskVars, this);
    }

    public GetVoiceEdit createEdit(ActionEdit actionEdit) {
        return new GetVoiceEdit(actionEdit, this);
    }

    public GetVoiceArgs createDefaultArgs() {
        return new GetVoiceArgs();
    }

    public Integer getLanguageModelsId(Resources res, int argIndex, Action action) {
        // Index 1 matches the second argument in the spec, the language model label. Every other
        // index returns null.
        return argIndex == 1 ? R.array.language_models : null;
    }

    public String[] getHidePopupChoices(Context context, GetVoiceArgs args) {
        // A null args object and a null getHidePopup value both count as not hidden.
        // Boolean.TRUE.equals compares without unboxing, so a null value cannot throw.
        Boolean isAtLeastOnscreenDialogMode = args != null ? args.getHidePopup() : null;
        if (Boolean.TRUE.equals(isAtLeastOnscreenDialogMode)) {
            return PermissionArgs.Companion.getHiddenVoiceInputPermissions();
        } else {
            // Returns null rather than an empty array when no extra permissions apply, and it does
            // not fall back to the base class list.
            return null;
        }
    }
}
