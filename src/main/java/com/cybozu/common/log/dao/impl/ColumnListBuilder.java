/*
 * Accumulates a SQL column list and counts its columns so that a caller can size the matching
 * placeholders.
 */
package com.cybozu.common.log.dao.impl;

public class ColumnListBuilder {

    private boolean isUpdate; // 更新文かどうか
    private StringBuilder sb = new StringBuilder();
    private int columnNum = 0;

    public ColumnListBuilder(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    public void clear() {
        sb = new StringBuilder();
        columnNum = 0;
    }

    /**
     * In update mode each name gets =?, so append("a") followed by append(",b") yields a=?,b=?
     * with a count of 2. In insert mode the names are left bare.
     */
    private String columnSuffix(boolean isUpdate) {
        return isUpdate ? "=?" : "";
    }

    /**
     * A null value adds neither text nor count, which keeps the count equal to the number of
     * values a caller will bind.
     */
    public void appendUnlessNull(String str, Object o) {
        if (o != null) {
            sb.append(str + columnSuffix(isUpdate));
            columnNum++;
        }
    }

    public void append(String str) {
        sb.append(str + columnSuffix(isUpdate));
        columnNum++;
    }

    /**
     * 挿入または更新する列の数
     * @return 列の数
     */
    public int getColumnNum() {
        return columnNum;
    }


}
