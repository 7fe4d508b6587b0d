/*
 * Serializable value for one row of the loss table, holding material number, factory and loss rate
 * as strings, with a hyphen-joined toString.
 */
package com.example.com.yhscan.entity;

import java.io.Serializable;

public class LossRate implements Serializable {

    /**
     * A fixed serial version keeps serialized copies readable while the field names and types stay
     * the same.
     */
    private static final long serialVersionUID = 1L;

    private String material_number; //物料编号
    private String factory; //工厂
    /**
     * The rate is kept as text, so any number parsing is left to the caller.
     */
    private String loss_rate; //损耗率

    public LossRate() {
    }

    public LossRate(String material_number, String factory, String loss_rate) {
        this.material_number = material_number;
        this.factory = factory;
        this.loss_rate = loss_rate;
    }

    public String getMaterial_number() {
        return material_number;
    }

    public void setMaterial_number(String material_number) {
        this.material_number = material_number;
    }

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getLoss_rate() {
        return loss_rate;
    }

    public void setLoss_rate(String loss_rate) {
        this.loss_rate = loss_rate;
    }

    @Override
    public String toString() {
        // Joins the fields with hyphens, for example material M1, factory F1 and rate 0.5 give
        // M1-F1-0.5; a null field prints as null.
        return material_number+"-"+factory+"-"+loss_rate;
    }
}
