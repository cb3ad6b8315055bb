/*
 * Mutable, serializable pair of integer coordinates held in public fields.
 */
package com.talratra.ionut.bizzy.models;

import java.io.Serializable;

public class PositionPair implements Serializable {

    public int x;

    public int y;

    public PositionPair(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
