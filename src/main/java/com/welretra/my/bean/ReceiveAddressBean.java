/*
 * Holds one delivery address plus order-entry extras: coupon, attachment and integral selections,
 * payer contact and cost. Data holds a list of the same type. Equality and hashing depend only on
 * consignee_id, so two beans with the same id match in List.contains, indexOf or a HashSet even if
 * every other field differs.
 */
package com.welretra.my.bean;

import com.welretra.bean.VPBaseBean;
import com.welretra.store.bean.SelectIntegralResultBean;

import java.util.List;

public class ReceiveAddressBean extends VPBaseBean implements Cloneable {



    public String id;

    public String city;
    public String deliveryAddress;
    public String deliveryArea;

    public String deliveryZip;

    public int isdefult;

    public String provice;

    public String receiveUserName;

    public String receiveUserTel;

    public String receiveEmail;

    public String provicecode;

    public String citycode;

    public String deliveryAreacode;

    public String code;

    /**
     * The identity key used by equals and hashCode.
     */
    public String consignee_id;

    public int position;



    /**
     * These nested selections are shared, not duplicated, between a bean and its clone.
     */
    public SelectIntegralResultBean.CouponsBean coupons;

    public SelectIntegralResultBean.AttachedBean attachedBean;

    public SelectIntegralResultBean.IntegralBean integral;

    public int skuid;
    public boolean isCommon;

    public boolean isAdd;

    public boolean isIntegral;

    public int ECoupons;

    public String pay_username;

    public String pay_usertel;

    public double CostPrice;

    public String wxopenid;

    /**
     * A list of the same type, so an address response can hold many addresses under one wrapper.
     */
    public List<ReceiveAddressBean> Data;

    @Override
    public boolean equals(Object o) {

        if (o != null && o instanceof ReceiveAddressBean) {
            ReceiveAddressBean t = (ReceiveAddressBean) o;
            // Only consignee_id is compared; names, phones and address text are ignored.
            return this.consignee_id.equals(t.consignee_id);
        }
        // For any object that is not a ReceiveAddressBean, the superclass decides.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so equal beans hash alike; a null id hashes to 0.
        return consignee_id == null ? 0 : consignee_id.hashCode();
    }

    @Override
    public Object clone() {
        ReceiveAddressBean o = null;
        try {
            // Object.clone copies field values only, so the copy shares the coupon, attachment and
            // integral objects and the Data list with the original.
            o = (ReceiveAddressBean) super.clone();
        } catch (Exception e) {

        }
        // If super.clone throws, the exception is swallowed and null is returned.
        return o;
    }

    @Override
    public String toString() {
        // Prints only the city, address, area, default flag, province and receiver fields; ids and
        // order extras are left out.
        return "ReceiveAddressBean [city=" + city + ", deliveryAddress="
                + deliveryAddress + ", deliveryArea=" + deliveryArea
                + ", isdefult=" + isdefult + ", provice=" + provice
                + ", receiveUserName=" + receiveUserName + ", receiveUserTel="
                + receiveUserTel + "]";
    }

}
