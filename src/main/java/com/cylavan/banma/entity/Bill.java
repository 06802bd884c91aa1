/*
 * Holds one account change record with every value kept as text, and orders records by row number
 * so a list of them can be sorted.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;

public class Bill implements Serializable, Comparable<Bill>
{
    /**
     * rownum must hold integer text, because compareTo parses it.
     */
    private String rownum;
    private String id;
    private String changesamount;
    private String currentcoin;
    private String changestype;
    private String currentbalance;
    private String remark;
    private String changestime;
    private String operatorway;
    private String reflectway;
    private String changescoin;

    public String getRownum()
    {
        return rownum;
    }

    public void setRownum(String rownum)
    {
        this.rownum = rownum;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getChangesamount()
    {
        return changesamount;
    }

    public void setChangesamount(String changesamount)
    {
        this.changesamount = changesamount;
    }

    public String getChangestype()
    {
        return changestype;
    }

    public void setChangestype(String changestype)
    {
        this.changestype = changestype;
    }

    public String getCurrentbalance()
    {
        return currentbalance;
    }

    public void setCurrentbalance(String currentbalance)
    {
        this.currentbalance = currentbalance;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public String getChangestime()
    {
        return changestime;
    }

    public void setChangestime(String changestime)
    {
        this.changestime = changestime;
    }

    public String getOperatorway()
    {
        return operatorway;
    }

    public void setOperatorway(String operatorway)
    {
        this.operatorway = operatorway;
    }

    /**
     * Compares numerically rather than as strings. For rownum "3" against "10" it returns 3 - 10 =
     * -7, so 3 sorts first, whereas string order would put "10" first. A null or non-numeric
     * rownum on either side makes Integer.parseInt throw NumberFormatException, and that ends the
     * sort.
     */
    @Override
    public int compareTo(Bill o)
    {
        return Integer.parseInt(rownum) - Integer.parseInt(o.getRownum());
    }

    public String getChangescoin()
    {
        return changescoin;
    }

    public void setChangescoin(String changescoin)
    {
        this.changescoin = changescoin;
    }

    public String getReflectway()
    {
        return reflectway;
    }

    public void setReflectway(String reflectway)
    {
        this.reflectway = reflectway;
    }

    public String getCurrentcoin()
    {
        return currentcoin;
    }

    public void setCurrentcoin(String currentcoin)
    {
        this.currentcoin = currentcoin;
    }

}
