/*
 * Serializable value for one row of the inspect_lot table: three strings that InspectLotManger
 * writes and reads by column name, with a toString that prints all three quoted.
 */
package com.example.com.yhscan.entity;

import java.io.Serializable;

/**
 * 记录检验批和需求的关系
 */
public class InspectLot implements Serializable {

    /**
     * A fixed serial version lets stored or passed copies keep loading as long as the fields keep
     * their names and types.
     */
    private static final long serialVersionUID = 1L;

    private String code2; //物料前2位编码
    private String PRUEFLOS; //检验批编号
    private String ZMESJYP; //需求批次

    /**
     * Leaves all three fields null; the setters fill them later.
     */
    public InspectLot() {
    }

    /**
     * The argument order is code2, PRUEFLOS, ZMESJYP, the order InspectLotManger.query passes them
     * in.
     */
    public InspectLot(String code2, String PRUEFLOS, String ZMESJYP) {
        this.code2 = code2;
        this.PRUEFLOS = PRUEFLOS;
        this.ZMESJYP = ZMESJYP;
    }

    public String getCode2() {
        return code2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public String getPRUEFLOS() {
        return PRUEFLOS;
    }

    public void setPRUEFLOS(String PRUEFLOS) {
        this.PRUEFLOS = PRUEFLOS;
    }

    public String getZMESJYP() {
        return ZMESJYP;
    }

    public void setZMESJYP(String ZMESJYP) {
        this.ZMESJYP = ZMESJYP;
    }

    @Override
    public String toString() {
        return "InspectLot{" +
                "code2='" + code2 + '\'' +
                ", PRUEFLOS='" + PRUEFLOS + '\'' +
                ", ZMESJYP='" + ZMESJYP + '\'' +
                '}';
    }
}
