/*
 * Indexes every GlobalActionType by two separate codes: the ActionSpec code used by tasker
 * actions, and the accessibility global-action code. It answers lookups and support checks over
 * both. setAccessibilityEnabled performs one global action through MyAccessibilityService. It
 * switches the service on first via AccessibilityServiceToggle and back off afterwards when this
 * call had to switch it on. Toggle Singles are awaited synchronously, and ToggleErrorHandler turns
 * their errors into a fallback state.
 */
package com.fenvolia.taskerm.accessibility;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.MyAccessibilityService;

import android.content.Context;

import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.ApiLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class AccessibilityActions {
	/**
	 * Holds entries in enum declaration order. taskerCodes and actionSpecs are built from it in
	 * the static block, so index i of each refers to the same entry.
	 */
	public static final List<GlobalActionType> allActions = ArraysKt.toList(GlobalActionType.values());

	public static final int[] taskerCodes;

	public static final List<ActionSpec> actionSpecs;

	static {
		Iterable<GlobalActionType> actions = allActions;
		// collectionSizeOrDefault only pre-sizes the list: it uses the list's size for a
		// collection and 10 otherwise.
		Collection<Integer> codes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(actions, 10));
		for (GlobalActionType globalActionType : actions) {
			codes.add(globalActionType.getActionSpec().code);
		}
		taskerCodes = CollectionsKt.toIntArray(codes);
		Collection<ActionSpec> specs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(actions, 10));
		for (GlobalActionType globalActionType : actions) {
			specs.add(globalActionType.getActionSpec());
		}
		actionSpecs = (List<ActionSpec>) specs;
	}

	/**
	 * Linear scan of the tasker codes only. For example, 245 gives true (Back), while an
	 * accessibility global-action code such as 7 gives false.
	 */
	public static final boolean containsCode(int code) {
		return ArraysKt.contains(taskerCodes, code);
	}

	/**
	 * The result keeps enum order, not the set's order. Codes with no entry are ignored, and an
	 * empty set gives an empty list. For example, {247, 249} gives [ShowRecents, Screenshot].
	 */
	public static final List<GlobalActionType> filterByCodes(Set<Integer> taskerActionCodes) {
		Iterable actions = allActions;
		Collection col = new ArrayList();
		for (Object next : actions) {
			if (taskerActionCodes.contains(Integer.valueOf(((GlobalActionType) next).getActionSpec().code))) {
				col.add(next);
			}
		}
		return (List) col;
	}

	/**
	 * Matches the ActionSpec code and returns the first match, or null when nothing matches.
	 * findByCode below searches the other code space.
	 */
	public static final GlobalActionType findByTaskerCode(final int code) {
		for (GlobalActionType globalActionType : allActions) {
			if (globalActionType.getActionSpec().code == code) {
				return globalActionType;
			}
		}
		return null;
	}

	public static final GlobalActionType findByCode(final int code) {
		for (GlobalActionType globalActionType : allActions) {
			if (globalActionType.getCode() == code) {
				return globalActionType;
			}
		}
		return null;
	}

	/**
	 * Translates a tasker code into the global-action code. For example, 244 finds ToggleAppDock
	 * and gives 7; an unknown tasker code gives null.
	 */
	public static final Integer codeOf(int taskerCode) {
		GlobalActionType globalActionType = findByTaskerCode(taskerCode);
		if (globalActionType != null) {
			return Integer.valueOf(globalActionType.getCode());
		}
		return null;
	}

	/**
	 * Code 8 has no enum entry. It counts as supported only on Android 9 and newer, where the
	 * screen can be locked, and it ignores sdk. Any other unknown code gives false.
	 */
	public static final boolean isActionSupported(int code, int sdk) {
		if (code == 8 && ApiLevel.isAtLeastPie()) {
			return true;
		}
		GlobalActionType globalActionType = findByCode(code);
		if (globalActionType != null) {
			return globalActionType.isSupportedOn(sdk);
		}
		return false;
	}

	/**
	 * blockingGet waits on the calling thread. Because ToggleErrorHandler replaces any error with
	 * a fallback state, a failed toggle yields a state here instead of throwing.
	 */
	private static final ServiceToggle.State awaitToggle(Single<ServiceToggle.State> toggle) {
		return (ServiceToggle.State) toggle.onErrorResumeNext(ToggleErrorHandler.INSTANCE).blockingGet();
	}

	/**
	 * The work is handed to RxHelper.create. Inside, each toggle call blocks until done, and the
	 * returned Boolean is what runGlobalAction reported.
	 */
	public static final Single<Boolean> setAccessibilityEnabled(final Context context, final int id) {
		return RxHelper.create(new Function0<Boolean>() {

			@Override
			public Boolean invoke() {
				AccessibilityServiceToggle toggle = new AccessibilityServiceToggle(context);
				ServiceToggle.State state = AccessibilityActions.runToggle(toggle.enable());
				// Checked after enabling. If the service still is not running, any enabling done
				// by this call is undone before failing.
				if (!MyAccessibilityService.isRunning(context)) {
					if (state.wasToggled()) {
						AccessibilityActions.runToggle(toggle.disable());
					}
					throw new RuntimeException("Accessibility service not running");
				}
				boolean enabled = MyAccessibilityService.runGlobalAction(id);

				// Turn the service back off if it was only switched on for this action
				if (state.wasToggled()) {
					AccessibilityActions.runToggle(toggle.disable());
				}
				return Boolean.valueOf(enabled);
			}
		});
	}

	/**
	 * Public entry for awaiting a toggle Single, used for both the enable and the disable steps
	 * above.
	 */
	public static final ServiceToggle.State runToggle(Single<ServiceToggle.State> toggle) {
		return awaitToggle(toggle);
	}
}
