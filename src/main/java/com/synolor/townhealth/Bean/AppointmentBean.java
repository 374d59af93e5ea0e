/*
 * Holds one booking as plain strings, from its id and date to its package status.
 */
package com.synolor.townhealth.Bean;

//Appointment 預約orm
public class AppointmentBean {
    public String bookingid;
    public String date;
    public String status;
    public String testid;
    public String otherinfo;
    public String package_status;
}
