/*
 * Throttles repeated run() calls into Handler posts of one fixed task. The first call posts the
 * task, and later calls only record the same task as waiting. MODE chooses whether an already
 * waiting entry is kept or overwritten.
 */
package com.prirarix.whistle.base;

import android.os.Handler;

import com.prirarix.whistle.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public final class RunnableController implements Runnable{
    protected String tag;
    /**
     * IGNORE leaves an existing waiting entry in slots[0] alone, while REPLACE writes the task
     * over it.
     */
    public static enum MODE {
        IGNORE,
        REPLACE
    }
    
    private MODE mode;
    
    private Handler handler;
    /**
     * Two-entry state guarded by its own monitor: index 1 marks the task handed to the handler and
     * index 0 a task waiting behind it, and both start null.
     */
    private Runnable[] slots;
    private Runnable task;
    
    private final static Map<String, int[]> cache = new HashMap<String,int[]>();

    public RunnableController(String tag, MODE mode, Handler handler, Runnable task) {
        this.tag = tag;
        this.mode = mode;
        this.handler = handler;
        this.task = task;
        this.slots = new Runnable[2];
    }

    @Override
    public final void run() {
        // Holding the lock across the check and the write keeps two threads from both seeing
        // slots[1] empty and posting twice.
        synchronized (slots) {
            if(slots[1] == null) {
                LogUtils.i(tag, "run()  : Need to Post a Runnable to Worker.");
                slots[1] = task;
                
                // slots[1] is set even when handler is null, so later calls take the waiting path
                // although nothing was posted.
                if (handler != null){
                    LogUtils.i(tag, "run()  : post an Runnable to Worker");
                    handler.post(slots[1]);
                } else {
                    LogUtils.i(tag, "run()  : but Worker is null");
                }
            } else {
                switch (mode) {
                case IGNORE:
                    if (slots[0] == null) {
                        LogUtils.i(tag, "ignoreMode()  : An Runnable is on-going, we can put a new Runnable as waiting state");
                        slots[0] = task;
                    } else {
                        LogUtils.i(tag, "ignoreMode()  : An Runnable is on-going and another Runnable is waiting, we will ignore this onUpdate");
                    }
                    break;
                case REPLACE:
                    if (slots[0] == null) {
                        LogUtils.i(tag, "replaceMode()  : An Runnable is on-going, we can put a new Runnable as waiting state");
                        slots[0] = task;
                    } else {
                        slots[0] = task;
                        LogUtils.i(tag, "replaceMode()  : An Runnable is on-going and another Runnable is waiting, we will replace this waiting runnable");
                    }
                    break;
                }
            }
        }
    } 
}
