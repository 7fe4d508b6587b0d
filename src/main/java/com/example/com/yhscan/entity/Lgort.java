package com.example.com.yhscan.entity;

import java.io.Serializable;

/**
 * 库存地点
 */
public class Lgort implements Serializable {

    private static final long serialVersionUID = 1L;

    private String factory; //工厂
    private String local; //库存地点
    private String describe; //仓储地点的描述

    public Lgort() {
    }

    /**
     * Argument order is factory, local, describe, as LgortManger.query passes them.
     */
    public Lgort(String factory, String local, String describe) {
        this.factory = factory;
        this.local = local;
        this.describe = describe;
    }

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    @Override
    public String toString() {
        // Joined with "-" like LossRate, since LossActivity splits the list rows on "-".
        return factory+"-"+local+"-"+describe;
    }
}
