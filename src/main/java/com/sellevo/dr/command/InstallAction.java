/*
 * Accepts "install" items as a no-op that returns true, so the runner passes over them without
 * stopping.
 */
package com.sellevo.dr.command;

import java.util.ArrayList;
import java.util.Map;

/**
 * 安装App命令
 * 改方法已经废弃，请使用OpenApp
 */
public final class InstallAction extends BaseAction {

    @Override
    public final boolean execute(
            final ArrayList parameter,
            final ActionRunner runner,
            final Map attributes
    ) {
        return true;
    }
}
