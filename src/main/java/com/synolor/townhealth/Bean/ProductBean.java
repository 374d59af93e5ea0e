/*
 * Holds one product's id, text, image, two price strings and an int count.
 */
package com.synolor.townhealth.Bean;

//Product 產品orm
public class ProductBean {
    public int productId;

    public String productDesc;

    public String productImg;
    public String productPrice;
    public String productRegprice;
    public String productName;
    public int count;
}
