package com.sellevo.dr.command;

/**
 * 块命令
 */
public final class BlockAction extends BaseAction {
}
