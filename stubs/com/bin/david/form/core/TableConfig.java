/*
 * Stand-in for SmartTable's TableConfig (library not served; no renderer): the table settings the
 * app makes, kept as given.
 */
package com.bin.david.form.core;

import com.bin.david.form.data.format.grid.BaseGridFormat;
import com.bin.david.form.data.style.FontStyle;

public class TableConfig {
    private boolean showXSequence = true;
    private boolean showYSequence = true;
    private boolean showTableTitle = true;
    private FontStyle columnTitleStyle = new FontStyle();
    private int columnTitleHorizontalPadding = 40;
    private BaseGridFormat tableGridFormat = new BaseGridFormat();

    public TableConfig setShowXSequence(boolean show) {
        this.showXSequence = show;
        return this;
    }

    public boolean isShowXSequence() {
        return showXSequence;
    }

    public TableConfig setShowYSequence(boolean show) {
        this.showYSequence = show;
        return this;
    }

    public boolean isShowYSequence() {
        return showYSequence;
    }

    public TableConfig setShowTableTitle(boolean show) {
        this.showTableTitle = show;
        return this;
    }

    public boolean isShowTableTitle() {
        return showTableTitle;
    }

    public TableConfig setColumnTitleStyle(FontStyle style) {
        this.columnTitleStyle = style;
        return this;
    }

    public FontStyle getColumnTitleStyle() {
        return columnTitleStyle;
    }

    public TableConfig setColumnTitleHorizontalPadding(int padding) {
        this.columnTitleHorizontalPadding = padding;
        return this;
    }

    public int getColumnTitleHorizontalPadding() {
        return columnTitleHorizontalPadding;
    }

    public TableConfig setTableGridFormat(BaseGridFormat format) {
        this.tableGridFormat = format;
        return this;
    }

    public BaseGridFormat getTableGridFormat() {
        return tableGridFormat;
    }
}
