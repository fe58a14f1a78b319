/*
 * Formats chart axis values with thousands grouping and a fixed count of fraction digits.
 */
package format;

import com.github.mikephil.charting.components.YAxis;

import java.text.DecimalFormat;

public final class DecimalFormatter implements ValueFormatter {
    public final DecimalFormat format;
    public final int decimals;

    public DecimalFormatter(int decimals) {
        this.decimals = decimals;
        StringBuffer stringBuffer = new StringBuffer();
        // For decimals = 2 this builds ".00", so 1234.5 prints as "1,234.50"; zero or fewer adds
        // nothing, so values print as integers.
        for(int i = 0; i < decimals; i++) {
            if(i == 0) {
                stringBuffer.append(".");
            }
            stringBuffer.append("0");
        }
        this.format = new DecimalFormat("###,###,###,##0"+stringBuffer.toString());
    }

    @Override
    public final String format(float value, YAxis yAxis) {
        return this.format.format(value);
    }
}
