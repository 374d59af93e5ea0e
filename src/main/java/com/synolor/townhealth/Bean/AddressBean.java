/*
 * Holds one area entry, with a short name and a full name.
 */
package com.synolor.townhealth.Bean;

//区域
public class AddressBean {
    public String name;
    public String fullname;
}
