package aa.selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.res.Resources;
import com.fenvolia.taskerm.action.input.AuthType;
import com.fenvolia.taskerm.settings.SettingScope;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionHelper {

	public static final String[] rebootModes = {"normal", "recovery", "bootloader", "shutdown"};
	public static final String[] componentTypes = {"receiver", "activity", "service"};
	public static final String[] mediaButtonActions = {"next", "pause", "previous", "toggle", "stop", "play"};
	public static final String[] audioStreamNames = {"call", "system", "ringer", "media", "alarm", "notification"};
	public static final Map<Integer, Integer> categoryLabels = new HashMap<>();
	/**
	 * Pairs by index with audioEncoderNames.
	 */
	public static final int[] audioEncoderValues = {1, 2, 3};
	public static final String[] audioEncoderNames = {"amrn", "amrw", "aac"};
	/**
	 * Same order as outputFormatExtensions: each name pairs with the extension at its index.
	 */
	public static final String[] outputFormatNames = {"MP4", "3GPP", "AMR Narrowband", "AMR Wideband", "AMR Narrowband"};
	public static final String[] outputFormatExtensions = {"mp4", "3gp", "amr", "awb", "amr"};
	public static final String[] audioSourceNames = {"def", "mic", "callout", "callin", "call"};

	private static final ActionSpec defaultItem;
	private static final ActionSpec[] actionDefs;

	private static int[] flags;
	private static final Map<Integer, Integer> altCodes;
	private static final Map<Integer, Integer> defaultValues;
	private static final Map<Integer, String> labels;

	private static List<Integer> categoryCodes;
	private static Map<Integer, Integer> codeToIndex;
	private static final Map<Integer, String> displayNames;

	public static final Map<Integer, String> getLabels() {
		return labels;
	}

	public static SettingScope getSettingsScope(int index) {
		// 0 is Global, 1 is Secure, and any other index is System.
		return (index == 0) ? SettingScope.Global : (index == 1) ? SettingScope.Secure : SettingScope.System;
	}

	public static AuthType getAuthType(int index) {
		// Only 1 selects Biometric; every other index falls back to Credentials.
		return (index == 0) ? AuthType.Credentials : (index == 1) ? AuthType.Biometric : AuthType.Credentials;
	}

	public static String[] getLocalizedNames(Resources res) {
		return ResourceUtils.getStrings(res, flags);
	}

	public static String[] cachedLabels;
	public static String[] cachedNames;
	private static String[] fallbackCategories;

	/**
	 * Fills one label per entry of actionDefs at the same index. getLabel and getCodeByName read
	 * this array, so it must run before them.
	 */
	public static void initLabels(Context cx) {
		fallbackCategories = new String[actionDefs.length];
		for (int i = 0; i < actionDefs.length; i++) {
			fallbackCategories[i] = ResourceUtils.getString(cx, actionDefs[i].getNameResId(), new Object[0]);
		}
		// Runs after the defaults so these two labels replace them. Codes 312 and 310 must be
		// present in codeToIndex, or the index of -1 throws.
		if (AppPrefs.useModeActionLabels()) {
			int i = findSpecIndex(312);
			fallbackCategories[i] = ResourceUtils.getString(cx, R.string.an_do_not_disturb, new Object[0]);
			int j = findSpecIndex(310);
			fallbackCategories[j] = ResourceUtils.getString(cx, R.string.an_vibrate_mode, new Object[0]);
		}
	}

	public static boolean isKnownCode(int code) {
		return codeToIndex.containsKey(code);
	}

	public static Integer getSpecCode(int code) {
		ActionSpec item = getSpecByCode(code);
		if (item == null) return null;
		return item.getCategory();
	}

	public static int getDefaultValue(int code) {
		// Gives -1 when the code has no entry.
		return defaultValues.containsKey(code) ? defaultValues.get(code) : -1;
	}

	public static boolean canRepeat(int code) {
		return getSpecByCode(code).canRepeat();
	}

	public static boolean canToggle(int code) {
		return getSpecByCode(code).canToggle();
	}

	public static boolean canStop(int code) {
		return getSpecByCode(code).canStop();
	}

	/**
	 * Splits a comma list of codes after removing spaces. Only the first entry may be zero or
	 * negative; a later one, or any unparsable entry, makes the result null. For example, "0, 5,7"
	 * gives [0,5,7], "5,0" gives null, and "" gives null.
	 */
	public static long[] parseCodes(String cond) {
		String[] args = cond.replace(" ", "").split(",");
		long[] codes = new long[args.length];
		try {
			for (int i = 0; i < args.length; i++) {
				codes[i] = new Integer(args[i]);
				if (codes[i] <= 0) {
					if (i > 0) {
						return null;
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return codes;
	}

	private static int findSpecIndex(int code) {
		if (codeToIndex == null) return -1;
		if (!(codeToIndex.containsKey(code))) return -1;
		return codeToIndex.get(code);
	}

	// Codes of 1000 and above are not built-in actions and share one default spec.
	public static ActionSpec getSpecByCode(int code) {
		// Below 1000 an unknown code gives null, so the canRepeat/getOption* wrappers throw on it
		// rather than returning a default.
		if (code < 1000) {
			int i = findSpecIndex(code);
			if (i < 0) {
				AppLog.debug("ActionSpecs", "getActionSpecByCode: unknown code: " + code);
				return null;
			}
			return actionDefs[i];
		} else {
			return defaultItem;
		}
	}

	public static String getOptionName(int code, int optIndex) {
		return getSpecByCode(code).getOptionName(optIndex);
	}

	public static int getOptionValue(int code, int optIndex) {
		return getSpecByCode(code).getOptionValue(optIndex);
	}

	public static int getOptionSetting(int code, int optIndex) {
		return OptionHelper.getSetting(getOptionName(code, optIndex));
	}

	public static boolean isOptionSet(int code, int optIndex) {
		return OptionHelper.isSet(getOptionName(code, optIndex));
	}

	public static boolean isOptionChecked(int code, int optIndex) {
		return OptionHelper.isSet(getOptionName(code, optIndex));
	}

	public static String getOptionLabel(int code, int optIndex) {
		return OptionHelper.getLabel(getOptionName(code, optIndex));
	}

	public static int getOptionLimit(int code, int optIndex) {
		return OptionHelper.getLimit(getOptionName(code, optIndex));
	}

	public static int getOptionOffset(int code, int optIndex) {
		return OptionHelper.getOffset(getOptionName(code, optIndex));
	}

	public static boolean isOptionAllowed(int code, int optIndex) {
		return OptionHelper.isAllowed(getOptionName(code, optIndex));
	}

	public static int getOptionDefault(int code, int optIndex) {
		return OptionHelper.getDefault(getOptionName(code, optIndex));
	}

	public static String getDisplayName(int code) {
		return displayNames.get(code);
	}

	public static boolean isSpecialCode(int code) {
		return getSpecCode(code) == 140;
	}

	public static int getSpecPriority(int code) {
		return getSpecByCode(code).getPriority();
	}

	public static int getSpecOptionValue(int code, int optionIndex) {
		return getSpecByCode(code).getOptionData(optionIndex);
	}

	public static String getOptionText(Resources res, int code, int optionIndex) {
		return ResourceUtils.getResourceString(res, getSpecByCode(code).getOptionLabelRes(optionIndex), new Object[0]);
	}

	public static int getOrderedCode(int index) {
		return categoryCodes.get(index);
	}

	public static int indexOfCode(int code) {
		return categoryCodes.indexOf(code);
	}

	private static Map<Integer, List<Integer>> childrenOther;
	private static Map<Integer, List<Integer>> childrenFirst;
	private static Map<Integer, List<Integer>> childrenSecond;

	public static int getChildCode(int groupIndex, int childIndex, int categoryType) {
		int categoryCode = categoryCodes.get(groupIndex);
		// Category 100 takes its children from DataSource whatever the categoryType, and skips the
		// child maps.
		if (categoryCode == 100) {
			return DataSource.getCodeAt(DataSource.DataCategory.Action, childIndex);
		}
		if (categoryType == 0) {
			return childrenFirst.get(categoryCode).get(childIndex);
		} else if (categoryType == 1) {
			return childrenSecond.get(categoryCode).get(childIndex);
		} else {
			return childrenOther.get(categoryCode).get(childIndex);
		}
	}

	public static int getChildCount(int groupIndex, int categoryType) {
		int categoryCode = categoryCodes.get(groupIndex);
		if (categoryType == 0) {
			// With categoryType 0, category 100 has no children. This keeps getChildCode from
			// reaching DataSource for that type.
			if (categoryCode == 100) return 0;
			return childrenFirst.get(categoryCode).size();
		} else {
			if (categoryCode == 100) return DataSource.getCount(DataSource.DataCategory.Action);
			if (categoryType == 1) {
				return childrenSecond.get(categoryCode).size();
			} else {
				return childrenOther.get(categoryCode).size();
			}
		}
	}

	public static boolean isSpecHidden(int code) {
		return getSpecByCode(code).isHidden();
	}

	public static String getSpecTitle(int code) {
		return getSpecByCode(code).getTitle();
	}

	public static int getCodeByName(String actionName) {
		if (actionName != null) {
			// Matches the current localized labels first, including the mode overrides, and only
			// then DataSource names. Gives -1 for null or no match.
			int i = AppPrefs.indexOfString(actionName, fallbackCategories);
			if (i != -1) {
				return actionDefs[i].getCode();
			} else if (DataSource.contains(DataSource.DataCategory.Action, actionName)) {
				return DataSource.getCode(DataSource.DataCategory.Action, actionName);
			}
		}
		return -1;
	}

	public static String getLabel(int code) {
		if (code < 1000) {
			int i = findSpecIndex(code);
			if (i == -1) {
				return "[UNKNOWN]";
			} else {
				// Only a known code reaches here, so isSpecialCode finds a spec and never unboxes
				// null.
				String label = fallbackCategories[i];
				return (isSpecialCode(code) ? "[REMOVED] " + label : label);
			}
		} else {
			return DataSource.getName(DataSource.DataCategory.Action, code);
		}
	}

	public static String getStringResource(Resources res, int code) {
		return ResourceUtils.getResourceString(res, categoryLabels.get(code), new Object[0]);
	}

	public static int getAltValue(int code) {
		// Gives -1 when the code has no entry.
		return altCodes.containsKey(code) ? altCodes.get(code) : -1;
	}

	public static int getLastIndex() {
		// Gives -1 when there are no category codes.
		return categoryCodes.size() - 1;
	}

	public static boolean isValidOption(int code, int optionIndex) {
		// && binds tighter than ||, so each code is paired with its own option index.
		// getOptionLimit runs last, so the listed pairs never look up a limit. Any other option
		// counts as valid when its limit is 1000 or less.
		return (code == 172 && optionIndex == 1) ||
				(code == 171 && (optionIndex == 0 || optionIndex == 1)) ||
				isCustomAction(code) && optionIndex == 3 ||
				code == 65 && optionIndex == 3 ||
				code == 543 && optionIndex == 0 ||
				hasParamValue(code, optionIndex) ||
				code == 58 && optionIndex == 5 ||
				code == 57 && optionIndex == 5 ||
				getOptionLimit(code, optionIndex) <= 1000;
	}
}
