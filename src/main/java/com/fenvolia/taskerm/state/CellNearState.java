/*
 * Decides whether any cell the telephony service reports matches the configured pattern. isActive
 * first checks the fine location permission, then turns each CellInfo into a "TYPE:cell.area"
 * string with describe and tests it with RegexUtil.matches, stopping at the first hit. The spec,
 * default input, edit helper and permission list connect the state to StateBase and the state
 * editor.
 */
package com.fenvolia.taskerm.state;

import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.RegexUtil;
import selvevio.yamus.autoplay.clone.State;
import selvevio.yamus.autoplay.clone.StateEdit;
import selvevio.yamus.autoplay.clone.StateSpec;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.fenvolia.taskerm.base.ItemMonitor;

import java.util.List;

/**
 * A cell the phone sees matches the pattern; each cell reads "TYPE:cell.area" (e.g. "LTE:1234.56").
 */
public final class CellNearState extends StateBase<CellNearInput, ConfigurableStateHelper<CellNearInput>, ItemMonitor<CellNearInput, State>> {
    public CellNearState() {
        super(new StateSpec(7, R.string.sn_cell_near, 60, "cell_near",
                1, R.string.pl_cells, "t:1", 0));
    }

    @Override
    public CellNearInput createDefaultInput() {
        // A null pattern is what isActive treats as unrestricted, so a fresh state is active as
        // soon as any cell of a recognised type is seen.
        return new CellNearInput(null);
    }

    @Override
    public ConfigurableStateHelper<CellNearInput> createEditHelper(HasArgsEdit edit) {
        return new ConfigurableStateHelper<>((StateEdit) edit, this);
    }

    @Override
    public String[] getRequiredPermissions(Context context, CellNearInput input) {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    @Override
    public boolean isActive(Context context, CellNearInput input) {
        // Without the permission the cell list is not requested at all and the state reads as
        // inactive until it is granted.
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        List<CellInfo> cells = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getAllCellInfo();
        // getAllCellInfo can give null; that counts as seeing no cells.
        if (cells == null) {
            return false;
        }
        for (CellInfo cell : cells) {
            String id = describe(cell);
            // Cells that describe can't name give null and are skipped. Example: an LTE cell with
            // ci 1234 and tac 56 becomes "LTE:1234.56", and that string is what the pattern is
            // tested against.
            if (id != null && (input.getCells() == null || RegexUtil.matches(input.getCells(), id))) {
                return true;
            }
        }
        return false;
    }

    private static String describe(CellInfo cell) {
        // Each radio type gives its own pair: GSM and WCDMA use cid and lac, LTE uses ci and tac,
        // and CDMA uses base station id and network id. The second number always follows the dot.
        if (cell instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
            return "GSM:" + id.getCid() + "." + id.getLac();
        } else if (cell instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
            return "WCDMA:" + id.getCid() + "." + id.getLac();
        } else if (cell instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
            return "LTE:" + id.getCi() + "." + id.getTac();
        } else if (cell instanceof CellInfoCdma) {
            CellIdentityCdma id = ((CellInfoCdma) cell).getCellIdentity();
            return "CDMA:" + id.getBasestationId() + "." + id.getNetworkId();
        }
        return null;
    }
}
