/*
 * Pairs a model id with its displacement label; both are set once in the constructor and there are
 * no setters, so an instance never changes.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 车型的一个排量（car_model 第三级）：id 即 car_model_id
 */
public class PaiLiangInfo implements Serializable {

    private static final long serialVersionUID = 2751864938202264417L;

    private String id;
    private String pailiang;

    public PaiLiangInfo(String id, String pailiang) {
        this.id = id;
        this.pailiang = pailiang;
    }

    public String getId() {
        return id;
    }

    public String getPailiang() {
        return pailiang;
    }
}
