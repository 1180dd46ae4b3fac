/*
 * Timer task that runs one BootstrapAllService sync on the Timer's thread, which schedules the
 * next sync.
 */
package com.dornemex.beatapp.services;

import java.util.TimerTask;

class SyncTimerTask extends TimerTask {

    final BootstrapAllService bootstrapService;

    SyncTimerTask(BootstrapAllService bootstrapService) {
        this.bootstrapService = bootstrapService;
    }

    @Override
    public void run() {
        bootstrapService.syncData();
    }

}
