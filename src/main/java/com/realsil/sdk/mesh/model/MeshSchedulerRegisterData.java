/*
 * Plain holder for one scheduler entry. Its twelve public fields are filled once by the
 * constructor in declaration order, can be changed through setters, and are rendered by toString.
 */
package com.realsil.sdk.mesh.model;

/**
 * 调度寄存器数据
 * */
public class MeshSchedulerRegisterData {

    public byte index;
    public byte year;
    /**
     * month is the only 16-bit date field; year, day, hour, minute, second and dayOfWeek are
     * single signed bytes, so values above 127 read back negative.
     */
    public short month;
    public byte day;
    public byte hour;
    public byte minute;
    public byte second;
    public byte dayOfWeek;
    public byte action;
    public byte numSteps;
    public byte stepResolution;
    /**
     * sceneNumber is 16 bits wide like month, while action, numSteps and stepResolution are signed
     * bytes.
     */
    public short sceneNumber;

    /**
     * Arguments follow field order, so swapping two adjacent byte parameters still compiles; month
     * and sceneNumber are the only short parameters.
     */
    public MeshSchedulerRegisterData(byte index, byte year, short month, byte day, byte hour, byte minute, byte second, byte dayOfWeek, byte action, byte numSteps, byte stepResolution, short sceneNumber) {
        this.index = index;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.dayOfWeek = dayOfWeek;
        this.action = action;
        this.numSteps = numSteps;
        this.stepResolution = stepResolution;
        this.sceneNumber = sceneNumber;
    }

    public byte getAction() {
        return action;
    }

    public byte getDay() {
        return day;
    }

    public byte getDayOfWeek() {
        return dayOfWeek;
    }

    public byte getHour() {
        return hour;
    }

    public byte getIndex() {
        return index;
    }

    public byte getMinute() {
        return minute;
    }

    public short getMonth() {
        return month;
    }

    public byte getNumSteps() {
        return numSteps;
    }

    public short getSceneNumber() {
        return sceneNumber;
    }

    public byte getSecond() {
        return second;
    }

    public byte getStepResolution() {
        return stepResolution;
    }

    public byte getYear() {
        return year;
    }

    public void setAction(byte action) {
        this.action = action;
    }

    public void setDay(byte day) {
        this.day = day;
    }

    public void setDayOfWeek(byte dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    public void setMonth(short month) {
        this.month = month;
    }

    public void setNumSteps(byte numSteps) {
        this.numSteps = numSteps;
    }

    public void setSceneNumber(short sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public void setSecond(byte second) {
        this.second = second;
    }

    public void setStepResolution(byte stepResolution) {
        this.stepResolution = stepResolution;
    }

    public void setYear(byte year) {
        this.year = year;
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder("MeshSchedulerRegisterData {");
        // Date fields print in hex as unsigned values. Bytes use two digits except minute, which
        // uses four, so minute 5 prints 0x0005 and -1 prints 0x00FF; month also prints four
        // digits.
        stringBuilder.append(String.format("\n\tindex=0x%02X, year=0x%02X, month=0x%04X, day=0x%02X, hour=0x%02X, minute=0x%04X, second=0x%02X, dayOfWeek=0x%02X", index, year, month, day, hour, minute, second, dayOfWeek));
        // The remaining four fields are appended by string concatenation, so they print in signed
        // decimal; a byte holding 0xC8 prints -56.
        stringBuilder.append("\n\taction =" + action);
        stringBuilder.append("\n\tnumSteps =" + numSteps);
        stringBuilder.append("\n\tstepResolution =" + stepResolution);
        stringBuilder.append("\n\tsceneNumber =" + sceneNumber);
        stringBuilder.append("\n}");
        return stringBuilder.toString();
    }
}
