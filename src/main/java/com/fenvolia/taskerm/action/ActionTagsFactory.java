/*
 * Supplies the fixed table of search tags that groups action codes under extra search words. Each
 * tag pairs one or more action codes with words that ActionTag.matches tests against the search
 * text. A code can sit in more than one tag; 820 is in two, so that action is found by the words
 * of either.
 */
package com.fenvolia.taskerm.action;

import kotlin.jvm.functions.Function0;

/**
 * Builds the search tags for ActionRegistry's lazy actionTags.
 */
public final class ActionTagsFactory implements Function0<ActionTag[]> {
    /**
     * Single shared instance handed to the lazy initializer; the private constructor keeps it the
     * only one.
     */
    public static final ActionTagsFactory INSTANCE = new ActionTagsFactory();

    private ActionTagsFactory() {
    }

    /**
     * Builds a new array with new tags on each call, so callers that want one copy must cache the
     * result.
     */
    @Override
    public ActionTag[] invoke() {
        // Words are matched as given, so they are kept lower-case to suit the lower-case search
        // text ActionTag.matches expects.
        return new ActionTag[]{
                new ActionTag(new int[]{511}, "flashlight", "flash", "lamp"),
                new ActionTag(new int[]{312, 313}, "do not disturb", "dnd", "silent", "mute", "vibrate"),
                new ActionTag(new int[]{364}, "alarm", "clock", "wake up"),
                new ActionTag(new int[]{248, 806, 820}, "screen", "display", "wake", "awake"),
                new ActionTag(new int[]{316, 318, 906, 907, 361}, "dpi", "density", "rotate", "orientation", "fullscreen", "status bar", "night", "dark theme"),
                new ActionTag(new int[]{340, 358}, "bluetooth", "pair", "bond"),
                new ActionTag(new int[]{339, 351, 320}, "http", "web", "url", "internet", "rest", "api", "oauth", "download"),
                new ActionTag(new int[]{375}, "adb", "debugging", "shell"),
                new ActionTag(new int[]{334, 903}, "speak", "speech", "voice", "tts", "text to speech"),
                new ActionTag(new int[]{366, 368, 905}, "location", "gps", "map", "coordinates"),
                new ActionTag(new int[]{175, 820}, "battery", "power saver", "charging"),
                new ActionTag(new int[]{252}, "sms", "text message", "messaging"),
                new ActionTag(new int[]{317, 330}, "nfc", "tag"),
                new ActionTag(new int[]{433, 363, 323}, "mobile data", "cellular", "lte", "4g", "5g", "airplane", "flight mode"),
                new ActionTag(new int[]{321, 322, 324, 325, 326, 327}, "google drive", "cloud", "backup", "upload"),
                new ActionTag(new int[]{328, 804, 329}, "keyboard", "ime", "input method", "type text", "navigation bar"),
                new ActionTag(new int[]{314}, "fingerprint", "biometric", "authenticate", "pin"),
                new ActionTag(new int[]{360}, "dialog", "prompt", "ask"),
                new ActionTag(new int[]{319}, "permission", "grant"),
                new ActionTag(new int[]{362}, "assistant"),
                new ActionTag(new int[]{370, 22, 335}, "shortcut", "launch", "open app", "recent app", "package"),
                new ActionTag(new int[]{337, 338, 259}, "notification", "channel", "led", "pulse"),
                new ActionTag(new int[]{367}, "camera"),
                new ActionTag(new int[]{365}, "function", "calculate")
        };
    }
}
