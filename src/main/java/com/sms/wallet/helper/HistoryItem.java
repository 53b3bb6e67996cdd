/*
 * Plain holder for one history row: four display strings and a colour, each starting null and
 * filled through its setter, with getters returning the cells as set.
 */
package com.sms.wallet.helper;

/** One row of the pay or refer history: four cells and the colour the server gives it. */
public class HistoryItem {
    /**
     * Cells keep whatever strings they were given, with no trimming or checks, and stay null until
     * set.
     */
    private String cellOne;
    private String cellTwo;
    private String cellThree;
    private String cellFour;
    private String color;

    public String getCellOne() {
        return cellOne;
    }

    public void setCellOne(String cellOne) {
        this.cellOne = cellOne;
    }

    public String getCellTwo() {
        return cellTwo;
    }

    public void setCellTwo(String cellTwo) {
        this.cellTwo = cellTwo;
    }

    public String getCellThree() {
        return cellThree;
    }

    public void setCellThree(String cellThree) {
        this.cellThree = cellThree;
    }

    public String getCellFour() {
        return cellFour;
    }

    public void setCellFour(String cellFour) {
        this.cellFour = cellFour;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
