/*
 * Finds, for one package, the first service that answers the voice interaction action and the
 * first that answers the speech recognition action, and keeps each as a flattened component name,
 * or null when the package has neither. Both lookups run once, in the constructor, so later
 * installs or removals are not seen.
 */
package com.fenvolia.taskerm.action.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * An app's assistant components, as the secure assistant settings take them (flattened
 * component names): its voice interaction service and its speech recognizer, null where the app
 * has none.
 */
public final class AssistantInfo {
    /**
     * Package-visible so that AssistantList can query every app with the same action.
     */
    static final String VOICE_INTERACTION_SERVICE = "android.service.voice.VoiceInteractionService";
    private static final String RECOGNITION_SERVICE = "android.speech.RecognitionService";

    private final String assistantService;
    private final String voiceRecognitionService;

    public AssistantInfo(Context context, String packageName) {
        this.assistantService = findService(context, VOICE_INTERACTION_SERVICE, packageName);
        this.voiceRecognitionService = findService(context, RECOGNITION_SERVICE, packageName);
    }

    private static String findService(Context context, String action, String packageName) {
        // Setting the package on the intent limits the query to that one app.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(action).setPackage(packageName), 0);
        if (services.isEmpty()) {
            return null;
        }
        // When several services match, only the first is kept; flattenToShortString gives
        // package/class with the class shortened when it lies in the package, e.g. com.example and
        // com.example.Voice give com.example/.Voice.
        return new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name).flattenToShortString();
    }

    public final String getAssistantService() {
        return this.assistantService;
    }

    public final String getVoiceRecognitionService() {
        return this.voiceRecognitionService;
    }
}
