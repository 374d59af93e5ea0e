/*
 * Holds one report item's label, value, result and description beside its raw JSONObject.
 */
package com.synolor.townhealth.Bean;

import org.json.JSONObject;

//exceptional biomarker 異常生物標記
public class ReportCommonBean {
    public JSONObject jsonObject;
    public String desc;
    public String label;
    public String value;
    public String result;
}
