/*
 * Checks whether the package named by the interpolated first parameter is among the device's
 * third-party packages, then restarts the view's "pstrue" or "psfalse" runner accordingly.
 */
package com.sellevo.dr.command;

import android.content.Context;

import com.sellevo.dr.context.ViewLoader;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.DrView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 检测第三方App命令
 */
public final class CheckPsAction extends BaseAction {

    @Override
    public final boolean execute(
            final ArrayList parameter,
            final ActionRunner runner,
            final Map attributes
    ) {
        //没有参数就不检测了
        if (parameter == null || parameter.size() <= 0) {
            return false;
        }

        String value = (String) parameter.get(0);

        value = runner.engine.interpolate(value, runner.getView());
        if (DRUtil.isEmpty(value)) {
            return false;
        }

        Context context = ((ViewLoader) runner.getEngine()).getContext();
        boolean installed = false;

        // An exact, case-sensitive match is needed; a null or empty package list counts as not
        // installed.
        List<String> pkgs = DRUtil.getThirdPartyPackages(context);
        if (pkgs != null && pkgs.size() > 0) {
            for (String pn : pkgs) {
                if (value.equals(pn)) {
                    installed = true;
                    break;
                }
            }
        }

        // The view must be a DrView; the chosen runner starts from its first item and runs inline
        // before this command returns, and a missing runner is skipped.
        Map actions = ((DrView) runner.view).getActions();
        if (installed) {
            ActionRunner pstrue = (ActionRunner) actions.get("pstrue");
            if (pstrue != null) {
                pstrue.restart();
            }
        } else {
            ActionRunner psfalse = (ActionRunner) actions.get("psfalse");
            if (psfalse != null) {
                psfalse.restart();
            }
        }

        return true;
    }
}
