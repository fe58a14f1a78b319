/*
 * Stand-in for SmartTable (library not served): a plain view that keeps the table data and the
 * settings the app gives it. No table renderer is rebuilt.
 */
package com.bin.david.form.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bin.david.form.data.table.TableData;

public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private TableData<T> tableData;

    public SmartTable(Context context) {
        super(context);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        requestLayout();
        invalidate();
    }

    public TableData<T> getTableData() {
        return tableData;
    }
}
