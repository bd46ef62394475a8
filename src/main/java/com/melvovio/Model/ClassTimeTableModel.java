/*
 * Holds one timetable row for display: the period label, the teacher text and the subject text,
 * which is stored under Timetable and read by the adapter for the subject view.
 */
package com.melvovio.Model;

public class ClassTimeTableModel {
    private String Period_No, Teacher, Timetable;

    public String getPeriod_No() {
        return Period_No;
    }

    public void setPeriod_No(String period_No) {
        Period_No = period_No;
    }

    public String getTeacher() {
        return Teacher;
    }

    public void setTeacher(String teacher) {
        Teacher = teacher;
    }

    public String getTimetable() {
        return Timetable;
    }

    public void setTimetable(String timetable) {
        Timetable = timetable;
    }
}
