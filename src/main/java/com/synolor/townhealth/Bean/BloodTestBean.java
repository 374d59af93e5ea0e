/*
 * Holds one blood-test result row: names, value, unit, reference range and color.
 */
package com.synolor.townhealth.Bean;

// 血液檢查
public class BloodTestBean {
    public String color;
    public String name_en;
    public String name_zh;
    public String range;
    public String unit;
    public String value;
}
