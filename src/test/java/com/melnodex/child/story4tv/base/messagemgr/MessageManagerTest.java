/*
 * Robolectric tests of main-thread delivery through MessageManager. One test posts two runners
 * from a worker thread, one of them 200 ms late, and checks that neither runs before the main
 * looper is idled and that both run in delay order on the main thread. The other attaches a pay
 * observer twice and checks a pay result reaches it once, only after the looper runs, and not at
 * all after detaching.
 */
package com.melnodex.child.story4tv.base.messagemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnodex.child.story4tv.base.observer.IPayObserver;
import com.melnodex.child.story4tv.pay.PayMgr;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRobolectricRunner.class)
public class MessageManagerTest {
    @Test
    public void runnersFromOtherThreadsRunOnTheMainThreadAfterTheirDelay() throws Exception {
        final List<Thread> ran = new ArrayList<>();
        Thread worker = new Thread(() -> {
            MessageManager.getIns().asyncRun(new MessageManager.Runner() {
                @Override
                public void call() {
                    ran.add(Thread.currentThread());
                }
            });
            MessageManager.getIns().asyncRun(200, new MessageManager.Runner() {
                @Override
                public void call() {
                    ran.add(Thread.currentThread());
                }
            });
        });
        worker.start();
        worker.join();
        // Nothing ran on the worker itself; both runners wait for the main looper.
        assertTrue(ran.isEmpty());
        // A plain idle runs only what is due now, so only the runner without a delay runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), ran);
        // Moving the paused clock forward 200 ms makes the delayed runner due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, ran.size());
        assertEquals(Looper.getMainLooper().getThread(), ran.get(1));
    }

    @Test
    public void payResultReachesEachAttachedObserverOnceUntilDetached() {
        final List<Boolean> results = new ArrayList<>();
        IPayObserver screen = new IPayObserver() {
            @Override
            public void IPayObserver_ToPayFrg(String title, int price, int type, int albumid) {
            }

            @Override
            public void IPayObserver_Pay(boolean success) {
                results.add(success);
            }
        };
        MessageManager.getIns().attachMessage(MessageID.OBSERVER_PAY, screen);
        // The second attach of the same observer must not make it receive the result twice.
        MessageManager.getIns().attachMessage(MessageID.OBSERVER_PAY, screen);
        PayMgr.dealBasePayResult(false);
        // dealBasePayResult only queues the notice; nothing arrives until the main looper runs.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(false), results);

        MessageManager.getIns().detachMessage(MessageID.OBSERVER_PAY, screen);
        PayMgr.dealBasePayResult(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one result, since detaching stopped delivery.
        assertEquals(1, results.size());
    }
}
