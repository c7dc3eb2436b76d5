/*
 * An option in the package-selection dialog, labelled with the select_previous_apps string
 * resource.
 */
package com.fenvolia.taskerm.action.audio;

import selvevio.yamus.autoplay.clone.R;

import android.content.Context;

public final class PreviousAppsOption extends ResourceLabel {
  /**
   * Resource id returned by getLabelResId, fixed by the constructor.
   */
  private final int titleRes;

  public PreviousAppsOption(Context context) {
    super(context, null);
    this.titleRes = R.string.select_previous_apps;
  }

  @Override
  public int getLabelResId() {
    return this.titleRes;
  }
}
