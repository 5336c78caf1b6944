package com.sellevo.dr.command;

/**
 * 中断命令
 */
public final class BreakAction extends BaseAction {
}
