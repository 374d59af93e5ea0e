/*
 * Holds one screening entry as a key and value string pair.
 */
package com.synolor.townhealth.Bean;

//篩檢orm
public class ScreeningBean {
    public String key;
    public String value;
}
