/*
 * Pairs a numeric category Id with its display name.
 */
package com.synolor.townhealth.Bean;

//category 分類orm
public class CategoryBean {
    public int Id;

    public String name;
}
