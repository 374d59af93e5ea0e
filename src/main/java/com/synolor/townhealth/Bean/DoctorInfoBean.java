/*
 * Holds one doctor's profile as strings; AboutUsFragment fills each field from the about API.
 */
package com.synolor.townhealth.Bean;

//醫生資料orm
public class DoctorInfoBean {
    public String address;
    public String contact;
    public String qualification;
    public String service;
    public String specialty;
    public String cnname;
    public String engname;
}
