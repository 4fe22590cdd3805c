/*
 * Carries three ints, cat, cad and index, each defaulting to 0 until set, through plain accessors.
 */
package com.elbebex.twostore.BO;

public class ValueObject {
    private int cat;
    private int cad;
    private int index;

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public int getCad() {
        return cad;
    }

    public void setCad(int cad) {
        this.cad = cad;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
