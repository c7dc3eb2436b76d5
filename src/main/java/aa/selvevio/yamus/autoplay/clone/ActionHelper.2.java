package aa.selvevio.yamus.autoplay.clone;

import android.content.res.Resources;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.util.DeviceSupport;

public class ActionHelper {
    // Labels to choose from for argument 'index' of the action with code 'caseId', or null when there are none.
    public static String[] getChoices(Resources resources, int caseId, int index, Action action) {
        // -1 means no resource array chosen; with choices still null, that is what triggers the
        // registry lookup below.
        int arrid;
        String[] choices = null;
        arrid = -1;
        {
            boolean flag, flag1, flag2;
            {
                // Branches are tried in order and the first match wins. A branch that returns ends
                // the lookup. A branch that sets choices or arrid falls through to the resolution
                // at the end. A code whose index matches no inner case also falls through, so the
                // registry is consulted, as for 153, 190, 191, 101 and 455 with other indexes.
                if (caseId == 165 && index == 0) {
                    return getLocalizedNames(resources);
                } else if (caseId == 162 && index == 2) {
                    return QstTasks.getArg2Labels(resources);
                } else if (caseId == 162 && index == 0) {
                    return QstTasks.getArg0Labels(resources);
                } else if (caseId == 147 && index == 0) {
                    return Settings.getLabels(resources);
                } else if (caseId == 69 && index == 1) {
                    return ResourceUtils.getStrings(resources, SceneElement.getLabelIds(resources));
                } else if (caseId == 109 && index == 0) {
                    return WallpaperUtil.getLabels(resources);
                } else if (caseId == 566 && index == 4) {
                    return ResourceUtils.getStrings(
                            resources,
                            new int[]{
                                    R.string.word_default, R.string.word_off, R.string.word_on
                            }
                    );
                } else if (caseId == 175 && index == 0) {
                    return ResourceUtils.getStrings(resources, batterySaverLabels);
                } else if (caseId == 412 && index == 4) {
                    return Action412Choices.getLabels(resources);
                } else if (caseId == 667 && index == 0) {
                    return ResourceUtils.getStrings(resources, displayChoices);
                } else if (caseId == 665 && index == 0) {
                    return ObjectRefs.getLabels(resources);
                } else if (caseId == 156) {
                    if (index == 0) {
                        choices = Action156Choices.getArg0Labels(resources);
                    } else if (index == 1) {
                        choices = Action156Choices.getArg1Labels(resources);
                    }
                } else if (caseId == 369 && index == 1) {
                    return ResourceUtils.getStrings(resources, textOpLabels);
                } else if (caseId == 544 && index == 1) {
                    return TaskTimer.getLabels(resources);
                } else if (caseId == 153) {
                    if (index == 0) {
                        return ResourceUtils.getStrings(resources, new int[]{
                                R.string.word_task, R.string.pl_configuration
                        });
                    } else if (index == 1) {
                        return ResourceUtils.getStrings(resources, new int[]{
                                R.string.word_variable
                        });
                    }
                } else if (caseId == 815 && index == 0) {
                    return SmsAppsHelper.getLabels(resources);
                } else if (caseId == 173 && index == 0) {
                    return MyVpnService.getLabels(resources);
                } else if (caseId == 185 && index == 0) {
                    return ResourceUtils.getStrings(resources, new int[]{
                            R.string.ml_black_and_white, R.string.ml_enhance_blue, R.string.ml_enhance_green, R.string.ml_enhance_red, R.string.ml_greyscale, R.string.ml_set_alpha
                    });
                } else if (caseId == 51 && index == 2) {
                    return TextElement.getChoiceLabels(resources);
                } else if (caseId == 455) {
                    // Indexes 3 and 4 hand back the shared static arrays themselves, so callers
                    // must not write into them. Index 1 uses a resource array instead.
                    if (index == 3) {
                        return audioFormatLabels;
                    } else if (index == 4) {
                        return MEDIA_FORMATS;
                    } else if (index == 1) {
                        arrid = R.array.audio_record_sources;
                    }
                } else if (caseId == 190) {
                    if (index == 0) {
                        return ResourceUtils.getStrings(resources, new int[]{
                                R.string.ml_horizontal, R.string.ml_vertical
                        });
                    }
                } else if (caseId == 191) {
                    if (index == 0) {
                        return ResourceUtils.getStrings(resources, new int[]{
                                R.string.word_left, R.string.word_right
                        });
                    } else if (index == 1) {
                        return ROTATION_DEGREES;
                    }
                } else if (caseId == 910 && index == 0) {
                    return ResourceUtils.getStrings(
                            resources,
                            new int[]{
                                    R.string.ml_submenu_view, R.string.ml_clear_missed_calls, R.string.ml_clear_incoming_calls, R.string.ml_clear_outgoing_calls, R.string.ml_clear_all, R.string.ml_mark_all_acknowledged, R.string.ml_mark_all_read
                            }
                    );
                } else if (caseId == 101) {
                    if (index == 0) {
                        arrid = R.array.camera_facings;
                    } else if (index == 2) {
                        return ResourceUtils.getStrings(
                                resources,
                                new int[]{
                                        R.string.word_none, R.string.ml_series, R.string.ml_chronological
                                }
                        );
                    } else if (index == 6) {
                        return ResourceUtils.getStrings(resources, heights);
                    } else if (index == 8) {
                        return ResourceUtils.getStrings(resources, choiceIds);
                    } else if (index == 9) {
                        return ResourceUtils.getStrings(resources, focusModeLabels);
                    } else if (index == 7) {
                        return ResourceUtils.getStrings(resources, sequenceChoices);
                    }
                } else if (caseId == 552 && index == 1) {
                    return ResourceUtils.getStrings(resources, new int[]{
                            R.string.pl_icon, R.string.pl_text, R.string.ml_icon_and_text
                    });
                } else if (caseId == 133 && index == 1) {
                    // Which label set argument 1 shows depends on the value already chosen for
                    // argument 0. Without an action the code is 0, which matches none of the cases
                    // below.
                    int code = action != null ? action.getIntArg(0).getValue() : 0;
                    flag = false;
                    flag1 = false;
                    flag2 = false;
                    // These codes are positions in the argument 0 list of 133 below: 22 is the
                    // clock alarms entry, 27 the app check method entry, and 14 to 21 the gestures
                    // divider and the seven sensor entries.
                    if (code == 22) {
                        flag2 = true;
                        flag = false;
                    } else if (code == 27) {
                        flag = true;
                        flag2 = false;
                    } else if (code >= 14 && code <= 21) {
                        flag1 = true;
                    }
                    if (flag1) {
                        return Settings.getSensorModeLabels(resources);
                    } else if (flag2) {
                        return ClockAlarmModes.getLabels(resources);
                    } else if (flag) {
                        return Settings.getAppCheckMethodLabels(resources);
                    }
                    // Returns directly, so a code with no label set gives null without asking the
                    // registry.
                    return null;
                } else if (caseId == 133 && index == 0) {
                    // The order of this list must not change: its positions are the codes tested
                    // for argument 1 above. The two conditional entries swap only the label text
                    // and keep their position. For example, position 13 is the monitor foreground
                    // entry in both cases.
                    return ResourceUtils.getStrings(
                            resources,
                            new int[]{
                                    AppPrefs.isPostLollipop() ? R.string.settings_launch_check_time_action_label_post_l : R.string.settings_launch_check_time_action_label, R.string.settings_bt_check_time_action_label, R.string.settings_wifi_check_time_action_label, R.string.settings_gps_check_time_action_label, R.string.settings_loc_check_time_action_label, R.string.settings_gps_check_timeout_action_label, R.string.settings_off_check_time_action_label, R.string.settings_off_check_timeout_action_label, R.string.settings_bt_check_timeout_action_label, R.string.settings_wifi_check_timeout_action_label, R.string.settings_focus_time_action_label, R.string.settings_workaround_label, R.string.settings_wakeup_label, DeviceSupport.isMonitorForegroundEffective() ? R.string.settings_monitor_fore_label : R.string.settings_monitor_fore_label_wont_have_effect, R.string.settings_divider_gestures, R.string.settings_proximity_sensor, R.string.settings_light_sensor, R.string.settings_pressure_sensor, R.string.settings_temperature_sensor, R.string.settings_humidity_sensor, R.string.settings_magnet_sensor, R.string.settings_step_sensor, R.string.settings_clock_alarms_label, R.string.ml_view_runlog, R.string.settings_extra_logging_label, R.string.settings_debugsd_label, R.string.settings_lock_code_label, R.string.settings_appcheck_method_label, R.string.settings_motion_detection_label
                            }
                    );
                } else if (caseId == 135 && index == 0) {
                    arrid = R.array.goto_options;
                } else if (caseId == 820) {
                    arrid = R.array.actionedit_array_action_choices_stay_on;
                } else if (caseId == 53 && index == 2) {
                    choices = FileSourceSettings.getChoiceLabels(resources);
                } else if (caseId == 612 && index == 2) {
                    choices = Action612Choices.getChoiceLabels(resources);
                } else if (caseId == 64 && index == 2) {
                    choices = Action64Choices.getChoiceLabels(resources);
                } else if (caseId == 989) {
                    arrid = R.array.night_mode_choices;
                } else if (caseId == 443) {
                    arrid = R.array.actionedit_array_action_choices_mediaplayer;
                } else if (caseId == 735) {
                    arrid = R.array.choices_mobile_network_mode;
                } else if (caseId == 310) {
                    // Post-Lollipop gets just two labels, built from single strings; older
                    // platforms use the resource array.
                    if (AppPrefs.isPostLollipop()) {
                        choices = new String[]{
                                ResourceUtils.getString(resources, R.string.word_off, new Object[0]), ResourceUtils.getString(resources, R.string.word_vibrate, new Object[0])
                        };
                    } else {
                        arrid = R.array.actionedit_array_action_choices_silent_mode;
                    }
                } else if (caseId == 312) {
                    choices = Action312Choices.getLabels(resources);
                } else if (caseId == 877) {
                    // Index 9 gets targets; every other index of 877, including ones with no
                    // choices of their own, gets the categories list.
                    if (index == 9) {
                        arrid = R.array.intent_targets;
                    } else {
                        arrid = R.array.android_intent_categories;
                    }
                } else if (caseId == 525 && index == 4 || caseId == 523 && index == 7) {
                    arrid = R.array.led_colours;
                } else if (caseId == 159) {
                    arrid = R.array.choices_bool_value;
                } else if (caseId == 444 && index == 0) {
                    arrid = R.array.choices_bool_value;
                } else if (caseId == 902 && index == 0 || caseId == 901 && index == 0) {
                    arrid = R.array.get_fix_sources;
                } else if (caseId == 555) {
                    arrid = R.array.beyondpod_choices;
                } else if (caseId == 235) {
                    arrid = R.array.secure_settings_sources;
                } else if (caseId == 905) {
                    arrid = R.array.location_mode_sources;
                } else if (caseId == 555) {
                    arrid = R.array.beyondpod_choices;
                } else if (caseId == 568) {
                    arrid = R.array.dailyroads_choices;
                } else if (caseId == 701 && index == 0) {
                    arrid = R.array.dpad_choices;
                } else if (caseId == 703) {
                    arrid = R.array.button_choices;
                } else if ((caseId == 794 || caseId == 795) && index == 1) {
                    arrid = R.array.element_orientation_choices;
                } else if ((caseId == 57 || caseId == 58) && index == 2) {
                    arrid = R.array.element_orientation_choices;
                } else if (caseId == 643 && index == 0) {
                    arrid = R.array.officetalk_actions;
                } else if (caseId == 643 && index == 1) {
                    arrid = R.array.officetalk_statuses;
                } else if (caseId == 371) {
                    arrid = R.array.astrid_choices;
                } else if (caseId == 490) {
                    arrid = R.array.grab_release;
                } else if (caseId == 442 && index == 0) {
                    arrid = R.array.in_out_choices;
                } else if (caseId == 124) {
                    choices = new String[]{"/system"};
                } else if (caseId == 915) {
                    // Labels are the camera numbers "0" to count minus 1, e.g. "0" and "1" for two
                    // cameras. With no cameras the array is empty but not null, so the registry is
                    // not asked.
                    if (index == 0) {
                        int cameraCount = CameraInfo.getCameraCount();
                        choices = new String[cameraCount];
                        for (int i = 0; i < choices.length; i++) {
                            choices[i] = String.valueOf(i);
                        }
                    }
                } else if (caseId == 458) {
                    arrid = R.array.widgetlocker_choices;
                } else if (caseId == 59) {
                    arrid = R.array.reboot_choices;
                } else if (caseId == 456) {
                    arrid = R.array.jd_data_choices;
                } else if (caseId == 556) {
                    arrid = R.array.newsrob_choices;
                } else if (caseId == 599) {
                    arrid = R.array.duetoday_choices;
                } else if (caseId == 559 && index == 2 || caseId == 445 && index == 3 || caseId == 171 && index == 3 || caseId == 172 && index == 4) {
                    arrid = R.array.array_sound_streams;
                } else if (caseId == 47 && index == 1) {
                    choices = Scene.getAction47Labels(resources);
                } else if (caseId == 47 && index == 4) {
                    choices = Scene.getAction48Labels(resources);
                } else if (caseId == 48 && index == 1) {
                    choices = Scene.getAction48Labels(resources);
                } else if (caseId == 192 && index == 2) {
                    arrid = R.array.array_sound_streams;
                } else if (caseId == 192 && index == 0) {
                    arrid = R.array.ringtone_types;
                } else if (caseId == 195 && index == 2) {
                    choices = SceneElement.getLabels(resources);
                } else if (caseId == 194 && index == 1) {
                    choices = Scene.getAction194Labels(resources);
                } else if (caseId == 457) {
                    arrid = R.array.ringtone_types;
                } else if (caseId == 341) {
                    choices = ActionChoiceSets.ACTION_341.getLabels(resources);
                } else if (caseId == 342) {
                    choices = ActionChoiceSets.ACTION_342.getLabels(resources);
                } else if (caseId == 343) {
                    choices = ActionChoiceSets.ACTION_343.getLabels(resources);
                } else if (caseId == 344) {
                    choices = ActionChoiceSets.ACTION_344.getLabels(resources);
                } else if (caseId == 349) {
                    choices = ActionChoiceSets.ACTION_349.getLabels(resources);
                } else if (caseId == 345) {
                    choices = ActionChoiceSets.ACTION_345.getLabels(resources);
                } else if (caseId == 346) {
                    choices = ActionChoiceSets.ACTION_346.getLabels(resources);
                } else if (caseId == 347) {
                    choices = ActionChoiceSets.ACTION_347.getLabels(resources);
                } else if (caseId == 348) {
                    choices = ActionChoiceSets.ACTION_348.getLabels(resources);
                } else if (caseId == 595 && index == 2) {
                    arrid = R.array.variable_query_input_types;
                } else if (caseId == 426) {
                    arrid = R.array.actionedit_array_action_choices_wifi_control;
                } else if (caseId == 427) {
                    arrid = R.array.actionedit_array_action_choices_wifi_sleep_policy;
                } else if (caseId == 909) {
                    arrid = R.array.actionedit_array_action_choices_contacts;
                } else if (caseId == 512) {
                    arrid = R.array.status_bar_positions;
                } else if (caseId == 596 && index == 1) {
                    arrid = R.array.variable_conversions;
                } else if (caseId == 596 && index == 3) {
                    arrid = R.array.base64_modes;
                } else if (caseId == 119 && index == 0) {
                    arrid = R.array.actionedit_array_map_modes;
                }
            }
        }
        // Nothing found here: ask the registered actions for a choices array
        if (arrid == -1 && choices == null) {
            arrid = ActionRegistry.getAllActions2().getChoiceArrayId(caseId, resources, index, action);
        }
        // A label array takes precedence over a resource array id.
        if (choices != null) {
            return choices;
        } else if (arrid != -1) {
            if (arrid == R.array.actionedit_array_action_choices_mediaplayer) {
                return ResourceUtils.getStringArray(resources, arrid);
            } else {
                return ResourceUtils.getStringArray(resources, arrid);
            }
        } else {
            return null;
        }
    }

    /**
     * Shared static array returned directly for argument 4 of action 455.
     */
    public static final String[] MEDIA_FORMATS = new String[]{
            "MP4", "3GPP", "AMR Narrowband", "AMR Wideband", "AMR Narrowband"
    };
    /**
     * Shared static array returned directly for argument 3 of action 455.
     */
    private static String[] audioFormatLabels;
    /**
     * String resource ids, resolved against the given Resources on each call.
     */
    private static int[] batterySaverLabels;
    private static int[] displayChoices;
    /**
     * Labels step by 45 up to 180; returned directly for argument 1 of action 191.
     */
    public static final String[] ROTATION_DEGREES = new String[]{
            "45", "90", "135", "180"
    };
    /**
     * String resource ids for the camera action 101, argument 8; the three fields below serve its
     * arguments 6, 7 and 9.
     */
    public static int[] choiceIds;
    public static int[] heights;
    public static int[] sequenceChoices;
    public static int[] focusModeLabels;
}
