/*
 * Carries one tick's values in final fields and passes them unchanged to Ticker.updateViews when
 * run is called. run is the only member that reads the fields. The long counts and the immutable
 * threeten ZonedDateTime values cannot change after construction, while the TextView fields are
 * references to the live views.
 */
package org.melrovel.bdocompanionfree;

import android.widget.TextView;

import org.threeten.bp.ZonedDateTime;

import java.util.TimerTask;

/**
 * Posted to the UI thread by the home screen's once-a-second timer; hands one tick's values to
 * that timer task's updateViews.
 */
public final class TimeUpdateTask implements Runnable {

    /**
     * The timer task whose updateViews this runnable calls.
     */
    public abstract static class Ticker extends TimerTask {
        /**
         * Parameters appear in the same order here, in the constructor and in run. Several share a
         * type (TextView, long, ZonedDateTime), so swapping two of them still compiles and shows
         * up only as wrong text on screen. Adding a value means changing all three places.
         */
        public abstract void updateViews(TextView currentTime, String hourText, String minuteText, TextView nextType, TextView nextTime, TextView dailyTime, long secondsUntilDaily,
                                         TextView imperialTime, long secondsUntilImperial, TextView imperialTradingTime, long secondsUntilImperialTrading, TextView bsaTime, ZonedDateTime nextNode, ZonedDateTime time, TextView war_node,
                                         ZonedDateTime nextConquest, TextView war_conquest);
    }

    private final Ticker task;
    private final TextView currentTime;
    private final String hourText;
    private final String minuteText;
    private final TextView nextType;
    private final TextView nextTime;
    private final TextView dailyTime;
    private final long secondsUntilDaily;
    private final TextView imperialTime;
    private final long secondsUntilImperial;
    private final TextView imperialTradingTime;
    private final long secondsUntilImperialTrading;
    private final TextView bsaTime;
    private final ZonedDateTime nextNode;
    private final ZonedDateTime time;
    private final TextView war_node;
    private final ZonedDateTime nextConquest;
    private final TextView war_conquest;

    public TimeUpdateTask(Ticker task, TextView currentTime, String hourText, String minuteText, TextView nextType, TextView nextTime, TextView dailyTime, long secondsUntilDaily,
                          TextView imperialTime, long secondsUntilImperial, TextView imperialTradingTime, long secondsUntilImperialTrading, TextView bsaTime, ZonedDateTime nextNode, ZonedDateTime time, TextView war_node,
                          ZonedDateTime nextConquest, TextView war_conquest) {
        // Stores each argument as given, with no checks and no copies of the views.
        this.task = task;
        this.currentTime = currentTime;
        this.hourText = hourText;
        this.minuteText = minuteText;
        this.nextType = nextType;
        this.nextTime = nextTime;
        this.dailyTime = dailyTime;
        this.secondsUntilDaily = secondsUntilDaily;
        this.imperialTime = imperialTime;
        this.secondsUntilImperial = secondsUntilImperial;
        this.imperialTradingTime = imperialTradingTime;
        this.secondsUntilImperialTrading = secondsUntilImperialTrading;
        this.bsaTime = bsaTime;
        this.nextNode = nextNode;
        this.time = time;
        this.war_node = war_node;
        this.nextConquest = nextConquest;
        this.war_conquest = war_conquest;
    }

    @Override
    public final void run() {
        // There is no null check here, so a null task throws when run is called. Null arguments
        // are passed through as they are.
        task.updateViews(currentTime, hourText, minuteText, nextType, nextTime, dailyTime, secondsUntilDaily,
                imperialTime, secondsUntilImperial, imperialTradingTime, secondsUntilImperialTrading, bsaTime, nextNode, time, war_node,
                nextConquest, war_conquest);
    }
}
