/*
 * Starts or stops a repeating java.util.Timer kept in the engine's timer map; the parameters are
 * the on flag, timer key, delay, interval and the key of a view runner to fire.
 */
package com.sellevo.dr.command;

import com.sellevo.dr.view.DrView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

/**
 * 定时器命令
 */
public final class TimerAction extends BaseAction {
    WeakHandler handler = new WeakHandler(this);

    @Override
    public final boolean execute(
            final ArrayList params,
            final ActionRunner runner,
            final Map attributes
    ) {
        boolean on = Boolean.parseBoolean(params.get(0).toString());
        String key = params.get(1).toString();
        if (!on) {
            // Stopping cancels the timer but leaves it in the map; an unknown key does nothing.
            Timer timer = (Timer) runner.getEngine().getTimers().get(key);
            if (timer != null) {
                timer.cancel();
            }
            return true;
        }

        int delay = Integer.valueOf(params.get(2).toString());
        int interval = Integer.valueOf(params.get(3).toString());
        String runnerKey = params.get(4).toString();
        ActionRunner target = (ActionRunner) ((DrView) runner.view).getActions().get(runnerKey);
        if (target == null) {
            return false;
        }

        Timer timer = new Timer();
        // Each key holds at most one timer: a replaced timer is cancelled so two never fire for
        // the same key.
        Timer old = (Timer) runner.getEngine().getTimers().put(key, timer);
        if (old != null) {
            old.cancel();
        }
        timer.schedule(new DelayedMessageTask(this, target), delay, interval);
        return true;
    }
}
