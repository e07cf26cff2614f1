package com.zaldator.core.share.dto;

import java.io.Serializable;

/**
 * Stand-in for the platform's TimeScheduleDto: when a scheduled job runs, kept as JSON.
 */
public class TimeScheduleDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String frequency = "daily";
    private int interval = 1;
    private String time = "00:00";

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
