package com.melravo.sdk.providers.draratix;

import ads.core.ServiceLocator;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixIf;
import com.draratix.android.sdk.core.DraraTixState;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * Releases the shared latch on either outcome, so waiters must check the SDK state themselves.
 */
class InitializationListener implements DraraTixIf.DraraTixInitializationListener {
    final long timeoutSeconds;

    InitializationListener(long timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public void initializationComplete() {
        SdkLogger.logDebug("DraraTix initialized");
        DraratixInitializer.initLatch.countDown();
    }

    @Override
    public void initializationFailed() {
        SdkLogger.logError("DraraTix failed to initialize");
        DraratixInitializer.initLatch.countDown();
        ServiceLocator.getService(ErrorLogger.class).logMessage("DraraTix Initialization failed.");

        // after the timeout, allow a new initialization attempt if it is still failed
        Timer timer = new Timer();
        // The check runs timeoutSeconds later, e.g. 30 gives 30000 ms; the long literal keeps the
        // product out of int range. If init is still failed, a fresh latch is installed and then
        // the flag cleared, so the next initializeOnce tries again. The timer then ends.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DraraTixState state = DraraTix.INSTANCE.getInitializationState();
                if(state == DraraTixState.INITIALIZATION_FAILED){
                    SdkLogger.logDebug("Will retry initializing again next time.");
                    DraratixInitializer.initLatch = new CountDownLatch(1);
                    DraratixInitializer.initStarted.set(false);
                }
                timer.cancel();
            }
        }, timeoutSeconds * 1000L);
    }


}
