/*
 * Interprets a list of ActionItem commands for one view: each item's type selects a shared command
 * object, which runs with the item's parameters and this runner. The constructor records where
 * each labelled block and break sits, run walks the list from the current index, and a block item
 * with a matching break jumps ahead to it. Commands steer the walk through halt, resume, restart
 * and jumpTo, which share the index and stopped fields, so a command may pause the runner or run
 * another part of the list inline.
 */
package com.sellevo.dr.command;

import android.view.View;

import com.sellevo.dr.context.ViewContext;
import com.sellevo.dr.view.DrView;
import com.sellevo.dr.view.assist.ActionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 具体命令执行者
 */
public final class ActionRunner {
    /**
     * Filled once, on the first construction, and shared by all runners, so each command instance
     * serves every view.
     */
    private static Map actionMap = null;
    private int index = 0;
    private boolean stopped = false;
    //保存每一个block块所在的位置
    private Map blockLabels = new HashMap();
    //保存每一个break块所在的位置
    private Map breakLabels = new HashMap();
    private ArrayList actions;
    ViewContext engine = null;
    View view = null;

    private ActionRunner(View view, ArrayList actions) {
        if (actionMap == null) {
            actionMap = new HashMap();
            actionMap.put("view", new ViewCommand());
            actionMap.put("open", new OpenAction());
            actionMap.put("http", new HttpAction());
            actionMap.put("ani", new AnimationAction());
            actionMap.put("notify", new NotifyAction());
            actionMap.put("alert", new AlertAction());
            actionMap.put("block", new BlockAction());
            actionMap.put("break", new BreakAction());
            actionMap.put("code", new CodeAction());
            actionMap.put("set", new SetAction());
            actionMap.put("delete", new DeleteAction());
            actionMap.put("timer", new TimerAction());
            actionMap.put("add", new AddAction());
            actionMap.put("minus", new MinusAction());
            actionMap.put("unuse", new NoOpCommand());
            //废弃下载命令
            actionMap.put("download", new DownloadAction());
            //废弃安装命令
            actionMap.put("install", new InstallAction());
            actionMap.put("toast", new ToastCommand());
            actionMap.put("checkps", new CheckPsAction()); //增加判断第三方app安装
        }

        this.actions = actions;
        this.view = view;
        // The view must be a DrView; its loader is the engine that commands use for variables and
        // expressions.
        this.engine = (ViewContext) ((DrView) view).getLoader();


        //解析每一个命令的具体参数，解析出block块的位置
        for (int i = 0; i < actions.size(); i++) {
            // Block and break items must hold their label as the first parameter; with a repeated
            // label the later position wins.
            ActionItem item = (ActionItem) actions.get(i);//取出action

            //解析出block块，并将block块所在的位置记录到变量中去，以便判断跳转时使用
            if (item.getType().equals("block")) {
                //将label和block块的位置映射起来
                blockLabels.put(item.getParams().get(0).toString(), i);
            }

            //解析出break块，并将break块所在的位置记录到变量中去，以便判断跳转时使用
            if (item.getType().equals("break")) {
                //将label和break块的位置映射起来
                breakLabels.put(item.getParams().get(0).toString(), i);
            }
        }
    }

    public static ActionRunner create(final View view, final ArrayList actions) {
        return new ActionRunner(view, actions);
    }

    private void run() {
        //一直执行直到结束
        while (index < actions.size()) {
            //取出命令对象
            ActionItem item = (ActionItem) actions.get(index++);
            //通过item类型从命令Map中取出命令
            BaseAction action = (BaseAction) actionMap.get(item.getType());
            //命令存在，就执行
            if (action != null) {
                action.execute(item.getParams(), this, item.getAttributes());
            }

            //下面几个动作可以转换程序的跳转
            //遇到了跳转中断的命令，跳转到相应的位置去；没有对应break的block从下一个命令继续
            if (item.getType().equals("block") && breakLabels.containsKey(item.getParams().get(0).toString())) {
                // For [block A, set, break A, toast], running block A sets index to 2, so set is
                // skipped and the walk resumes at break A.
                index = Integer.parseInt(breakLabels.get(item.getParams().get(0).toString()).toString());
            }
            //如果该命令里面有中断的话，马上停止
            if (stopped)
                break;

            //命令已经执行完，退出
            if (index >= actions.size())
                break;
        }
    }

    public final void restart() {
        stopped = false;
        index = 0;
        run();
    }

    /**
     * Starts right after the labelled block, so its body runs and the walk then continues past its
     * break; an unknown label does nothing.
     */
    public final void jumpTo(String label) {
        Object pos = blockLabels.get(label);
        if (pos != null) {
            index = Integer.parseInt(pos.toString()) + 1;
            run();
        }
    }

    /**
     * Checked only after the current command returns; resume then carries on from the next item.
     */
    public final void halt() {
        stopped = true;
    }

    public final void resume() {
        stopped = false;
        run();
    }

    public final ViewContext getEngine() {
        return engine;
    }

    public final View getView() {
        return view;
    }

}
