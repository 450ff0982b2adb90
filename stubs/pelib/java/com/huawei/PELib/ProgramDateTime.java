// Stand-in for the player SDK's (libPELib) Java type of the same name: only what PowerEngine calls.
// The native side fills the fields; the stand-in library leaves them at 0.
package com.huawei.PELib;

public class ProgramDateTime {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    public int GetYear() {
        return year;
    }

    public int GetMonth() {
        return month;
    }

    public int GetDay() {
        return day;
    }

    public int GetHour() {
        return hour;
    }

    public int GetMinute() {
        return minute;
    }

    public int GetSecond() {
        return second;
    }
}
